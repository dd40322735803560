package net.minecraft.world.phys.shapes;

/** Stand-in (stubs/) for Minecraft's VoxelShape: a full block or nothing. */
public record VoxelShape(boolean isEmpty) {
}
