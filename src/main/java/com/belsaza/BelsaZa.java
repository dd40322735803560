/*
 * Wires a NeoForge mod's border payload, commands and server event handlers into a border-limited
 * match. Each player's match status lives in persistent player NBT: the marked match dimension, an
 * accumulated max-health penalty for deaths in the development phase, and a forced-spectator flag
 * set on elimination in the hardcore phase. Death, respawn-clone, login and logout handlers update
 * that status and hand eliminations and ready-state changes to MatchController. Each player tick
 * expires rescue fall protection, resets a stale match mark and keeps eliminated players in
 * spectator mode. It then holds other players inside the shrinking border with a soft push or,
 * when they are far outside, a delayed rescue teleport. Each level tick advances MatchController
 * for any level with an active border.
 */
package com.belsaza;

import com.belsaza.commands.BelsaZaCommands;
import com.belsaza.data.DimensionBordersData;
import com.belsaza.match.MatchController;
import com.belsaza.match.MatchState;
import com.belsaza.match.ParticipantState;
import com.belsaza.network.BorderData;
import com.belsaza.network.ClientBorderHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(BelsaZa.MODID)
public final class BelsaZa {
    public static final String MODID = "belsaza";

    // AttributeModifier id для "-X п.з."
    public static final ResourceLocation HP_MOD_ID = ResourceLocation.fromNamespaceAndPath(MODID, "dev_hp_loss");

    // Persistent NBT keys
    public static final String NBT_HP_PENALTY = MODID + "_hp_penalty";
    /**
     * While this flag is set, onPlayerTick calls forceSpectator every tick; it is cleared by
     * resetPlayerMatchState or by a change to a non-spectator game mode.
     */
    public static final String NBT_HC_FORCE_SPEC = MODID + "_hc_force_spec";
    private static final String NBT_MATCH_DIMENSION = MODID + "_match_dimension";
    private static final String NBT_SPEC_HELP_SHOWN = MODID + "_spec_help_shown";
    public static final String NBT_SPEC_FREE_CAM = MODID + "_spec_free_cam";
    /**
     * The five rescue keys describe one scheduled teleport: the tick it fires, the target X/Z and
     * the inward impulse. clearPendingRescue always removes them together.
     */
    private static final String NBT_RESCUE_TICK = MODID + "_rescue_tick";
    private static final String NBT_RESCUE_TX = MODID + "_rescue_tx";
    private static final String NBT_RESCUE_TZ = MODID + "_rescue_tz";
    private static final String NBT_RESCUE_IMP_X = MODID + "_rescue_impx";
    private static final String NBT_RESCUE_IMP_Z = MODID + "_rescue_impz";
    /**
     * The deadline after which fall protection lapses, and the earliest tick from which touching
     * the ground ends it.
     */
    private static final String NBT_FALL_PROTECT_UNTIL = MODID + "_rescue_fall_until";
    private static final String NBT_FALL_PROTECT_GROUND_AFTER = MODID + "_rescue_fall_ground_after";

    // Rescue timing
    private static final int RESCUE_DELAY_TICKS = 8;
    private static final int RESCUE_FALL_PROTECTION_TICKS = 160;
    /**
     * Horizontal speed, in blocks per tick, that a rescue teleport adds toward the border centre.
     */
    private static final double RESCUE_IMPULSE = 0.25; 

    /**
     * Keeps clamped targets just short of the max edges, since computeRescuePlan treats a
     * coordinate equal to maxX or maxZ as beyond that side.
     */
    private static final double INSIDE_EPS = 1.0E-4;

    public BelsaZa(IEventBus modEventBus) {
        modEventBus.addListener(this::onRegisterPayloads);
        NeoForge.EVENT_BUS.register(this);
    }

    // -------------------------------------------------------------------------
    // Networking
    // -------------------------------------------------------------------------

    private void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Registers BorderData as a payload sent only from server to client, decoded by its stream
        // codec and handled by ClientBorderHandler.
        event.registrar("3")
                .playToClient(BorderData.TYPE, BorderData.STREAM_CODEC, ClientBorderHandler::handle);
    }

    // -------------------------------------------------------------------------
    // Commands
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        BelsaZaCommands.register(event.getDispatcher());
    }

    // -------------------------------------------------------------------------
    // Death handling
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {

        // Only server-side players take part in the match.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // The match's own level decides, so a participant who dies in another dimension still
        // counts.
        ServerLevel lvl = MatchController.findMatchLevel(sp);
        if (lvl == null) return;

        DimensionBordersData data = DimensionBordersData.get(lvl);
        if (!data.isParticipant(sp.getUUID())) return;
        if (data.participantState(sp.getUUID()) != ParticipantState.ALIVE) return;

        // The phase is judged by the match level's game time, not the time in the level where the
        // player died.
        long now = lvl.getGameTime();

        // In the development phase a death only adds hpLossPerDeath to the stored penalty.
        // Example: stored 4 and hpLossPerDeath 2 give applyHpPenalty(6), which is then clamped.
        if (data.isDevelopmentPhase(now)) {
            markPlayerForMatch(sp, lvl);
            double old = sp.getPersistentData().getDouble(NBT_HP_PENALTY);
            applyHpPenalty(sp, old + data.hpLossPerDeath());
            return;
        }

        // The flag is written before elimination so onClone carries it to the respawned entity,
        // and the next tick forces spectator mode.
        if (data.isHardcorePhase(now)) {
            sp.getPersistentData().putBoolean(NBT_HC_FORCE_SPEC, true);
            markPlayerForMatch(sp, lvl);
            MatchController.onParticipantEliminated(lvl, data, sp);
        }
    }

    // -------------------------------------------------------------------------
    // Respawn / clone penalty persist
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onClone(PlayerEvent.Clone event) {

        // Only respawns after death copy the match keys.
        if (!event.isWasDeath()) return;

        if (!(event.getEntity() instanceof ServerPlayer nsp)) return;

        // Copies the penalty, spectator flag and match mark from the dead entity to the new one.
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = nsp.getPersistentData();

        double pen = oldData.getDouble(NBT_HP_PENALTY);
        newData.putDouble(NBT_HP_PENALTY, pen);
        if (oldData.getBoolean(NBT_HC_FORCE_SPEC)) {
            newData.putBoolean(NBT_HC_FORCE_SPEC, true);
        }
        if (oldData.contains(NBT_MATCH_DIMENSION)) {
            newData.putString(NBT_MATCH_DIMENSION, oldData.getString(NBT_MATCH_DIMENSION));
        }

        // The penalty is applied again so the new entity's max health carries the modifier.
        if (pen > 0) {
            applyHpPenalty(nsp, pen);
        }
    }

    /**
     * Cancels fall damage while rescue protection lasts; an expired entry is removed here on the
     * first fall after its deadline.
     */
    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        CompoundTag data = sp.getPersistentData();
        if (!data.contains(NBT_FALL_PROTECT_UNTIL)) return;
        long protectedUntil = data.getLong(NBT_FALL_PROTECT_UNTIL);
        long now = sp.serverLevel().getGameTime();
        if (now > protectedUntil) {
            clearRescueFallProtection(data);
            return;
        }
        event.setCanceled(true);
        sp.resetFallDistance();
    }

    /**
     * The old modifier is removed first, so getMaxHealth returns the value without this penalty.
     * Example: max 20 and requested 25 give an allowed maximum of 19, so penalty = min(20, 19) =
     * 19 and max health becomes 1. The clamped amount is what gets stored, so later deaths add to
     * 19.
     */
    private static void applyHpPenalty(ServerPlayer sp, double penaltyToSet) {
        AttributeInstance inst = sp.getAttribute(Attributes.MAX_HEALTH);
        if (inst == null) return;

        // Remove old modifier (если есть)
        inst.removeModifier(HP_MOD_ID);

        // Не даём обнулить ХП полностью (иначе игрок умрёт моментально).
        double base = sp.getMaxHealth();
        double maxPenaltyAllowed = Math.max(0.0, base - 1.0);
        double penalty = Mth.clamp(penaltyToSet, 0.0, Math.min(20.0, maxPenaltyAllowed));

        sp.getPersistentData().putDouble(NBT_HP_PENALTY, penalty);

        if (penalty > 0) {
            inst.addPermanentModifier(new AttributeModifier(HP_MOD_ID, -penalty, AttributeModifier.Operation.ADD_VALUE));
        }

        // Lowers current health to the reduced maximum.
        if (sp.getHealth() > sp.getMaxHealth()) {
            sp.setHealth(sp.getMaxHealth());
        }
        sp.hurtMarked = true;
    }

    // -------------------------------------------------------------------------
    // Join / login
    // -------------------------------------------------------------------------

    public static void markPlayerForMatch(ServerPlayer sp, ServerLevel level) {
        // Stores the dimension id as a string so the match can be found again after login or
        // respawn.
        sp.getPersistentData().putString(NBT_MATCH_DIMENSION, level.dimension().location().toString());
    }

    /**
     * The flag and penalty are read before removal because both decide the later steps. The game
     * mode goes back to survival only if this code forced spectator. With clearMatchMark, the
     * penalty is removed and health rises by the old penalty up to max, e.g. 14 + 6 = 20.
     * Otherwise the kept penalty is applied again.
     */
    public static void resetPlayerMatchState(ServerPlayer sp, boolean clearMatchMark) {
        CompoundTag data = sp.getPersistentData();
        boolean wasForcedSpec = data.getBoolean(NBT_HC_FORCE_SPEC);
        double previousPenalty = data.getDouble(NBT_HP_PENALTY);

        data.remove(NBT_HC_FORCE_SPEC);
        data.remove(NBT_SPEC_HELP_SHOWN);
        data.remove(NBT_SPEC_FREE_CAM);
        clearPendingRescue(data);
        clearRescueFallProtection(data);
        sp.setCamera(sp);

        // The flag has already been removed, so onGameModeChange returns early for this switch.
        if (wasForcedSpec && sp.gameMode.getGameModeForPlayer() == GameType.SPECTATOR) {
            sp.setGameMode(GameType.SURVIVAL);
        }
        sp.noPhysics = false;
        sp.setNoGravity(false);
        sp.removeEffect(MobEffects.NIGHT_VISION);

        if (clearMatchMark) {
            AttributeInstance inst = sp.getAttribute(Attributes.MAX_HEALTH);
            if (inst != null) {
                inst.removeModifier(HP_MOD_ID);
            }
            data.putDouble(NBT_HP_PENALTY, 0.0);
            data.remove(NBT_MATCH_DIMENSION);
            if (previousPenalty > 0.0) {
                sp.setHealth(Math.min(sp.getMaxHealth(), sp.getHealth() + (float) previousPenalty));
            }
        } else if (previousPenalty > 0.0) {
            applyHpPenalty(sp, previousPenalty);
        }

        sp.resetFallDistance();
        sp.hurtMarked = true;
    }

    /**
     * Resets players who are in this level or whose mark points to it, so participants now in
     * other dimensions are reset too.
     */
    public static void resetPlayersInLevel(ServerLevel level, boolean clearMatchMark) {
        String expectedDimension = level.dimension().location().toString();
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            CompoundTag data = player.getPersistentData();
            if (player.serverLevel() != level && !expectedDimension.equals(data.getString(NBT_MATCH_DIMENSION))) {
                continue;
            }
            resetPlayerMatchState(player, clearMatchMark);
        }
    }

    /**
     * Sends one border snapshot, taken at the level's current game time, to each player currently
     * in that level.
     */
    public static void broadcastBorderToDimension(ServerLevel lvl) {
        DimensionBordersData data = DimensionBordersData.get(lvl);
        BorderData payload = BorderData.from(lvl.dimension().location(), data, lvl.getGameTime());

        for (ServerPlayer sp : lvl.players()) {
            PacketDistributor.sendToPlayer(sp, payload);
        }
    }

    public static void sendBorderToPlayer(ServerPlayer sp, ServerLevel lvl) {
        DimensionBordersData data = DimensionBordersData.get(lvl);
        BorderData payload = BorderData.from(lvl.dimension().location(), data, lvl.getGameTime());
        PacketDistributor.sendToPlayer(sp, payload);
    }

    /**
     * A mark whose match has ended is cleared in full on login; otherwise any stored penalty is
     * applied again.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        CompoundTag data = sp.getPersistentData();

        if (data.contains(NBT_MATCH_DIMENSION) && !isStoredMatchStillActive(sp)) {
            resetPlayerMatchState(sp, true);
        } else {
            double pen = data.getDouble(NBT_HP_PENALTY);
            if (pen > 0) {
                applyHpPenalty(sp, pen);
            }
        }

        // Send current border for the dimension the player logs into
        sendBorderToPlayer(sp, sp.serverLevel());

        DimensionBordersData currentData = DimensionBordersData.get(sp.serverLevel());
        // A participant who is not ready gets the ready prompt again if a ready check is running
        // in the dimension they join.
        if (currentData.matchState() == MatchState.READY_CHECK
                && currentData.isParticipant(sp.getUUID())
                && currentData.participantState(sp.getUUID()) != ParticipantState.READY) {
            BelsaZaCommands.sendReadyPrompt(sp, currentData.participantCount());
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        ServerLevel matchLevel = MatchController.findMatchLevel(sp);
        if (matchLevel == null) return;

        DimensionBordersData data = DimensionBordersData.get(matchLevel);
        // Leaving during hardcore while alive counts as being eliminated. A stopping server logs
        // everyone out too; that is no elimination, so the match resumes after a restart.
        if (sp.server.isRunning() && data.matchState() == MatchState.HARDCORE
                && data.participantState(sp.getUUID()) == ParticipantState.ALIVE) {
            sp.getPersistentData().putBoolean(NBT_HC_FORCE_SPEC, true);
            MatchController.onParticipantEliminated(matchLevel, data, sp);
            return;
        }

        // The state is read before markWaiting so a drop from COUNTDOWN back to READY_CHECK can be
        // detected and announced.
        MatchState before = data.matchState();
        data.markWaiting(sp.getUUID());
        if (before == MatchState.COUNTDOWN
                && data.matchState() == MatchState.READY_CHECK) {
            MatchController.broadcastParticipants(matchLevel, data,
                    Component.literal("§eОтсчёт отменён: участник отключился."));
        }
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        ServerLevel targetLevel = sp.server.getLevel(event.getTo());
        if (targetLevel != null) {
            sendBorderToPlayer(sp, targetLevel);
            // A ready participant coming back may be the one the ready check was waiting for.
            MatchController.onReadyChanged(targetLevel, DimensionBordersData.get(targetLevel));
        }
    }

    /**
     * Changing a forced spectator to any other game mode, for example by command, ends the forced
     * state and undoes its movement and vision changes; otherwise the next tick would force
     * spectator again. Switches to spectator, including those made by forceSpectator, leave the
     * flag set.
     */
    @SubscribeEvent
    public void onGameModeChange(PlayerEvent.PlayerChangeGameModeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        CompoundTag data = sp.getPersistentData();
        if (!data.getBoolean(NBT_HC_FORCE_SPEC)) return;
        if (event.getNewGameMode() == GameType.SPECTATOR) return;

        data.remove(NBT_HC_FORCE_SPEC);
        data.remove(NBT_SPEC_HELP_SHOWN);
        data.remove(NBT_SPEC_FREE_CAM);
        sp.setCamera(sp);
        sp.noPhysics = false;
        sp.setNoGravity(false);
        sp.removeEffect(MobEffects.NIGHT_VISION);
        sp.hurtMarked = true;
    }

    // -------------------------------------------------------------------------
    // Strong border (rescue) — "чтобы не вытягивало под мир"
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // Steps run in a fixed order: fall-protection expiry, stale-match reset, forced spectator,
        // then border enforcement. Forced spectators and spectators return before any border push.
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        CompoundTag pdata = sp.getPersistentData();
        long now = sp.serverLevel().getGameTime();
        if (pdata.contains(NBT_FALL_PROTECT_UNTIL)) {
            long protectedUntil = pdata.getLong(NBT_FALL_PROTECT_UNTIL);
            long groundStart = pdata.getLong(NBT_FALL_PROTECT_GROUND_AFTER);
            // Protection ends at its deadline, or earlier once the player is on the ground after
            // the 10-tick grace that follows a teleport.
            if (now > protectedUntil || (now >= groundStart && sp.onGround())) {
                clearRescueFallProtection(pdata);
                sp.resetFallDistance();
            }
        }
        // Checked every tick, so a match that ends while the player is online clears their state.
        if (pdata.contains(NBT_MATCH_DIMENSION) && !isStoredMatchStillActive(sp)) {
            resetPlayerMatchState(sp, true);
        }
        if (pdata.getBoolean(NBT_HC_FORCE_SPEC)) {
            forceSpectator(sp);
            return;
        }

        if (sp.isSpectator()) return;

        ServerLevel level = sp.serverLevel();
        DimensionBordersData data = DimensionBordersData.get(level);
        // With no active border, any scheduled rescue is dropped.
        if (!data.isActive()) {
            clearPendingRescue(pdata);
            return;
        }

        double px = sp.getX();
        double pz = sp.getZ();

        double minX = data.curMinX(now);
        double maxX = data.curMaxX(now);
        double minZ = data.curMinZ(now);
        double maxZ = data.curMaxZ(now);
        // A player who gets back inside alone cancels a scheduled rescue.
        if (data.isInside(px, pz, now)) {
            clearPendingRescue(pdata);
            return;
        }

        double dist = data.distanceOutside(px, pz, now);

        // 1) Если телепорт уже запланирован — выполняем его, когда подошёл нужный тик.
        if (pdata.contains(NBT_RESCUE_TICK)) {
            long t = pdata.getLong(NBT_RESCUE_TICK);
            if (now >= t) {
                double tx = pdata.getDouble(NBT_RESCUE_TX);
                double tz = pdata.getDouble(NBT_RESCUE_TZ);
                double impx = pdata.getDouble(NBT_RESCUE_IMP_X);
                double impz = pdata.getDouble(NBT_RESCUE_IMP_Z);

                clearPendingRescue(pdata);
                teleportToBorderSafe(sp, level, tx, tz, impx, impz);
            }
            return;
        }

        // 2) Rescue: если далеко за пределами — планируем телепорт через RESCUE_DELAY_TICKS тиков внутрь границы.
        if (dist > data.rescueThreshold()) {
            // Лёгкая "тьма" во время полёта к границе.
            sp.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 32, 0, false, false, false));

            RescuePlan rp = computeRescuePlan(sp, minX, maxX, minZ, maxZ);

            pdata.putLong(NBT_RESCUE_TICK, now + RESCUE_DELAY_TICKS);
            pdata.putDouble(NBT_RESCUE_TX, rp.tx());
            pdata.putDouble(NBT_RESCUE_TZ, rp.tz());
            pdata.putDouble(NBT_RESCUE_IMP_X, rp.impx());
            pdata.putDouble(NBT_RESCUE_IMP_Z, rp.impz());
            return;
        }

        // 3) Soft pushback (обычные случаи)
        double nx = Mth.clamp(px, minX, maxX - INSIDE_EPS);
        double nz = Mth.clamp(pz, minZ, maxZ - INSIDE_EPS);

        double dx = nx - px;
        double dz = nz - pz;

        double len = Math.sqrt(dx * dx + dz * dz);
        // Skips the push when the clamped point equals the player's position, which leaves no
        // direction.
        if (len <= 1.0E-8) return;

        double strength = data.softStrength();
        // Players still within softMargin of the edge are pushed 1.5 times as hard.
        if (dist <= data.softMargin()) strength *= 1.5;

        Vec3 v = sp.getDeltaMovement();
        // The push is added to the existing velocity each tick, so it builds up while the player
        // stays outside; vertical speed is left alone.
        sp.setDeltaMovement(
                v.x + (dx / len) * strength,
                v.y,
                v.z + (dz / len) * strength
        );
        sp.hurtMarked = true;
    }

    /**
     * The match counts as active only if the marked dimension exists, the player is still a
     * participant there, and its state is not IDLE. An empty mark or an unknown dimension gives
     * false.
     */
    private static boolean isStoredMatchStillActive(ServerPlayer player) {
        String dimensionId = player.getPersistentData().getString(NBT_MATCH_DIMENSION);
        if (dimensionId.isEmpty()) return false;
        for (ServerLevel level : player.getServer().getAllLevels()) {
            if (!dimensionId.equals(level.dimension().location().toString())) continue;
            DimensionBordersData data = DimensionBordersData.get(level);
            return data.isParticipant(player.getUUID())
                    && data.matchState() != MatchState.IDLE;
        }
        return false;
    }

    /**
     * Runs every tick for eliminated players and reasserts spectator mode, flight, no-clip and
     * night vision each time. The help message is sent once, guarded by its own flag.
     */
    private static void forceSpectator(ServerPlayer sp) {
        if (sp.gameMode.getGameModeForPlayer() != GameType.SPECTATOR) {
            sp.setGameMode(GameType.SPECTATOR);
        }
        sp.getAbilities().invulnerable = true;
        sp.getAbilities().mayfly = true;
        sp.getAbilities().flying = true;
        sp.onUpdateAbilities();
        sp.setNoGravity(true);
        sp.noPhysics = true;
        if (!sp.hasEffect(MobEffects.NIGHT_VISION)) {
            sp.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
        }

        CompoundTag data = sp.getPersistentData();
        sp.setCamera(sp);
        if (!data.getBoolean(NBT_SPEC_HELP_SHOWN)) {
            data.putBoolean(NBT_SPEC_HELP_SHOWN, true);
            sp.sendSystemMessage(Component.literal(
                    "§7Ты выбыл. Используй стандартное §fменю spectator в хотбаре§7, чтобы выбрать живого игрока."));
        }
    }

    private static void clearPendingRescue(CompoundTag pdata) {
        pdata.remove(NBT_RESCUE_TICK);
        pdata.remove(NBT_RESCUE_TX);
        pdata.remove(NBT_RESCUE_TZ);
        pdata.remove(NBT_RESCUE_IMP_X);
        pdata.remove(NBT_RESCUE_IMP_Z);
    }

    private static void clearRescueFallProtection(CompoundTag pdata) {
        pdata.remove(NBT_FALL_PROTECT_UNTIL);
        pdata.remove(NBT_FALL_PROTECT_GROUND_AFTER);
    }

    /**
     * A rescue target on the border plane and the horizontal impulse to apply on arrival.
     */
    private record RescuePlan(double tx, double tz, double impx, double impz) {
    }

    /**
     * Each axis outside the border moves 0.5 inside the side it crossed; an axis already inside is
     * unchanged. Example: X range 0 to 100 with px 130 and pz 50 gives target (99.5, 50). The
     * centre is (50, 50), so the direction is (-49.5, 0) and the impulse is (-0.25, 0).
     */
    private static RescuePlan computeRescuePlan(ServerPlayer sp, double minX, double maxX, double minZ, double maxZ) {
        double px = sp.getX();
        double pz = sp.getZ();

        // По каждой оси переносим координату к нарушенной стороне + небольшой сдвиг внутрь.
        double eps = 0.5;
        double tx = px < minX ? minX + eps : px >= maxX ? maxX - eps : px;
        double tz = pz < minZ ? minZ + eps : pz >= maxZ ? maxZ - eps : pz;

        // Клэмпим точку, чтобы она гарантированно была внутри.
        tx = Mth.clamp(tx, minX + INSIDE_EPS, maxX - INSIDE_EPS);
        tz = Mth.clamp(tz, minZ + INSIDE_EPS, maxZ - INSIDE_EPS);

        double cx = (minX + maxX) * 0.5;
        double cz = (minZ + maxZ) * 0.5;
        double vx = cx - tx;
        double vz = cz - tz;
        double len = Math.sqrt(vx * vx + vz * vz);

        // At the exact centre no direction exists, so no impulse is given.
        double impx = (len > 1.0E-8) ? (vx / len) * RESCUE_IMPULSE : 0.0;
        double impz = (len > 1.0E-8) ? (vz / len) * RESCUE_IMPULSE : 0.0;

        return new RescuePlan(tx, tz, impx, impz);
    }

    /**
     * The search starts at the player's current block height. After the teleport, fall protection
     * lasts 160 ticks, with landing allowed to end it after 10. Horizontal speed is scaled by 0.35
     * plus the impulse, and upward speed is capped at 0.10.
     */
    private static void teleportToBorderSafe(ServerPlayer sp, ServerLevel lvl, double tx, double tz, double impx, double impz) {
        int y = findSafeY(lvl, tx,
                Mth.floor(sp.getY()), tz);

        sp.teleportTo(lvl, tx, y, tz, sp.getYRot(), sp.getXRot());
        sp.resetFallDistance();
        long now = lvl.getGameTime();
        CompoundTag pdata = sp.getPersistentData();
        pdata.putLong(NBT_FALL_PROTECT_UNTIL, now + RESCUE_FALL_PROTECTION_TICKS);
        pdata.putLong(NBT_FALL_PROTECT_GROUND_AFTER, now + 10L);

        // затухание скорости + импульс внутрь
        Vec3 v = sp.getDeltaMovement();
        double damp = 0.35;
        sp.setDeltaMovement(v.x * damp + impx, Math.min(v.y, 0.10), v.z * damp + impz);
        sp.hurtMarked = true;
    }

    /**
     * Searches from the clamped start Y outward in both directions, up to 48 blocks each way, e.g.
     * 64, 65, 63, 66, 62. The bounds leave room for the floor below and the head above within
     * build height. If nothing qualifies, it returns the heightmap surface, clamped to the same
     * range.
     */
    private static int findSafeY(ServerLevel level, double x, int startY, double z) {
        int xi = Mth.floor(x);
        int zi = Mth.floor(z);

        int minY = level.getMinBuildHeight() + 1;
        int maxY = level.getMaxBuildHeight() - 2;

        int from = Mth.clamp(startY, minY, maxY);

        // Ищем вверх/вниз ближайшую безопасную "стоячую позицию".
        // 0 -> up 1 -> down 1 -> up 2 -> down 2 ...
        for (int off = 0; off <= 48; off++) {
            int yUp = from + off;
            if (yUp <= maxY && isSafeStandPosition(level, xi, yUp, zi)) {
                return yUp;
            }
            if (off > 0) {
                int yDown = from - off;
                if (yDown >= minY && isSafeStandPosition(level, xi, yDown, zi)) {
                    return yDown;
                }
            }
        }

        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, xi, zi);
        return Mth.clamp(surface, minY, maxY);
    }

    /**
     * A block is safe to stand in when the feet and head blocks have no collision shape and no
     * fluid, and the block below has a collision shape and no fluid.
     */
    private static boolean isSafeStandPosition(ServerLevel level, int x, int y, int z) {
        BlockPos feet = new BlockPos(x, y, z);
        BlockPos head = feet.above();
        BlockPos ground = feet.below();

        boolean feetFree = level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && level.getFluidState(feet).isEmpty();
        boolean headFree = level.getBlockState(head).getCollisionShape(level, head).isEmpty()
                && level.getFluidState(head).isEmpty();
        boolean hasFloor = !level.getBlockState(ground).getCollisionShape(level, ground).isEmpty()
                && level.getFluidState(ground).isEmpty();

        return feetFree && headFree && hasFloor;
    }

    /**
     * Only levels with an active border advance the match controller, once per level tick.
     */
    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        DimensionBordersData data = DimensionBordersData.get(level);
        if (!data.isActive()) return;
        MatchController.tick(level, data, level.getGameTime());

    }
}
