package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

/** Stand-in (stubs/) for NeoForge's IPayloadContext: where a received payload's work runs. */
public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);
}
