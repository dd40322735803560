package net.minecraft.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in (stubs/) for Minecraft's MinecraftServer: the overworld and the nether as flat worlds,
 * one game time for all levels, the tick loop, and the world folder they are saved in.
 */
public abstract class MinecraftServer {
    protected final Path worldDir;
    protected final PrintStream out;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private long gameTime;
    private boolean running = true;

    protected MinecraftServer(Path worldDir, PrintStream out) throws IOException {
        this.worldDir = worldDir;
        this.out = out;
        Path levelFile = worldDir.resolve("level.dat");
        if (Files.exists(levelFile)) gameTime = NbtIo.read(levelFile).getLong("Time");
        addLevel(Level.OVERWORLD, -64, 320);
        addLevel(Level.NETHER, 0, 256);
        this.playerList = new PlayerList(this, worldDir.resolve("playerdata"));
    }

    private void addLevel(ResourceKey<Level> key, int minBuildHeight, int maxBuildHeight) {
        Path data = worldDir.resolve("dimensions").resolve(key.location().namespace()).resolve(key.location().path()).resolve("data");
        levels.put(key, new ServerLevel(this, key, minBuildHeight, maxBuildHeight, data));
    }

    public long getGameTime() {
        return gameTime;
    }

    /** False once the server has begun to stop. */
    public boolean isRunning() {
        return running;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** One tick: the game time advances, every player moves and ticks, then every level ticks. */
    public void tickServer() {
        gameTime++;
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
    }

    /** Prints what a player (or the console) is shown, with the command a click would run. */
    public void print(String receiver, String kind, Component message) {
        ClickEvent click = message.getStyle().getClickEvent();
        out.println("[" + receiver + "] " + kind + ": " + message.getString().replaceAll("§.", "")
                + (click == null ? "" : "  (click runs " + click.getValue() + ")"));
    }

    /** Players leave (and are saved), then each level's data and the game time are written. */
    public void saveAndStop() throws IOException {
        running = false;
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) playerList.remove(player);
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        CompoundTag levelData = new CompoundTag();
        levelData.putLong("Time", gameTime);
        NbtIo.write(levelData, worldDir.resolve("level.dat"));
    }
}
