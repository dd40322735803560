/*
 * Keeps one rectangular border per dimension on the client, built from BorderData packets and read
 * back by the map overlay through getRectBorderFor. handle creates or updates the entry for an
 * active packet and drops it for an inactive one. Each border stores a start and a target
 * rectangle, and every bounds query interpolates between them from the bound level's game time.
 * The bounds only animate once bindLevel has been called, because with no level the start
 * rectangle is returned.
 */
package com.belsaza.client;

import com.belsaza.network.BorderData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.border.WorldBorder;

/**
 * Owns the per-dimension {@link RectWorldBorder} mirrors that the server pushes over the network.
 * {@link RectWorldBorder} extends {@link WorldBorder} and overrides its bounds methods with the rectangular bounds.
 */
public final class BelsaZaClient {

    /**
     * Keyed by dimension id; an entry stays until a packet with active false arrives for that
     * dimension.
     */
    private static final Map<ResourceLocation, RectWorldBorder> BORDERS = new HashMap<>();

    private BelsaZaClient() {
    }

    /**
     * Returns null when the dimension has no active border; typed as the vanilla class for callers
     * that only need bounds.
     */
    public static WorldBorder getBorderFor(ResourceLocation dim) {
        return BORDERS.get(dim);
    }

    public static RectWorldBorder getRectBorderFor(ResourceLocation dim) {
        return BORDERS.get(dim);
    }

    public static void handle(BorderData data, ClientLevel level) {
        ResourceLocation dim = data.dimensionId();
        if (!data.active()) {
            BORDERS.remove(dim);
            return;
        }

        // computeIfAbsent reuses the existing instance, so a caller already holding it sees the
        // new data; rebinding on every packet keeps isBoundTo true for the level that delivered
        // the latest update.
        RectWorldBorder border = BORDERS.computeIfAbsent(dim, id -> new RectWorldBorder());
        border.bindLevel(level);
        border.apply(data);
    }

    /**
     * Client-side mirror of {@link BorderData}. Stores both rectangles (start and target) so the client can
     * compute the animated bounds locally from the current game tick.
     */
    public static final class RectWorldBorder extends WorldBorder {
        /**
         * Start rectangle (s prefix) and target rectangle (t prefix); isWithinBounds treats each
         * min as inclusive and each max as exclusive.
         */
        private double sMinX;
        private double sMaxX;
        private double sMinZ;
        private double sMaxZ;
        private double tMinX;
        private double tMaxX;
        private double tMinZ;
        private double tMaxZ;
        /**
         * Measured in the bound level's game time.
         */
        private long startTick;
        private long durationTicks;
        /** The client level this instance was last bound to. */
        private ClientLevel level;

        public void bindLevel(ClientLevel level) {
            this.level = level;
        }

        public boolean isBoundTo(ClientLevel level) {
            return this.level == level;
        }

        public void apply(BorderData p) {
            this.sMinX = p.startMinX();
            this.sMaxX = p.startMaxX();
            this.sMinZ = p.startMinZ();
            this.sMaxZ = p.startMaxZ();
            this.tMinX = p.targetMinX();
            this.tMaxX = p.targetMaxX();
            this.tMinZ = p.targetMinZ();
            this.tMaxZ = p.targetMaxZ();
            this.startTick = p.startTick();
            this.durationTicks = p.durationTicks();
        }

        private static double lerp(double a, double b, double t) {
            return a + (b - a) * t;
        }

        /**
         * Elapsed fraction of the animation, clamped to 0..1. For example, startTick 100, duration
         * 40 and game time 120 give 0.5, and times before 100 give 0. A null level or a
         * non-positive duration pins the result at 0, so the start rectangle is used.
         */
        private double animT() {
            if (level == null || durationTicks <= 0) return 0.0;
            return Mth.clamp((double) (level.getGameTime() - startTick) / durationTicks, 0.0, 1.0);
        }

        @Override
        public double getMinX() {
            // Worked example: sMinX -100, tMinX -50 and an animT of 0.5 give -75.
            return lerp(sMinX, tMinX, animT());
        }

        @Override
        public double getMaxX() {
            return lerp(sMaxX, tMaxX, animT());
        }

        @Override
        public double getMinZ() {
            return lerp(sMinZ, tMinZ, animT());
        }

        @Override
        public double getMaxZ() {
            return lerp(sMaxZ, tMaxZ, animT());
        }

        @Override
        public boolean isWithinBounds(double x, double z) {
            return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
        }

        @Override
        public boolean isWithinBounds(double x, double z, double margin) {
            return x >= getMinX() - margin && x < getMaxX() + margin
                    && z >= getMinZ() - margin && z < getMaxZ() + margin;
        }

        @Override
        public BlockPos clampToBounds(double x, double y, double z) {
            // nextDown keeps the coordinate strictly below the exclusive max, so max 10.0 clamps
            // to just under 10 and BlockPos.containing floors it to 9.
            double cx = Mth.clamp(x, getMinX(), Math.nextDown(getMaxX()));
            double cz = Mth.clamp(z, getMinZ(), Math.nextDown(getMaxZ()));
            return BlockPos.containing(cx, y, cz);
        }

        public double getStartMinX() { return sMinX; }
        public double getStartMaxX() { return sMaxX; }
        public double getStartMinZ() { return sMinZ; }
        public double getStartMaxZ() { return sMaxZ; }
        public double getTargetMinX() { return tMinX; }
        public double getTargetMaxX() { return tMaxX; }
        public double getTargetMinZ() { return tMinZ; }
        public double getTargetMaxZ() { return tMaxZ; }
        public long getStartTick() { return startTick; }
        public long getDurationTicks() { return durationTicks; }
        /**
         * Compares the current animated bounds, not the start bounds, with the target. This is
         * true while the animation is unfinished and false once every edge is within 1e-6 of the
         * target.
         */
        public boolean hasDistinctTarget() {
            double eps = 1.0e-6;
            return Math.abs(getMinX() - tMinX) > eps
                    || Math.abs(getMaxX() - tMaxX) > eps
                    || Math.abs(getMinZ() - tMinZ) > eps
                    || Math.abs(getMaxZ() - tMaxZ) > eps;
        }
    }
}
