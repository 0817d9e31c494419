// Stand-in for Minecraft's Block: a block with its display name.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.state.BlockState;

public class Block {

    private final MutableComponent name;

    public Block(String name) {
        this.name = Component.literal(name);
    }

    public MutableComponent getName() {
        return name;
    }

    /**
     * A new state on each call, where Minecraft returns one shared default state.
     */
    public BlockState defaultBlockState() {
        return new BlockState(this);
    }
}
