package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Stand-in (stubs/) for Minecraft's title timing packet, in ticks. */
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
}
