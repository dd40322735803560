package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** Stand-in (stubs/) for Minecraft's ServerPlayerGameMode: the player's game mode. */
public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    void setGameModeForPlayer(GameType gameType) {
        this.gameModeForPlayer = gameType;
    }
}
