package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Stand-in (stubs/) for Minecraft's ServerPlayer: game mode, camera, chat to the console, teleport,
 * and the host's own movement tick, fall and save.
 */
public class ServerPlayer extends Player {
    private static final double GROUND_FRICTION = 0.6 * 0.91;
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private Entity camera = this;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean setGameMode(GameType gameType) {
        GameType current = gameMode.getGameModeForPlayer();
        if (gameType == current) return false;
        // The event's cancellation and any new game mode a handler sets are ignored here; in
        // NeoForge either one stops or changes the switch.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangeGameModeEvent(this, gameType));
        applyGameMode(gameType);
        return true;
    }

    /** Host: a respawned player keeps the game mode it had. */
    public void gameModeFrom(ServerPlayer original) {
        applyGameMode(original.gameMode.getGameModeForPlayer());
    }

    private void applyGameMode(GameType gameType) {
        gameMode.setGameModeForPlayer(gameType);
        Abilities abilities = getAbilities();
        // Creative does not set instabuild here, unlike Minecraft, which sets it alongside mayfly
        // and invulnerable.
        abilities.mayfly = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        abilities.flying = gameType == GameType.SPECTATOR || abilities.flying && abilities.mayfly;
    }

    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public Entity getCamera() {
        return camera;
    }

    public void setCamera(Entity target) {
        this.camera = target == null ? this : target;
    }

    public void sendSystemMessage(Component message) {
        server.print(getGameProfile().getName(), "chat", message);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        server.print(getGameProfile().getName(), overlay ? "actionbar" : "chat", message);
    }

    public CommandSourceStack createCommandSourceStack() {
        // An operator gets level 2 here, whereas Minecraft uses the operator entry's level, which
        // defaults to 4 on a dedicated server.
        return new CommandSourceStack(server, serverLevel(), this, server.getPlayerList().isOp(this) ? 2 : 0);
    }

    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        setRot(yRot, xRot);
        setPos(x, y, z);
        if (target != from) {
            level = target;
            server.getPlayerList().sendLevelToClient(this);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, target.dimension()));
        }
    }

    /** Host: moves by the motion (landing on the ground), lets it decay like ground friction, and counts effects down. */
    public void tick() {
        Vec3 motion = getDeltaMovement();
        double x = getX() + motion.x;
        double y = getY() + motion.y;
        double z = getZ() + motion.z;
        if (motion.y < 0 && !noPhysics && serverLevel().getBlockState(BlockPos.containing(x, y, z)).block().isSolid()) {
            y = Math.floor(y) + 1;
        }
        setPos(x, y, z);
        setDeltaMovement(motion.x * GROUND_FRICTION, onGround() ? 0.0 : motion.y * 0.98, motion.z * GROUND_FRICTION);
        effects.values().removeIf(effect -> !effect.tick());
    }

    /** Host: a landing after a fall; the damage is the distance less 3 unless the event is cancelled. */
    public void causeFall(float distance) {
        fallDistance = distance;
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance));
        // Only the event's distance counts; its damage multiplier, which Minecraft applies to the
        // fall damage, is ignored here.
        float damage = (float) Math.ceil(event.getDistance() - 3.0F);
        resetFallDistance();
        if (event.isCanceled() || damage <= 0) return;
        setHealth(getHealth() - damage);
        if (getHealth() <= 0) server.getPlayerList().die(this);
    }

    public CompoundTag saveData() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Dimension", level.dimension().location().toString());
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putDouble("Health", getHealth());
        tag.putString("GameMode", gameMode.getGameModeForPlayer().name());
        tag.put("NeoForgeData", persistentData);
        return tag;
    }

    public void loadData(CompoundTag tag) {
        ServerLevel saved = server.getLevel(new ResourceKey<>(ResourceLocation.parse(tag.getString("Dimension"))));
        if (saved != null) level = saved;
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        setHealth((float) tag.getDouble("Health"));
        applyGameMode(GameType.valueOf(tag.getString("GameMode")));
        persistentData = tag.getCompound("NeoForgeData");
    }

    /** Host: what the console's info line shows. */
    public String describe() {
        return getGameProfile().getName() + " dim=" + level.dimension().location() + " pos=" + new Vec3(getX(), getY(), getZ())
                + " motion=" + getDeltaMovement() + " onGround=" + onGround() + " mode=" + gameMode.getGameModeForPlayer()
                + " health=" + getHealth() + "/" + getMaxHealth() + " effects=" + effects.values() + " fall=" + fallDistance
                + " noGravity=" + isNoGravity() + " camera=" + (camera instanceof Player p ? p.getGameProfile().getName() : camera)
                + " " + getAbilities() + " food=" + getFoodData() + " data=" + persistentData;
    }
}
