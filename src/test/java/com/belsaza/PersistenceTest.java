/*
 * Checks that saved state outlives the Console: every session here reopens the same temporary
 * world folder, so what one session writes the next must load. The first test carries a running
 * match, its border, a death's health cost and the development timer across two restarts. The
 * others round-trip DimensionBordersData and ZonePhase through CompoundTag, and check that a
 * started match without a zone plan loads back idle.
 */
package com.belsaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsaza.data.DimensionBordersData;
import com.belsaza.match.MatchState;
import com.belsaza.match.ZonePhase;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {
    @TempDir
    Path world;

    @Test
    void theBorderTheMatchAndThePenaltySurviveARestart() throws Exception {
        String status;
        long devEnd;
        try (Console c = new Console(world)) {
            c.startMatch(30, "Alice", "Bob");
            c.run("tick 100", "kill Alice");
            status = c.run("/belsaza status");
            // Read before closing, so the next session can tick to one short of it.
            devEnd = c.data().devEndTick();
        }
        try (Console c = new Console(world)) {
            c.run("join Alice", "join Bob");
            assertEquals(status, c.run("/belsaza status"));
            // This status was taken after Alice was killed, yet it still counts two alive.
            assertTrue(status.contains("state=DEVELOPMENT | X:[-100.0, 100.0] Z:[-100.0, 100.0] | players=2 | alive=2"), status);
            assertEquals(18.0F, c.player("Alice").getMaxHealth());
            // Ticks devEnd minus now minus one: for example, an end of 6100 at time 100 gives 5999
            // ticks, which leaves the match one tick short of leaving development.
            c.run("tick " + (devEnd - c.server.getGameTime() - 1));
            assertEquals(MatchState.DEVELOPMENT, c.data().matchState());
            assertTrue(c.run("tick 1").contains("[Bob] chat: HARDCORE!"));
        }
        try (Console c = new Console(world)) {
            // A third session, started after the switch, must come back in HARDCORE with both
            // players still alive.
            String out = c.run("join Alice", "join Bob", "tick 1", "/belsaza status");
            assertTrue(out.contains("state=HARDCORE") && out.contains("alive=2"), out);
        }
    }

    @Test
    void saveAndLoadKeepEveryFieldWithTheAnimation() throws Exception {
        try (Console c = new Console(world)) {
            DimensionBordersData data = c.shrinking();
            data.setHpLossPerDeath(3.0);
            data.setVanillaDamage(4.0, 0.5);
            data.setRepulseStrength(0.3);
            data.setSoftMargin(3.0);
            data.setRescueThreshold(20.0);
            data.setSoftStrength(0.1);
            // Distinct values in every setter mean that any field lost in save or load changes the
            // strings being compared.
            CompoundTag saved = data.save(new CompoundTag(), null);
            assertTrue(saved.getBoolean("Animating"));
            assertEquals(saved.toString(), DimensionBordersData.load(saved, null).save(new CompoundTag(), null).toString());

            ZonePhase phase = data.zonePhases().get(2);
            assertEquals(phase, ZonePhase.load(phase.save()));
        }
    }

    @Test
    void aRunningMatchWithoutAZonePlanLoadsIdle() throws Exception {
        try (Console c = new Console(world)) {
            DimensionBordersData data = c.data();
            data.addParticipant(UUID.randomUUID());
            data.configureReadyCheck(10, 100, 5, 5, 20);
            // This starts a countdown without any zone plan; the load below must drop the match,
            // its participant and any animation.
            data.startCountdown(0L, 100L);
            DimensionBordersData loaded = DimensionBordersData.load(data.save(new CompoundTag(), null), null);
            assertEquals(MatchState.IDLE, loaded.matchState());
            assertEquals(0, loaded.participantCount());
            assertFalse(loaded.isAnimating());
        }
    }
}
