package net.minecraft.network.protocol;

/** Stand-in (stubs/) for Minecraft's Packet: a message the server sends to a player's client. */
public interface Packet<T> {
}
