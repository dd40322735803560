package net.minecraft.nbt;

import java.util.ArrayList;

/** Stand-in (stubs/) for Minecraft's ListTag; this host only lists compounds. */
public class ListTag extends ArrayList<Tag> implements Tag {
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }
}
