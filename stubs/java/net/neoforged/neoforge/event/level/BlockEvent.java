// Stand-in for NeoForge's BlockEvent: an event about a block.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

/**
 * NeoForge's BlockEvent also gives the level and position, which are absent here. Its BreakEvent
 * and EntityPlaceEvent are cancellable, and these are not.
 */
public abstract class BlockEvent extends Event {

    private final BlockState state;

    protected BlockEvent(BlockState state) {
        this.state = state;
    }

    public BlockState getState() {
        return state;
    }

    /** A player breaks the block. */
    public static class BreakEvent extends BlockEvent {

        private final Player player;

        public BreakEvent(BlockState state, Player player) {
            super(state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** An entity places the block. */
    public static class EntityPlaceEvent extends BlockEvent {

        private final Entity entity;

        public EntityPlaceEvent(BlockState state, Entity entity) {
            super(state);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
