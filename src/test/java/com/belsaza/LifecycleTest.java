/*
 * Follows players across logins, dimension changes and game-mode changes, during a match and after
 * it. It also checks the border tuning setters and what clearing the border turns off. Player
 * state that must survive a relog is read from max health and the persistent data tag. Client
 * state is read from the per-dimension border copies.
 */
package com.belsaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsaza.client.BelsaZaClient;
import com.belsaza.data.DimensionBordersData;
import com.belsaza.match.MatchState;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {
    @TempDir
    Path world;

    @Test
    void loginKeepsTheLiveMatchPenaltyAndClearsAnOverOne() throws Exception {
        try (Console c = new Console(world)) {
            c.startMatch(60, "Alice", "Bob");
            // A development death costs 2 max health, and relogging while the match runs keeps the
            // 18.
            c.run("kill Alice", "leave Alice", "join Alice");
            assertEquals(18.0F, c.player("Alice").getMaxHealth());
            // Rejoining after stop restores 20 max and current health and removes the stored match
            // dimension key.
            c.run("leave Alice", "/belsaza stop", "join Alice");
            assertEquals(20.0F, c.player("Alice").getMaxHealth());
            assertEquals(20.0F, c.player("Alice").getHealth());
            assertFalse(c.player("Alice").getPersistentData().contains("belsaza_match_dimension"));

            c.run("/belsaza start 10 100 5 5 20", "leave Alice");
            // During a new ready check, a non-participant gets no ready button. Alice was enrolled
            // before she left, so she gets the button again when she rejoins.
            assertFalse(c.run("join Carol").contains("ГОТОВ"));
            assertTrue(c.run("join Alice").contains("[Alice] chat:         [  ГОТОВ  ]"));
        }
    }

    @Test
    void changingDimensionSendsThatDimensionsBorder() throws Exception {
        try (Console c = new Console(world)) {
            c.run("join Alice");
            // There is no nether copy until a player enters the nether. Then one exists, bound to
            // the client level and holding the default -1000 edge.
            assertNull(BelsaZaClient.getRectBorderFor(Level.NETHER.location()));
            c.run("tp Alice 0 70 0 minecraft:the_nether");
            BelsaZaClient.RectWorldBorder nether = BelsaZaClient.getRectBorderFor(Level.NETHER.location());
            assertNotNull(nether);
            assertTrue(nether.isBoundTo(Minecraft.getInstance().level));
            assertEquals(-1000.0, nether.getMinX());
        }
    }

    @Test
    void anAdminGameModeChangeEndsTheForcedSpectator() throws Exception {
        try (Console c = new Console(world)) {
            c.startMatch(0, "Alice", "Bob", "Carol");
            c.run("kill Carol", "tick 1");
            ServerPlayer carol = c.player("Carol");
            // An eliminated spectator is held with gravity off, and here watches Alice.
            assertTrue(carol.isNoGravity());
            carol.setCamera(c.player("Alice"));
            // An admin switch to survival must, within two ticks, undo night vision, no-gravity
            // and the borrowed camera.
            c.run("gamemode Carol survival", "tick 2");
            assertEquals(GameType.SURVIVAL, carol.gameMode.getGameModeForPlayer());
            assertFalse(carol.hasEffect(MobEffects.NIGHT_VISION));
            assertFalse(carol.isNoGravity());
            assertSame(carol, carol.getCamera());
        }
    }

    @Test
    void tuningCallsChangeTheBorderAndClearingItTurnsEverythingOff() throws Exception {
        try (Console c = new Console(world)) {
            DimensionBordersData data = c.data();
            c.run("join Alice", "/belsaza border -50 -50 50 50");
            // Raising the rescue threshold to 40 means a player 30 blocks out is not rescued. A
            // soft margin of 0 reads back as 0.5.
            data.setRescueThreshold(40.0);
            data.setSoftStrength(0.5);
            data.setSoftMargin(0.0);
            assertEquals(0.5, data.softMargin());
            c.run("tp Alice 80 64 0", "tick 1");
            assertFalse(c.player("Alice").hasEffect(MobEffects.DARKNESS));
            // The push at 30 blocks out then equals the soft strength, 0.5.
            assertEquals(-0.5, c.player("Alice").getDeltaMovement().x, 1.0E-9);

            // With the border cleared, neither the push nor the rescue moves her in 30 ticks, and
            // start is refused.
            data.clearBorder(0L);
            c.player("Alice").setDeltaMovement(Vec3.ZERO);
            c.run("tp Alice 80 64 0", "tick 30");
            assertEquals(80.0, c.player("Alice").getX());
            assertTrue(c.run("/belsaza start 10 100 5 5 20").contains("[console] failure: BelsaZa отключён."));

            data.setBorder(-50, -50, 50, 50);
            UUID id = UUID.randomUUID();
            // Adding a participant while idle moves the match to LOBBY, and removing that last
            // participant returns it to IDLE.
            assertTrue(data.addParticipant(id));
            assertEquals(MatchState.LOBBY, data.matchState());
            assertTrue(data.removeParticipant(id));
            assertEquals(MatchState.IDLE, data.matchState());
        }
    }
}
