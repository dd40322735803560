package com.belsaza.network;

import com.belsaza.client.BelsaZaClient;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client side of {@link BorderData}: the payload is applied on the client thread, to the level the
 * client is in.
 */
public final class ClientBorderHandler {
    private ClientBorderHandler() {
    }

    public static void handle(BorderData data, IPayloadContext context) {
        context.enqueueWork(() -> BelsaZaClient.handle(data, Minecraft.getInstance().level));
    }
}
