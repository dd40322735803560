package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Stand-in (stubs/) for Minecraft's title packet: the title text shown on the client. */
public record ClientboundSetTitleTextPacket(Component text) implements Packet<Object> {
}
