package net.neoforged.neoforge.network.registration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (stubs/) for NeoForge's PayloadRegistrar: keeps each payload type with its codec and handler. */
public class PayloadRegistrar {
    private static final Map<ResourceLocation, Registration<?>> PLAY_TO_CLIENT = new HashMap<>();
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PLAY_TO_CLIENT.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    /** The registration of a payload type sent to clients, or null. */
    public static Registration<?> playToClient(ResourceLocation id) {
        return PLAY_TO_CLIENT.get(id);
    }

    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
    }
}
