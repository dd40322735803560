/*
 * Exercises the /belsaza admin commands and /ready through console lines. Each test reads the
 * printed feedback or failure text, then the overworld's DimensionBordersData. The start command's
 * five integers are checked against lower bounds, and the first is read as development seconds.
 */
package com.belsaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsaza.client.BelsaZaClient;
import com.belsaza.match.MatchState;

import java.nio.file.Path;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @TempDir
    Path world;

    @Test
    void borderSetsTheRectangleResetsTheMatchAndReachesThePlayers() throws Exception {
        try (Console c = new Console(world)) {
            c.run("join Alice", "/belsaza start 10 100 5 5 20");
            // The corners are given out of order, and the reply shows them sorted into X -50..50
            // and Z -50..50.
            String out = c.run("/belsaza border 50 -50 -50 50");
            assertTrue(out.contains("[console] feedback: BelsaZa: X:[-50.0, 50.0] Z:[-50.0, 50.0]"), out);
            // Setting a border also drops the running ready check and its participant.
            assertEquals(MatchState.IDLE, c.data().matchState());
            assertEquals(0, c.data().participantCount());
            // The new box also reaches the client's copy.
            assertEquals(-50.0, BelsaZaClient.getBorderFor(Level.OVERWORLD.location()).getMinZ());

            // A width of 0.5 is refused, and the previous box, with maxX 50, stays.
            out = c.run("/belsaza border 0 0 0.5 10");
            assertTrue(out.contains("failure: Ширина и высота границы должны быть не меньше 1 блока."), out);
            assertEquals(50.0, c.data().maxX());
        }
    }

    @Test
    void statusReportsStateBoundsPlayersAndPhase() throws Exception {
        try (Console c = new Console(world)) {
            // A fresh world starts idle, with a ±1000 box and no zone plan.
            assertTrue(c.run("/belsaza status").contains(
                    "BelsaZa | state=IDLE | X:[-1000.0, 1000.0] Z:[-1000.0, 1000.0] | players=0 | alive=0 | phase=0/0"));
            c.startMatch(10, "Alice", "Bob");
            // Once a match starts on the 200 × 200 box with 10 development seconds, the plan has 2
            // phases and none of them has run.
            assertTrue(c.run("/belsaza status").contains(
                    "BelsaZa | state=DEVELOPMENT | X:[-100.0, 100.0] Z:[-100.0, 100.0] | players=2 | alive=2 | phase=0/2"));
        }
    }

    @Test
    void adminCommandsNeedLevelTwoAndReadyNeedsAPlayer() throws Exception {
        try (Console c = new Console(world)) {
            c.run("join Alice");
            // Without operator rights Alice is told the command is unknown. After op she gets the
            // status line.
            assertTrue(c.run("as Alice /belsaza status").contains("[Alice] failure: Unknown or incomplete command"));
            assertTrue(c.run("op Alice", "as Alice /belsaza status").contains("[Alice] feedback: BelsaZa | state=IDLE"));
            // Running /ready from the console fails because it needs a player source.
            assertTrue(c.run("/ready").contains("[console] failure: Unknown or incomplete command"));
        }
    }

    @Test
    void startEnrolsEveryNonSpectatorAndPromptsThem() throws Exception {
        try (Console c = new Console(world)) {
            c.run("join Alice", "join Bob", "join Carol", "gamemode Carol spectator");
            String out = c.run("/belsaza start 10 100 5 5 20");
            // Each enrolled player gets a clickable button that runs /ready, plus the participant
            // count. The spectator Carol gets nothing.
            assertTrue(out.contains("[Alice] chat:         [  ГОТОВ  ]          (click runs /ready)"), out);
            assertTrue(out.contains("[Bob] chat: Участников: 2. Нажми кнопку ниже, когда будешь готов."), out);
            assertFalse(out.contains("[Carol]"), out);
            assertTrue(out.contains("Ожидаю готовность 2 игрок(ов)."), out);
            assertEquals(MatchState.READY_CHECK, c.data().matchState());
            // Ten development seconds are stored as 10 × 20 = 200 ticks.
            assertEquals(200L, c.data().configuredDevTicks());
        }
    }

    @Test
    void startIsRefusedWithNobodyWhileRunningAndBelowTheBounds() throws Exception {
        try (Console c = new Console(world)) {
            // With no players in the dimension, the start is refused.
            assertTrue(c.run("/belsaza start 10 100 5 5 20").contains("Нет игроков для запуска матча в этом измерении."));
            c.run("join Alice");
            // The fifth argument must be at least 10 and the second at least 1. Neither rejection
            // changes the state.
            assertTrue(c.run("/belsaza start 10 100 5 5 5").contains("Integer must not be less than 10, found 5"));
            assertTrue(c.run("/belsaza start 10 0 5 5 20").contains("Integer must not be less than 1, found 0"));
            assertEquals(MatchState.IDLE, c.data().matchState());
            c.run("/belsaza start 10 100 5 5 20", "as Alice /ready");
            // Once Alice's ready starts the match, a second start is refused until stop is used.
            assertTrue(c.run("/belsaza start 10 100 5 5 20").contains("Матч уже идёт. Сначала используй /belsaza stop."));
        }
    }

    @Test
    void stopGivesBackMaxHealthAndSurvival() throws Exception {
        try (Console c = new Console(world)) {
            c.startMatch(1, "Alice", "Bob", "Carol");
            // With 1 development second, Alice dies during development and loses 2 max health. The
            // next 20 ticks end development, so Bob's death afterwards makes him a spectator.
            c.run("kill Alice", "tick 20", "kill Bob", "tick 1");
            assertEquals(18.0F, c.player("Alice").getMaxHealth());
            assertEquals(GameType.SPECTATOR, c.player("Bob").gameMode.getGameModeForPlayer());

            // Stop restores max health 20 and survival mode, removes night vision and returns the
            // match to idle.
            assertTrue(c.run("/belsaza stop").contains("BelsaZa: матч остановлен и сброшен."));
            assertEquals(20.0F, c.player("Alice").getMaxHealth());
            assertEquals(GameType.SURVIVAL, c.player("Bob").gameMode.getGameModeForPlayer());
            assertFalse(c.player("Bob").hasEffect(MobEffects.NIGHT_VISION));
            assertEquals(MatchState.IDLE, c.data().matchState());
            c.run("tick 2");
            // Two ticks later, nothing has switched Bob back to spectator.
            assertEquals(GameType.SURVIVAL, c.player("Bob").gameMode.getGameModeForPlayer());
        }
    }
}
