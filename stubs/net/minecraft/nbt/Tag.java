package net.minecraft.nbt;

/** Stand-in (stubs/) for Minecraft's NBT Tag: the type ids are NBT's own. */
public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
}
