// Stand-in for Minecraft's ExperienceOrb.
package net.minecraft.world.entity;

public class ExperienceOrb extends Entity {

    private final int value;

    public ExperienceOrb(int value) {
        super("Experience Orb");
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
