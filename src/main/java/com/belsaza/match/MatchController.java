/*
 * Runs a match from enrollment to result over the per-level DimensionBordersData, keeping no state
 * of its own. Non-spectator players are enrolled. Once every participant is READY and in this
 * level, a countdown starts. When it expires, participants get reset, spread-out safe spawns and a
 * started match. After that, tick must be called every server tick with the current game time: it
 * moves development into hardcore, advances zone phases, finishes the match when too few remain
 * alive and refreshes the action-bar HUD. Spectator helpers find a player's match level by
 * scanning every level and point the camera at alive online participants.
 */
package com.belsaza.match;

import com.belsaza.BelsaZa;
import com.belsaza.data.DimensionBordersData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class MatchController {
    /**
     * A value of one lets a solo match start; both allReadyAndPresent and startPreparedMatch check
     * the participant count against it.
     */
    public static final int MIN_PLAYERS = 1;
    /**
     * Five seconds at 20 ticks per second, so 100 ticks.
     */
    public static final long COUNTDOWN_TICKS = 5L * 20L;

    /**
     * Upper cap, in blocks, on the inset kept from each border edge when picking random spawns;
     * smaller arenas use a tenth of their width instead.
     */
    private static final int SPAWN_MARGIN = 24;
    /**
     * Spacing demanded between spawns during the first 100 random attempts; later attempts relax
     * it.
     */
    private static final double INITIAL_MIN_SPAWN_DISTANCE = 100.0;

    private MatchController() {
    }

    /**
     * Only players in this level are considered, and spectators are skipped. The result counts
     * only calls where addParticipant returned true, so re-running it adds nothing for players
     * already enrolled.
     */
    public static int autoEnrollEligible(ServerLevel level, DimensionBordersData data) {
        int added = 0;
        for (ServerPlayer player : level.players()) {
            GameType type = player.gameMode.getGameModeForPlayer();
            if (type == GameType.SPECTATOR) continue;
            if (data.addParticipant(player.getUUID())) added++;
        }
        return added;
    }

    /**
     * Fails when the participant count is below MIN_PLAYERS, when any participant is not READY, or
     * when any participant is offline or in another level. With MIN_PLAYERS at one, an empty
     * participant map returns false.
     */
    public static boolean allReadyAndPresent(ServerLevel level, DimensionBordersData data) {
        if (data.participantCount() < MIN_PLAYERS) return false;
        for (Map.Entry<UUID, ParticipantState> entry : data.participants().entrySet()) {
            if (entry.getValue() != ParticipantState.READY) return false;
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player == null || player.serverLevel() != level) return false;
        }
        return true;
    }

    /**
     * Acts only during READY_CHECK, and only when the full readiness check passes. The title 5 is
     * shown here at once; the later numbers come from tick.
     */
    public static void onReadyChanged(ServerLevel level, DimensionBordersData data) {
        if (data.matchState() != MatchState.READY_CHECK) return;
        if (!allReadyAndPresent(level, data)) return;

        data.startCountdown(level.getGameTime(), COUNTDOWN_TICKS);
        broadcastParticipants(level, data, Component.literal("§aВсе готовы. Матч начинается!"));
        showCountdownTitle(level, data, 5);
    }

    /**
     * Returns false before touching any player when a participant is offline or elsewhere, because
     * the in-level list must match the full participant count.
     */
    public static boolean startPreparedMatch(ServerLevel level, DimensionBordersData data) {
        if (data.participantCount() < MIN_PLAYERS) return false;

        List<ServerPlayer> participants = onlineParticipantsInLevel(level, data);
        if (participants.size() != data.participantCount()) return false;

        // Генерируем план зон до выбора точек спавна
        data.generateZonePlan(level);

        // Each chosen spawn is recorded so that later players are placed away from earlier ones.
        List<Vec3> usedSpawns = new ArrayList<>();
        for (ServerPlayer player : participants) {
            BelsaZa.resetPlayerMatchState(player, true);
            player.setGameMode(GameType.SURVIVAL);
            // Pointing the camera back at the player itself detaches any spectator view left from
            // an earlier match.
            player.setCamera(player);

            Vec3 spawn = findRandomSafeSpawn(level, data, usedSpawns);
            usedSpawns.add(spawn);

            // The current yaw and pitch are kept; only the position changes.
            player.teleportTo(level, spawn.x, spawn.y, spawn.z, player.getYRot(), player.getXRot());
            // Clearing fall distance and velocity stops momentum or a pending fall from the old
            // position from carrying into the landing.
            player.resetFallDistance();
            player.setDeltaMovement(Vec3.ZERO);
            player.setHealth(player.getMaxHealth());
            // 20 is a full hunger bar.
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(5.0F);

            BelsaZa.markPlayerForMatch(player, level);
        }

        // The match begins only after every participant has been placed, so the border broadcast
        // and messages reflect the new state.
        long now = level.getGameTime();
        data.beginMatch(now);
        BelsaZa.broadcastBorderToDimension(level);

        // The message branches on whichever state beginMatch left, since the match may skip
        // straight to hardcore.
        if (data.matchState() == MatchState.DEVELOPMENT) {
            broadcastParticipants(level, data, Component.literal(
                    "§bМатч начался. Фаза развития активна — смерти уменьшают максимальное здоровье."));
        } else {
            broadcastParticipants(level, data, Component.literal(
                    "§cМатч начался сразу в HARDCORE. Следующая смерть окончательна."));
        }
        return true;
    }

    /**
     * now is expected to be the level game time; the countdown and HUD use it for differences and
     * modulo checks.
     */
    public static void tick(ServerLevel level, DimensionBordersData data, long now) {
        MatchState state = data.matchState();

        if (state == MatchState.COUNTDOWN) {
            // Readiness is re-checked on every countdown tick, so one player un-readying or
            // leaving the level cancels the countdown.
            if (!allReadyAndPresent(level, data)) {
                data.cancelCountdown();
                broadcastParticipants(level, data, Component.literal(
                        "§eОтсчёт отменён: один из участников больше не готов или покинул измерение."));
                return;
            }
            long left = data.countdownEndTick() - now;
            if (left <= 0) {
                showCountdownTitle(level, data, 0);
                // If the start fails, the countdown is cancelled instead of retried, and a failure
                // message is sent.
                if (!startPreparedMatch(level, data)) {
                    data.cancelCountdown();
                    broadcastParticipants(level, data, Component.literal(
                            "§cНе удалось запустить матч: все участники должны быть онлайн в этом измерении."));
                }
                return;
            }
            // Titles land only when left is an exact multiple of 20. For example, left 80 gives
            // (80+19)/20 = 4, and left 20 gives 1. A tick that skips such a value skips that
            // number.
            if (left % 20 == 0) {
                int sec = (int) Math.max(1, (left + 19) / 20);
                showCountdownTitle(level, data, sec);
            }
            return;
        }

        // The local state is updated so that the hardcore checks below run on this same tick.
        if (state == MatchState.DEVELOPMENT && now >= data.devEndTick()) {
            data.enterHardcore(now);
            broadcastParticipants(level, data, Component.literal(
                    "§4§lHARDCORE! §r§cФаза развития окончена. Следующая смерть — окончательная."));
            BelsaZa.broadcastBorderToDimension(level);
            state = MatchState.HARDCORE;
        }

        if (state == MatchState.HARDCORE) {
            long alive = data.aliveCount();
            // With several participants, the match ends when one or none are alive. A solo match
            // ends only when its single player is eliminated. For example, three participants with
            // one alive finishes; one participant with one alive does not.
            boolean shouldFinish = data.participantCount() > 1 ? alive <= 1 : alive == 0;
            if (shouldFinish) {
                finishByAliveCount(level, data);
                return;
            }

            // Both the animation update and the next-phase attempt always run; the border is
            // broadcast once if either reports a change.
            boolean synced = data.updateAnimation(now);

            if (data.tryStartNextZonePhase(now)) {
                synced = true;
            }
            if (synced) {
                BelsaZa.broadcastBorderToDimension(level);
            }
        }

        // The countdown branch returns earlier, so it never reaches this. Other non-running states
        // reach it, but sendHud sends nothing for them.
        if (now % 20 == 0) sendHud(level, data, now);
    }

    /**
     * Zero is shown in green and other values in yellow. The 22-tick stay, with no fade-in, covers
     * the 20-tick gap before the next number.
     */
    private static void showCountdownTitle(ServerLevel level, DimensionBordersData data, int value) {
        Component text = value > 0
                ? Component.literal("§e§l" + value)
                : Component.literal("§a§l0");
        for (ServerPlayer player : onlineParticipantsInLevel(level, data)) {
            player.connection.send(new ClientboundSetTitlesAnimationPacket(0, 22, 3));
            player.connection.send(new ClientboundSetTitleTextPacket(text));
        }
    }

    /**
     * Broadcasts only when eliminateParticipant reports a change, so repeated calls for the same
     * player stay silent. The remaining count is read after the elimination.
     */
    public static void onParticipantEliminated(ServerLevel level, DimensionBordersData data, ServerPlayer eliminated) {
        if (!data.eliminateParticipant(eliminated.getUUID())) return;
        broadcastParticipants(level, data, Component.literal(
                "§c" + eliminated.getGameProfile().getName() + " выбыл. §7Осталось: §f" + data.aliveCount()));
    }

    /**
     * The winner is the first ALIVE entry in the participant map's iteration order, or null when
     * none is alive. The result goes to every player in the level, in chat and on the action bar,
     * not only to participants.
     */
    public static void finishByAliveCount(ServerLevel level, DimensionBordersData data) {
        UUID winner = null;
        for (Map.Entry<UUID, ParticipantState> entry : data.participants().entrySet()) {
            if (entry.getValue() == ParticipantState.ALIVE) { winner = entry.getKey(); break; }
        }
        data.finishMatch(winner, level.getGameTime());
        BelsaZa.broadcastBorderToDimension(level);

        String winnerName = winner == null ? null : playerName(level, winner);
        Component message = winnerName == null
                ? Component.literal("§6§lМатч завершён! §r§eПобедителя нет.")
                : Component.literal("§6§lПОБЕДА! §r§eПобедитель: §f§l" + winnerName);
        for (ServerPlayer player : level.players()) {
            player.sendSystemMessage(message);
            player.displayClientMessage(message, true);
        }
    }

    /**
     * Returns the first level, in getAllLevels order, whose data lists the player as a
     * participant, or null when none does.
     */
    public static ServerLevel findMatchLevel(ServerPlayer player) {
        UUID id = player.getUUID();
        for (ServerLevel level : player.getServer().getAllLevels()) {
            DimensionBordersData data = DimensionBordersData.get(level);
            if (data.isParticipant(id)) return level;
        }
        return null;
    }

    /**
     * Keeps the current camera if it is a player whose participant state is ALIVE; otherwise it
     * switches to the first alive online participant. With none alive, the camera returns to the
     * spectator and the result is false.
     */
    public static boolean ensureSpectatorTarget(ServerPlayer spectator) {
        ServerLevel level = findMatchLevel(spectator);
        if (level == null) return false;
        DimensionBordersData data = DimensionBordersData.get(level);
        List<ServerPlayer> alive = aliveOnlinePlayers(level, data);
        if (alive.isEmpty()) { spectator.setCamera(spectator); return false; }
        if (spectator.getCamera() instanceof ServerPlayer target
                && data.participantState(target.getUUID()) == ParticipantState.ALIVE) return true;
        spectator.setCamera(alive.get(0));
        return true;
    }

    /**
     * A non-negative direction steps forward and a negative one steps back, wrapping around. For
     * example, with three targets, index 2 forward gives floorMod(3,3) = 0, and index 0 back gives
     * 2. An unknown current target starts at the first or the last.
     */
    public static ServerPlayer cycleSpectatorTarget(ServerPlayer spectator, int direction) {
        ServerLevel level = findMatchLevel(spectator);
        if (level == null) return null;
        DimensionBordersData data = DimensionBordersData.get(level);
        List<ServerPlayer> alive = aliveOnlinePlayers(level, data);
        if (alive.isEmpty()) { spectator.setCamera(spectator); return null; }

        int currentIndex = -1;
        if (spectator.getCamera() instanceof ServerPlayer current) {
            for (int i = 0; i < alive.size(); i++) if (alive.get(i).getUUID().equals(current.getUUID())) { currentIndex = i; break; }
        }
        int next;
        if (currentIndex < 0) next = direction >= 0 ? 0 : alive.size() - 1;
        else next = Math.floorMod(currentIndex + (direction >= 0 ? 1 : -1), alive.size());
        ServerPlayer target = alive.get(next);
        spectator.setCamera(target);
        return target;
    }

    /**
     * Shuffles a freshly built list, so no shared order changes. When nobody is alive it leaves
     * the camera untouched, unlike the two methods above.
     */
    public static ServerPlayer randomSpectatorTarget(ServerPlayer spectator) {
        ServerLevel level = findMatchLevel(spectator);
        if (level == null) return null;
        DimensionBordersData data = DimensionBordersData.get(level);
        List<ServerPlayer> alive = aliveOnlinePlayers(level, data);
        if (alive.isEmpty()) return null;
        Collections.shuffle(alive);
        ServerPlayer target = alive.get(0);
        spectator.setCamera(target);
        return target;
    }

    /**
     * The order follows the participant map's iteration order, which the cycle indices depend on.
     */
    public static List<ServerPlayer> aliveOnlinePlayers(ServerLevel level, DimensionBordersData data) {
        List<ServerPlayer> result = new ArrayList<>();
        for (Map.Entry<UUID, ParticipantState> entry : data.participants().entrySet()) {
            if (entry.getValue() != ParticipantState.ALIVE) continue;
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(entry.getKey());
            if (p != null && p.serverLevel() == level) result.add(p);
        }
        return result;
    }

    /**
     * Reaches every online participant in any level, unlike onlineParticipantsInLevel.
     */
    public static void broadcastParticipants(ServerLevel level, DimensionBordersData data, Component message) {
        for (UUID id : data.participants().keySet()) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null) p.sendSystemMessage(message);
        }
    }

    private static List<ServerPlayer> onlineParticipantsInLevel(ServerLevel level, DimensionBordersData data) {
        List<ServerPlayer> result = new ArrayList<>();
        for (UUID id : data.participants().keySet()) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null && p.serverLevel() == level) result.add(p);
        }
        return result;
    }

    /**
     * Nothing is sent outside DEVELOPMENT and HARDCORE. The phase number is shown one-based.
     */
    private static void sendHud(ServerLevel level, DimensionBordersData data, long now) {
        Component msg = null;
        long alive = data.aliveCount();

        if (data.matchState() == MatchState.DEVELOPMENT) {
            msg = Component.literal("§bРазвитие: §f" + fmt(data.devEndTick() - now)
                    + " §8| §aЖивых: §f" + alive);

        } else if (data.matchState() == MatchState.HARDCORE) {
            if (data.isAnimating()) {
                long end = data.animStartTick() + data.animDurationTicks();
                msg = Component.literal("§cСужение: §f" + fmt(end - now)
                        + " §8| §eФаза: §f" + (data.currentPhaseIndex() + 1)
                        + " §8| §aЖивых: §f" + alive);
            } else if (data.hasNextZonePhase()) {
                msg = Component.literal("§eДо сужения: §f" + fmt(data.nextPhaseTick() - now)
                        + " §8| §eФаза: §f" + (data.currentPhaseIndex() + 1)
                        + " §8| §aЖивых: §f" + alive);
            } else {
                msg = Component.literal("§4Финальная зона §8| §aЖивых: §f" + alive);
            }
        }

        if (msg == null) return;
        for (UUID id : data.participants().keySet()) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null) p.displayClientMessage(msg, true);
        }
    }

    /**
     * Rounds up to whole seconds and clamps negatives to zero. For example, 1201 ticks gives
     * 1220/20 = 61, shown as 1:01; -5 ticks gives 14/20 = 0, shown as 0:00.
     */
    private static String fmt(long ticks) {
        long sec = Math.max(0, (ticks + 19) / 20);
        return String.format("%d:%02d", sec / 60, sec % 60);
    }

    private static String playerName(ServerLevel level, UUID id) {
        ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
        // An offline winner is named by the first eight characters of the UUID string.
        return p != null ? p.getGameProfile().getName() : id.toString().substring(0, 8);
    }

    private static Vec3 findRandomSafeSpawn(ServerLevel level, DimensionBordersData data, List<Vec3> used) {
        double minX = data.minX(), maxX = data.maxX();
        double minZ = data.minZ(), maxZ = data.maxZ();
        // For example, a 100-wide border gives a margin of 10, a 1000-wide one is capped at 24,
        // and a 5-wide one is raised from 0.5 to 1.0.
        double marginX = Math.min(SPAWN_MARGIN, Math.max(1.0, (maxX - minX) * 0.10));
        double marginZ = Math.min(SPAWN_MARGIN, Math.max(1.0, (maxZ - minZ) * 0.10));
        double loX = minX + marginX, hiX = maxX - marginX;
        double loZ = minZ + marginZ, hiZ = maxZ - marginZ;
        // If the margins leave an empty range, the range falls back to a half-block inset from the
        // border.
        if (hiX <= loX) { loX = minX + 0.5; hiX = maxX - 0.5; }
        if (hiZ <= loZ) { loZ = minZ + 0.5; hiZ = maxZ - 0.5; }

        // Attempts 0 to 99 demand 100 blocks from earlier spawns, 100 to 139 demand 50, and 140 to
        // 159 accept any safe spot.
        for (int attempt = 0; attempt < 160; attempt++) {
            double wx = Mth.lerp(level.random.nextDouble(), loX, hiX);
            double wz = Mth.lerp(level.random.nextDouble(), loZ, hiZ);
            int x = Mth.floor(wx), z = Mth.floor(wz);
            // The heightmap gives the first y above the highest motion-blocking non-leaf block,
            // which is used as the feet position.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (!isSafeSpawn(level, x, y, z)) continue;
            Vec3 candidate = new Vec3(x + 0.5, y, z + 0.5);
            double required = attempt < 100 ? INITIAL_MIN_SPAWN_DISTANCE : attempt < 140 ? 50.0 : 0.0;
            if (required > 0.0 && tooClose(candidate, used, required)) continue;
            return candidate;
        }
        // After the random attempts, a grid with 4-block steps is scanned in growing squares up to
        // radius 64 around the border centre. Cells within one block of the border are skipped.
        int cx = Mth.floor((minX + maxX) * 0.5), cz = Mth.floor((minZ + maxZ) * 0.5);
        for (int radius = 0; radius <= 64; radius += 4)
            for (int dx = -radius; dx <= radius; dx += 4)
                for (int dz = -radius; dz <= radius; dz += 4) {
                    int x = cx + dx, z = cz + dz;
                    if (x < minX + 1 || x >= maxX - 1 || z < minZ + 1 || z >= maxZ - 1) continue;
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    if (isSafeSpawn(level, x, y, z)) return new Vec3(x + 0.5, y, z + 0.5);
                }
        // As a last resort, the centre's surface is returned without any safety check.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz);
        return new Vec3(cx + 0.5, y, cz + 0.5);
    }

    /**
     * Compares horizontal distance only, ignoring y, and uses squared values to avoid a square
     * root.
     */
    private static boolean tooClose(Vec3 candidate, List<Vec3> used, double minDistance) {
        double sq = minDistance * minDistance;
        for (Vec3 other : used) {
            double dx = candidate.x - other.x, dz = candidate.z - other.z;
            if (dx * dx + dz * dz < sq) return true;
        }
        return false;
    }

    /**
     * The y range keeps the block below and the head block inside build limits. Feet and head must
     * have no collision shape and no fluid. The block below must be solid, dry, and not magma,
     * cactus or either campfire.
     */
    private static boolean isSafeSpawn(ServerLevel level, int x, int y, int z) {
        int minY = level.getMinBuildHeight() + 1, maxY = level.getMaxBuildHeight() - 2;
        if (y < minY || y > maxY) return false;
        BlockPos feet = new BlockPos(x, y, z), head = feet.above(), below = feet.below();
        BlockState feetState = level.getBlockState(feet);
        BlockState headState = level.getBlockState(head);
        BlockState belowState = level.getBlockState(below);
        if (!feetState.getCollisionShape(level, feet).isEmpty() || !level.getFluidState(feet).isEmpty()) return false;
        if (!headState.getCollisionShape(level, head).isEmpty() || !level.getFluidState(head).isEmpty()) return false;
        if (belowState.getCollisionShape(level, below).isEmpty() || !level.getFluidState(below).isEmpty()) return false;
        return !belowState.is(Blocks.MAGMA_BLOCK) && !belowState.is(Blocks.CACTUS)
                && !belowState.is(Blocks.CAMPFIRE) && !belowState.is(Blocks.SOUL_CAMPFIRE);
    }
}
