// Stand-in for NeoForge's PlayerXpEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;

/**
 * PickupXp is not cancellable here, unlike NeoForge's, and NeoForge's XpChange and LevelChange
 * events are absent.
 */
public abstract class PlayerXpEvent extends PlayerEvent {

    protected PlayerXpEvent(Player player) {
        super(player);
    }

    /** The player picks up an experience orb. */
    public static class PickupXp extends PlayerXpEvent {

        private final ExperienceOrb orb;

        public PickupXp(Player player, ExperienceOrb orb) {
            super(player);
            this.orb = orb;
        }

        public ExperienceOrb getOrb() {
            return orb;
        }
    }
}
