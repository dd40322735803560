/*
 * Drives a console-run server through border enforcement: a soft push for players slightly outside
 * the box, a delayed rescue teleport for players far outside, and the half-open box and distance
 * maths behind both. Each test joins players, sets a 100 × 100 border and reads positions,
 * velocities, effects and health after a given number of ticks.
 */
package com.belsaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsaza.data.DimensionBordersData;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BorderTest {
    @TempDir
    Path world;

    @Test
    void playersJustOutsideArePushedBackHarderWithinTheSoftMargin() throws Exception {
        try (Console c = new Console(world)) {
            c.run("join Alice", "join Bob", "/belsaza border -50 -50 50 50", "tp Alice 52 64 0", "tp Bob 0 64 -55", "tick 1");
            // Alice is 2 blocks past maxX and Bob 5 blocks past minZ. After one tick the push is
            // -0.12 on x for Alice but only +0.08 on z for Bob.
            assertEquals(-0.12, c.player("Alice").getDeltaMovement().x, 1.0E-9);
            assertEquals(0.08, c.player("Bob").getDeltaMovement().z, 1.0E-9);
            // Sixty more ticks of pushing must carry both players back inside.
            c.run("tick 60");
            assertTrue(c.player("Alice").getX() < 50.0);
            assertTrue(c.player("Bob").getZ() >= -50.0);
        }
    }

    @Test
    void playersFarOutAreRescuedInsideTheCrossedEdgeWithoutFallDamage() throws Exception {
        try (Console c = new Console(world)) {
            c.run("join Alice", "/belsaza border -50 -50 50 50", "tp Alice 80 64 5", "tick 8");
            ServerPlayer alice = c.player("Alice");
            // At 30 blocks out, eight ticks give darkness but no teleport yet.
            assertTrue(alice.hasEffect(MobEffects.DARKNESS));
            assertEquals(80.0, alice.getX());
            c.run("tick 1");
            // The ninth tick moves her half a block inside maxX and keeps z. Her horizontal speed
            // is 0.25, and both its x and z parts point negative.
            assertEquals(49.5, alice.getX());
            assertEquals(5.0, alice.getZ());
            assertEquals(0.25, Math.hypot(alice.getDeltaMovement().x, alice.getDeltaMovement().z), 1.0E-9);
            assertTrue(alice.getDeltaMovement().x < 0 && alice.getDeltaMovement().z < 0);

            // A 20-block fall right after the rescue costs nothing. Ten ticks later the same fall
            // takes 17 health, the usual fall damage of distance minus 3.
            c.run("fall Alice 20");
            assertEquals(20.0F, alice.getHealth());
            c.run("tick 10", "fall Alice 20");
            assertEquals(3.0F, alice.getHealth());
        }
    }

    @Test
    void goingBackInsideCancelsThePendingRescue() throws Exception {
        try (Console c = new Console(world)) {
            c.run("join Alice", "/belsaza border -50 -50 50 50", "tp Alice 70 64 0", "tick 3", "tp Alice 0 64 0", "tick 10");
            // Going back inside during the wait means no teleport follows, even ten ticks on.
            assertEquals(0.0, c.player("Alice").getX());
            c.run("tp Alice 70 64 0", "tick 9");
            // A second trip outside is rescued after nine ticks, the same wait as the first.
            assertEquals(49.5, c.player("Alice").getX());
        }
    }

    @Test
    void theRescueFindsTheNearestSafeHeight() throws Exception {
        try (Console c = new Console(world)) {
            c.run("join Alice", "join Bob", "/belsaza border -50 -50 50 50", "tp Alice 80 30 0", "tp Bob -80 100 0", "tick 9");
            // Alice starts below the ground and Bob above it, and both end at y 64. Bob was beyond
            // minX, so he lands half a block inside it, at -49.5.
            assertEquals(64.0, c.player("Alice").getY());
            assertEquals(-49.5, c.player("Bob").getX());
            assertEquals(64.0, c.player("Bob").getY());
        }
    }

    @Test
    void theBoxIsHalfOpenAndCornersMeasureDiagonally() throws Exception {
        try (Console c = new Console(world)) {
            DimensionBordersData data = c.data();
            data.setBorder(0, 0, 10, 10);
            // The min edge counts as inside and the max edge as outside, on both axes.
            assertTrue(data.isInside(0.0, 0.0, 0L));
            assertFalse(data.isInside(10.0, 5.0, 0L));
            assertFalse(data.isInside(5.0, -0.001, 0L));
            assertEquals(0.0, data.distanceOutside(5.0, 5.0, 0L));
            assertEquals(2.0, data.distanceOutside(12.0, 5.0, 0L), 1.0E-9);
            assertEquals(3.0, data.distanceOutside(5.0, -3.0, 0L), 1.0E-9);
            // Past a corner the distance is diagonal: 3 past maxX and 4 past maxZ give hypot(3, 4)
            // = 5.
            assertEquals(5.0, data.distanceOutside(13.0, 14.0, 0L), 1.0E-9);
        }
    }
}
