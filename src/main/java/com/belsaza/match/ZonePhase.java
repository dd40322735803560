package com.belsaza.match;

import net.minecraft.nbt.CompoundTag;

/**
 * One step of the shrink plan: the box the zone shrinks to, the pause before the shrink starts and
 * the time the shrink takes.
 */
public record ZonePhase(int index, double minX, double maxX, double minZ, double maxZ, long pauseTicks, long shrinkTicks) {

    public static ZonePhase load(CompoundTag tag) {
        return new ZonePhase(
                tag.getInt("Index"),
                tag.getDouble("MinX"),
                tag.getDouble("MaxX"),
                tag.getDouble("MinZ"),
                tag.getDouble("MaxZ"),
                tag.getLong("PauseTicks"),
                tag.getLong("ShrinkTicks"));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Index", this.index);
        tag.putDouble("MinX", this.minX);
        tag.putDouble("MaxX", this.maxX);
        tag.putDouble("MinZ", this.minZ);
        tag.putDouble("MaxZ", this.maxZ);
        tag.putLong("PauseTicks", this.pauseTicks);
        tag.putLong("ShrinkTicks", this.shrinkTicks);
        return tag;
    }
}
