package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import java.util.function.LongSupplier;

/** Stand-in (stubs/) for the client's level: its dimension, with the server's game time. */
public class ClientLevel extends Level {
    private final LongSupplier gameTime;

    public ClientLevel(ResourceKey<Level> dimension, LongSupplier gameTime) {
        super(dimension);
        this.gameTime = gameTime;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public long getGameTime() {
        return gameTime.getAsLong();
    }
}
