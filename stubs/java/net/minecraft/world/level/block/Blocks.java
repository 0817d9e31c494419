// Stand-in for Minecraft's Blocks: the blocks the mod compares against.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block DIAMOND_ORE = new Block("Diamond Ore");
    public static final Block DEEPSLATE_DIAMOND_ORE = new Block("Deepslate Diamond Ore");
    public static final Block EMERALD_ORE = new Block("Emerald Ore");
    public static final Block DEEPSLATE_EMERALD_ORE = new Block("Deepslate Emerald Ore");
    public static final Block ANCIENT_DEBRIS = new Block("Ancient Debris");
}
