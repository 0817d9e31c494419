// Stand-in for Minecraft's LivingEntity; the host uses it for passive mobs.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {

    public LivingEntity(String name) {
        super(name);
    }
}
