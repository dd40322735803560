package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in (stubs/) for Minecraft's PlayerList: who is online, operators, join and leave with the
 * player's saved data, death and respawn; the first player to join is the local client.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final Path playerDataFolder;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<String> ops = new HashSet<>();
    private String localClientName;

    public PlayerList(MinecraftServer server, Path playerDataFolder) {
        this.server = server;
        this.playerDataFolder = playerDataFolder;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equals(name)) return player;
        return null;
    }

    public void op(String name) {
        ops.add(name);
    }

    public boolean isOp(ServerPlayer player) {
        return ops.contains(player.getGameProfile().getName());
    }

    public ServerPlayer placeNewPlayer(String name) throws IOException {
        // A second login with a name already online throws here; Minecraft instead disconnects the
        // player who is already online.
        if (getPlayerByName(name) != null) throw new IllegalStateException(name + " is already online");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        Path file = dataFile(player);
        if (Files.exists(file)) {
            player.loadData(NbtIo.read(file));
        } else {
            player.setPos(0.5, ServerLevel.GROUND_HEIGHT, 0.5);
        }
        players.add(player);
        if (localClientName == null) localClientName = name;
        sendLevelToClient(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void remove(ServerPlayer player) throws IOException {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        NbtIo.write(player.saveData(), dataFile(player));
        players.remove(player);
        if (isLocalClient(player)) Minecraft.getInstance().level = null;
    }

    /** Death, then the respawn as a new player object at the overworld spawn, in the same game mode. */
    public void die(ServerPlayer player) {
        // A cancelled death event still kills and respawns the player here, unlike NeoForge, where
        // cancelling it keeps the entity alive.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(player));
        // Respawn is immediate and posts no PlayerRespawnEvent, whereas Minecraft waits for the
        // client to ask and NeoForge posts that event.
        ServerPlayer respawned = new ServerPlayer(server, server.overworld(), player.getGameProfile());
        respawned.setPos(0.5, ServerLevel.GROUND_HEIGHT, 0.5);
        respawned.gameModeFrom(player);
        players.set(players.indexOf(player), respawned);
        server.print(player.getGameProfile().getName(), "death", Component.literal("died and respawned"));
        if (respawned.level() != player.level()) sendLevelToClient(respawned);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player, true));
    }

    public boolean isLocalClient(ServerPlayer player) {
        return player.getGameProfile().getName().equals(localClientName);
    }

    /** The local client gets a new ClientLevel for the player's dimension. */
    public void sendLevelToClient(ServerPlayer player) {
        if (isLocalClient(player)) {
            Minecraft.getInstance().level = new ClientLevel(player.serverLevel().dimension(), server::getGameTime);
        }
    }

    private Path dataFile(ServerPlayer player) {
        return playerDataFolder.resolve(player.getUUID() + ".dat");
    }
}
