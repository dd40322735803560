package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in (stubs/) for Minecraft's BlockState: a block with its collision shape. */
public record BlockState(Block block) {
    private static final VoxelShape FULL = new VoxelShape(false);
    private static final VoxelShape EMPTY = new VoxelShape(true);

    public boolean is(Block other) {
        return block == other;
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        // Ignores level and pos; Minecraft's shape can be partial, as for cactus.
        return block.isSolid() ? FULL : EMPTY;
    }
}
