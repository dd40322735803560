package net.minecraft.world.level.levelgen;

/** Stand-in (stubs/) for Minecraft's Heightmap: the kind used. */
public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
