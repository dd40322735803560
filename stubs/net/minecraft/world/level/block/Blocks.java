package net.minecraft.world.level.block;

/** Stand-in (stubs/) for Minecraft's Blocks: the flat world's blocks and those the spawn check avoids. */
public final class Blocks {
    public static final Block AIR = new Block("air", false);
    public static final Block STONE = new Block("stone", true);
    public static final Block MAGMA_BLOCK = new Block("magma_block", true);
    public static final Block CACTUS = new Block("cactus", true);
    public static final Block CAMPFIRE = new Block("campfire", true);
    public static final Block SOUL_CAMPFIRE = new Block("soul_campfire", true);

    private Blocks() {
    }
}
