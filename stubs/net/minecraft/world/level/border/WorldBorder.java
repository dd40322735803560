package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/** Stand-in (stubs/) for the vanilla WorldBorder: a fixed square of 59,999,968 blocks around the origin. */
public class WorldBorder {
    /**
     * Fixed here; Minecraft's border can be resized and recentred, so its bounds change.
     */
    private static final double HALF = 2.9999984E7;

    public double getMinX() {
        return -HALF;
    }

    public double getMaxX() {
        return HALF;
    }

    public double getMinZ() {
        return -HALF;
    }

    public double getMaxZ() {
        return HALF;
    }

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    public boolean isWithinBounds(double x, double z, double margin) {
        return x >= getMinX() - margin && x < getMaxX() + margin && z >= getMinZ() - margin && z < getMaxZ() + margin;
    }

    public BlockPos clampToBounds(double x, double y, double z) {
        return BlockPos.containing(Mth.clamp(x, getMinX(), getMaxX() - 1.0), y, Mth.clamp(z, getMinZ(), getMaxZ() - 1.0));
    }
}
