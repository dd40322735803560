package net.minecraft.world.level.material;

/** Stand-in (stubs/) for Minecraft's FluidState: the flat worlds here hold no fluid. */
public record FluidState(boolean isEmpty) {
    public static final FluidState EMPTY = new FluidState(true);
}
