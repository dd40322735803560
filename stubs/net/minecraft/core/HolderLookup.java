package net.minecraft.core;

/** Stand-in (stubs/) for Minecraft's HolderLookup: the registry access handed to saved data; this host has none. */
public interface HolderLookup {
    interface Provider {
    }
}
