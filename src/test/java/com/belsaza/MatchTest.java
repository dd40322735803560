/*
 * Plays whole matches on the console server: the ready check and countdown, the start teleport,
 * development deaths, the hardcore shrink and elimination down to a winner. It also covers
 * MatchController's spectator helpers and DimensionBordersData's zone plan and shrink animation.
 * The states run IDLE, READY_CHECK, COUNTDOWN, then DEVELOPMENT, or straight to HARDCORE when
 * development is 0 seconds, and finally FINISHED. Each test checks the chat, title and action-bar
 * lines printed on the way. startMatch supplies the 200 × 200 box and start numbers that give
 * 5-second pauses and shrinks and a minimum size of 20.
 */
package com.belsaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsaza.data.DimensionBordersData;
import com.belsaza.match.MatchController;
import com.belsaza.match.MatchState;
import com.belsaza.match.ZonePhase;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MatchTest {
    @TempDir
    Path world;

    @Test
    void readyIsConfirmedCountedAndStartsTheCountdown() throws Exception {
        try (Console c = new Console(world)) {
            c.run("join Alice", "join Bob", "/belsaza border -100 -100 100 100");
            // Before any start, /ready is turned down.
            assertTrue(c.run("as Alice /ready").contains("[Alice] chat: Сейчас подтверждение готовности не требуется."));
            c.run("/belsaza start 10 100 5 5 20", "join Carol");
            // Carol joined after the start, so she is not a participant.
            assertTrue(c.run("as Carol /ready").contains("[Carol] chat: Ты не являешься участником этого матча."));
            String out = c.run("as Alice /ready");
            // Each ready is announced with a running count, here 1 of 2, and a repeated ready is
            // turned down.
            assertTrue(out.contains("[Bob] chat: ✓ Alice готов. [1/2]"), out);
            assertTrue(c.run("as Alice /ready").contains("[Alice] chat: Готовность уже подтверждена."));
            out = c.run("as Bob /ready") + c.run("tick 100");
            assertTrue(out.contains("[Alice] chat: ✓ Bob готов. [2/2]"), out);
            int at = -1;
            // Bob must see the countdown titles from 5 down to 0, each one after the one before.
            for (int n = 5; n >= 0; n--) {
                int next = out.indexOf("[Bob] title: " + n);
                assertTrue(next > at, "title " + n + " in order: " + out);
                at = next;
            }
        }
    }

    @Test
    void aParticipantLeavingCancelsTheCountdown() throws Exception {
        try (Console c = new Console(world)) {
            c.run("join Alice", "join Bob", "/belsaza start 10 100 5 5 20", "as Alice /ready", "as Bob /ready");
            // A participant leaving cancels the countdown, and 120 ticks later the match is still
            // waiting in the ready check.
            assertTrue(c.run("leave Bob").contains("[Alice] chat: Отсчёт отменён: участник отключился."));
            c.run("tick 120");
            assertEquals(MatchState.READY_CHECK, c.data().matchState());

            c.run("join Bob", "as Bob /ready", "tp Alice 0 70 0 minecraft:the_nether");
            // A participant moving to another dimension counts as no longer ready, and the
            // countdown is cancelled on the next tick. Her return restarts it at 5.
            assertTrue(c.run("tick 1").contains("[Bob] chat: Отсчёт отменён: один из участников больше не готов"));
            assertTrue(c.run("tp Alice 0 64 0 minecraft:overworld").contains("[Bob] title: 5"));
            assertEquals(MatchState.COUNTDOWN, c.data().matchState());
        }
    }

    @Test
    void theStartPutsEveryoneSafelyInsideApartAndHealthy() throws Exception {
        try (Console c = new Console(world)) {
            // Alice starts in creative mode and Bob far outside the box, at x 500.
            c.run("join Alice", "join Bob", "gamemode Alice creative", "tp Bob 500 64 0");
            String out = c.startMatch(10, "Alice", "Bob");
            assertTrue(out.contains("[Alice] chat: Матч начался. Фаза развития активна"), out);
            ServerPlayer alice = c.player("Alice");
            ServerPlayer bob = c.player("Bob");
            for (ServerPlayer p : List.of(alice, bob)) {
                // After the start, both stand inside the box at y 64, in survival mode with full
                // health.
                assertTrue(c.data().isInside(p.getX(), p.getZ(), 0L));
                assertEquals(64.0, p.getY());
                assertEquals(GameType.SURVIVAL, p.gameMode.getGameModeForPlayer());
                assertEquals(20.0F, p.getHealth());
            }
            // The two start spots are at least 50 blocks apart.
            assertTrue(Math.hypot(alice.getX() - bob.getX(), alice.getZ() - bob.getZ()) >= 50.0);
        }
        try (Console c = new Console(world.resolve("direct"))) {
            // With 0 development seconds, the match opens straight in HARDCORE.
            assertTrue(c.startMatch(0, "Alice").contains("Матч начался сразу в HARDCORE."));
            assertEquals(MatchState.HARDCORE, c.data().matchState());
        }
    }

    @Test
    void developmentDeathsCostMaxHealthThroughRespawnDownToOne() throws Exception {
        try (Console c = new Console(world)) {
            c.startMatch(60, "Alice", "Bob");
            c.run("kill Alice");
            // Each development death lowers max health by 2: 20, 18, 16.
            assertEquals(18.0F, c.player("Alice").getMaxHealth());
            c.run("tick 1", "kill Alice");
            assertEquals(16.0F, c.player("Alice").getMaxHealth());
            // The action bar shows the development time left.
            assertTrue(c.run("tick 20").contains("[Alice] actionbar: Развитие: 0:5"));

            c.data().setHpLossPerDeath(15.0);
            c.run("kill Alice", "kill Alice");
            // With a loss of 15 per death, 16 drops to 1 and the next death keeps it at 1. The
            // stored penalty is 20 - 1 = 19, and both players are still alive.
            assertEquals(1.0F, c.player("Alice").getMaxHealth());
            assertEquals(19.0, c.player("Alice").getPersistentData().getDouble(BelsaZa.NBT_HP_PENALTY));
            assertEquals(2L, c.data().aliveCount());
        }
    }

    @Test
    void hardcoreShrinksTheZonePhaseByPhase() throws Exception {
        try (Console c = new Console(world)) {
            c.startMatch(1, "Alice", "Bob");
            String out = c.run("tick 20");
            // With 1 development second, 20 ticks bring HARDCORE, and the first shrink starts at
            // once.
            assertTrue(out.contains("[Bob] chat: HARDCORE! Фаза развития окончена."), out);
            assertTrue(c.data().isAnimating());
            out = c.run("tick 100");
            assertTrue(out.contains("[Alice] actionbar: Сужение: 0:0"), out);
            assertTrue(out.contains("[Alice] actionbar: До сужения: 0:0"), out);
            // After 100 ticks the first shrink is done: the phase is 1 and the width is 100.
            assertEquals(1, c.data().currentPhaseIndex());
            assertEquals(100.0, c.data().maxX() - c.data().minX(), 1.0E-9);
            out = c.run("tick 200");
            assertTrue(out.contains("[Alice] actionbar: Финальная зона | Живых: 2"), out);
            // The 200 further ticks cover the 100-tick pause and the 100-tick final shrink, ending
            // at the minimum width of 20.
            assertEquals(20.0, c.data().maxX() - c.data().minX(), 1.0E-9);
            assertTrue(c.run("/belsaza status").contains("phase=2/2"));
        }
    }

    @Test
    void eliminatedPlayersWatchAndTheLastAliveWins() throws Exception {
        try (Console c = new Console(world)) {
            c.startMatch(0, "Alice", "Bob", "Carol");
            c.run("join Dave", "tp Carol 0 70 0 minecraft:the_nether");
            // A death in the nether still counts: Carol is out and 2 players remain.
            assertTrue(c.run("kill Carol").contains("[Alice] chat: Carol выбыл. Осталось: 2"));
            String out = c.run("tick 3");
            // Splitting on the message counts how often it appears, and it must appear exactly
            // once in three ticks.
            assertEquals(1, out.split("Ты выбыл").length - 1, out);
            ServerPlayer carol = c.player("Carol");
            assertEquals(GameType.SPECTATOR, carol.gameMode.getGameModeForPlayer());
            // Carol then watches as a spectator with night vision.
            assertTrue(carol.hasEffect(MobEffects.NIGHT_VISION));

            // Leaving during HARDCORE eliminates Bob as well.
            assertTrue(c.run("leave Bob").contains("[Alice] chat: Bob выбыл. Осталось: 1"));
            out = c.run("tick 1");
            // With one player left, the next tick announces Alice as winner to everyone, including
            // Dave, who never played.
            assertTrue(out.contains("[Dave] chat: ПОБЕДА! Победитель: Alice"), out);
            assertEquals(MatchState.FINISHED, c.data().matchState());
        }
        try (Console c = new Console(world.resolve("solo"))) {
            c.startMatch(0, "Alice");
            c.run("tick 5");
            // A lone participant does not win at once, and the match stays in HARDCORE.
            assertEquals(MatchState.HARDCORE, c.data().matchState());
            // When that last player dies, the match ends with no winner.
            assertTrue(c.run("kill Alice", "tick 1").contains("Матч завершён! Победителя нет."));
        }
    }

    @Test
    void spectatorHelpersPickAndCycleAlivePlayers() throws Exception {
        try (Console c = new Console(world)) {
            c.startMatch(0, "Alice", "Bob", "Carol", "Dave");
            c.run("kill Dave");
            ServerPlayer dave = c.player("Dave");
            List<ServerPlayer> alive = MatchController.aliveOnlinePlayers(c.server.overworld(), c.data());
            // Only living, online participants are listed, in join order.
            assertEquals(List.of(c.player("Alice"), c.player("Bob"), c.player("Carol")), alive);

            assertTrue(MatchController.ensureSpectatorTarget(dave));
            assertSame(c.player("Alice"), dave.getCamera());
            // Stepping back from Alice wraps to Carol, the last in the list, and stepping forward
            // from Carol wraps back to Alice.
            assertSame(c.player("Carol"), MatchController.cycleSpectatorTarget(dave, -1));
            assertSame(c.player("Alice"), MatchController.cycleSpectatorTarget(dave, 1));
            assertSame(c.player("Bob"), MatchController.cycleSpectatorTarget(dave, 0));
            ServerPlayer random = MatchController.randomSpectatorTarget(dave);
            assertTrue(alive.contains(random));
            // A random target is one of the living players and becomes the camera.
            assertSame(random, dave.getCamera());
        }
    }

    @Test
    void theZonePlanHalvesTheDistanceDownToHalfOfMinSizeInsideEachBox() throws Exception {
        try (Console c = new Console(world)) {
            DimensionBordersData data = c.data();
            data.setBorder(-100, -100, 100, 100);
            data.configureReadyCheck(0, 100, 5, 5, 20);
            data.generateZonePlan(c.server.overworld());
            List<ZonePhase> plan = data.zonePhases();
            // A 200 × 200 box with minimum size 20 gives three boxes. Their half widths run 100,
            // 50, 10, and the last equals half the minimum size.
            assertEquals(3, plan.size());
            double[] halves = {100, 50, 10};
            for (int i = 1; i < plan.size(); i++) {
                ZonePhase box = plan.get(i);
                ZonePhase outer = plan.get(i - 1);
                assertEquals(halves[i], (box.maxX() - box.minX()) / 2, 1.0E-9);
                assertEquals(halves[i], (box.maxZ() - box.minZ()) / 2, 1.0E-9);
                // Each box lies inside the one before it.
                assertTrue(box.minX() >= outer.minX() && box.maxX() <= outer.maxX()
                        && box.minZ() >= outer.minZ() && box.maxZ() <= outer.maxZ());
                // The first shrink follows with no pause and later ones wait 100 ticks. Every
                // shrink takes 100 ticks.
                assertEquals(i == 1 ? 0L : 100L, box.pauseTicks());
                assertEquals(100L, box.shrinkTicks());
            }

            // A box only 8 wide, below the minimum, keeps x from 0 to 8 in every phase.
            data.setBorder(0, -100, 8, 100);
            data.generateZonePlan(c.server.overworld());
            for (ZonePhase box : data.zonePhases()) {
                assertEquals(0.0, box.minX(), 1.0E-9);
                assertEquals(8.0, box.maxX(), 1.0E-9);
            }
        }
    }

    @Test
    void theAnimationInterpolatesAndItsEndAdvancesThePhase() throws Exception {
        try (Console c = new Console(world)) {
            DimensionBordersData data = c.shrinking();
            assertTrue(data.isAnimating());
            ZonePhase first = data.nextZonePhase();
            // Halfway through the shrink that began at tick 1000, minX is the midpoint of -100 and
            // the target minX.
            assertEquals((-100 + first.minX()) / 2, data.curMinX(1050L), 1.0E-9);
            assertEquals(0, data.currentPhaseIndex());
            assertFalse(data.updateAnimation(1099L));
            // The 100-tick shrink ends at tick 1100. updateAnimation reports the end then, not at
            // 1099, and moves to phase 1.
            assertTrue(data.updateAnimation(1100L));
            assertEquals(1, data.currentPhaseIndex());
            // The reached box becomes the stored bounds, and the next shrink is due after the
            // 100-tick pause, at 1200.
            assertEquals(first.maxZ(), data.maxZ());
            assertEquals(1200L, data.nextPhaseTick());
            assertNotNull(data.nextZonePhase());
        }
    }
}
