package net.neoforged.neoforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import java.util.concurrent.CompletableFuture;

/**
 * Stand-in (stubs/) for NeoForge's PacketDistributor: encodes the payload to bytes with its
 * registered codec; the local client decodes them and runs the registered handler.
 */
public final class PacketDistributor {
    /**
     * Runs work at once on the calling thread; NeoForge's enqueueWork queues it on the client's
     * main thread.
     */
    private static final IPayloadContext CLIENT_CONTEXT = task -> {
        task.run();
        return CompletableFuture.completedFuture(null);
    };

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload other : payloads) send(player, other);
    }

    private static <T extends CustomPacketPayload> void send(ServerPlayer player, CustomPacketPayload payload) {
        @SuppressWarnings("unchecked")
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.playToClient(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        FriendlyByteBuf bytes = new FriendlyByteBuf();
        @SuppressWarnings("unchecked")
        T typed = (T) payload;
        registration.codec().encode(bytes, typed);
        // Only the local client gets the payload; other players receive nothing.
        if (player.server.getPlayerList().isLocalClient(player)) {
            registration.handler().handle(registration.codec().decode(bytes), CLIENT_CONTEXT);
        }
        bytes.release();
    }
}
