/*
 * Checks the client's copy of each dimension's rectangular border and the map image drawn from it.
 * BorderData payloads reach BelsaZaClient either through the console server or directly through
 * handle. That copy works out a running shrink from the client level's game time, and the
 * console's map command writes a PNG whose pixels the tests sample. With fields "0 0 1 1", the
 * sampled pixels put a world point at 240 + x and 135 + z, with edge lines drawn one pixel before
 * it.
 */
package com.belsaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsaza.client.BelsaZaClient;
import com.belsaza.data.DimensionBordersData;
import com.belsaza.network.BorderData;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientTest {
    /**
     * ARGB colours for an empty map pixel, the current zone outline and the shrink target outline.
     */
    private static final int BACKGROUND = 0xFF202020;
    private static final int CURRENT = 0xFF00D8FF;
    private static final int NEXT = 0xFFFF4B4B;

    @TempDir
    Path world;

    /**
     * Renders the map with the given fields into the temp world folder and reads the image back.
     */
    private BufferedImage map(Console c, String fields) throws Exception {
        Path file = world.resolve("map.png");
        c.run("map " + fields + " " + file);
        return ImageIO.read(file.toFile());
    }

    @Test
    void theClientKeepsOneMirrorPerDimensionBoundToItsLevel() throws Exception {
        try (Console c = new Console(world)) {
            c.run("join Alice", "/belsaza border -100 -100 100 100", "tp Alice 0 70 0 minecraft:the_nether",
                    "tp Alice 0 64 0 minecraft:overworld");
            BelsaZaClient.RectWorldBorder border = BelsaZaClient.getRectBorderFor(Level.OVERWORLD.location());
            assertTrue(border.isBoundTo(Minecraft.getInstance().level));
            assertEquals(100.0, border.getMaxX());
            // Pixel (200, 34) is one row above z = -100, which maps to 135 - 100 = 35, so it lies
            // on the current zone's top edge.
            assertEquals(CURRENT, map(c, "0 0 1 1").getRGB(200, 34));

            // After the border is cleared and Alice rejoins, there is no overworld copy and the
            // map is pure background.
            c.data().clearBorder(0L);
            c.run("leave Alice", "join Alice");
            assertNull(BelsaZaClient.getRectBorderFor(Level.OVERWORLD.location()));
            BufferedImage empty = map(c, "0 0 1 1");
            for (int x = 0; x < empty.getWidth(); x++) {
                for (int y = 0; y < empty.getHeight(); y++) assertEquals(BACKGROUND, empty.getRGB(x, y));
            }
        }
    }

    @Test
    void theCodecRoundTripsEveryField() {
        BorderData data = new BorderData(Level.NETHER.location(), true, -1.5, 2, -3, 4, -0.5, 1, -2, 3, 1234567890123L, 600L);
        FriendlyByteBuf bytes = new FriendlyByteBuf();
        BorderData.STREAM_CODEC.encode(bytes, data);
        assertEquals(data, BorderData.STREAM_CODEC.decode(bytes));
        // All twelve fields come back equal and no bytes are left over, so encode and decode share
        // one layout.
        assertEquals(0, bytes.readableBytes());
    }

    @Test
    void theMirrorInterpolatesAShrinkFromTheClientsGameTime() {
        long[] time = {900L};
        // The level's clock reads the array slot, which lets the test move the client's time.
        ClientLevel level = new ClientLevel(Level.OVERWORLD, () -> time[0]);
        // The payload shrinks the box from ±100 toward x -50..50 and z -20..20, starting at tick
        // 1000 and lasting 100 ticks.
        BelsaZaClient.handle(new BorderData(Level.OVERWORLD.location(), true, -100, 100, -100, 100, -50, 50, -20, 20, 1000L, 100L), level);
        BelsaZaClient.RectWorldBorder border = BelsaZaClient.getRectBorderFor(Level.OVERWORLD.location());
        // At tick 900 the shrink has not begun, so the starting box still stands.
        assertEquals(-100.0, border.getMinX());
        time[0] = 1050L;
        // Halfway, at tick 1050, minX is (-100 + -50) / 2 = -75 and maxZ is (100 + 20) / 2 = 60.
        assertEquals(-75.0, border.getMinX());
        assertEquals(60.0, border.getMaxZ());
        assertTrue(border.hasDistinctTarget());
        time[0] = 1200L;
        // Past the end, at tick 1200, the target box has been reached and no separate target
        // remains.
        assertEquals(-20.0, border.getMinZ());
        assertFalse(border.hasDistinctTarget());
    }

    @Test
    void theMapShowsTheCurrentZoneSolidAndTheShrinkTargetDashed() throws Exception {
        try (Console c = new Console(world)) {
            // Seeding the overworld's random makes the run repeatable.
            c.server.overworld().random.setSeed(7L);
            c.startMatch(0, "Alice");
            DimensionBordersData data = c.data();
            BufferedImage image = map(c, "0 0 1 1");
            assertEquals(CURRENT, image.getRGB(240, 135 + (int) Math.round(data.curMinZ(c.server.getGameTime())) - 1));
            int x1 = 240 + (int) Math.round(data.nextZonePhase().minX());
            int y1 = 135 + (int) Math.round(data.nextZonePhase().minZ());
            // The target outline is dashed. Along its top row, the pixels 2 and 18 past the corner
            // are red but pixel 12 is not, and its left column has the same gaps.
            assertEquals(NEXT, image.getRGB(x1 + 2, y1 - 1));
            assertEquals(NEXT, image.getRGB(x1 + 18, y1 - 1));
            assertTrue(image.getRGB(x1 + 12, y1 - 1) != NEXT);
            assertTrue(image.getRGB(x1 - 1, y1 + 3) == NEXT && image.getRGB(x1 - 1, y1 + 13) != NEXT);
            // Something is also drawn in two 24 × 9 areas near the top-left corner.
            assertTrue(hasInk(image, 8, 8) && hasInk(image, 8, 20));

            c.run("tick 50");
            double minZ = data.curMinZ(c.server.getGameTime());
            assertTrue(minZ > -95.0);
            image = map(c, "0 0 1 1");
            // After 50 ticks the shrink has moved minZ inward, and the solid outline has moved
            // with it.
            assertEquals(CURRENT, image.getRGB(240, 135 + (int) Math.round(minZ) - 1));
        }
    }

    @Test
    void theOverlayProjectsEdgesByCameraAndScale() throws Exception {
        try (Console c = new Console(world)) {
            c.run("join Alice", "/belsaza border -100 -100 100 100");
            BufferedImage image = map(c, "50 0 2 1");
            // With fields "50 0 2 1", the right edge x = 100 maps to 240 + (100 - 50) × 2 = 340.
            // The line therefore covers 339 and 338, with a blended pixel at 337 and background at
            // 340.
            assertEquals(CURRENT, image.getRGB(339, 135));
            assertEquals(CURRENT, image.getRGB(338, 135));
            assertTrue(image.getRGB(337, 135) != CURRENT && image.getRGB(337, 135) != BACKGROUND);
            assertEquals(BACKGROUND, image.getRGB(340, 135));
            // The left edge maps to 240 + (-150) × 2, off the image, so nothing else is drawn on
            // row 135 before x 336.
            for (int x = 0; x < 336; x++) assertEquals(BACKGROUND, image.getRGB(x, 135));
        }
    }

    /**
     * True when any pixel in the 24 × 9 area starting at (x0, y0) differs from the background.
     */
    private static boolean hasInk(BufferedImage image, int x0, int y0) {
        for (int x = x0; x < x0 + 24; x++) {
            for (int y = y0; y < y0 + 9; y++) if (image.getRGB(x, y) != BACKGROUND) return true;
        }
        return false;
    }
}
