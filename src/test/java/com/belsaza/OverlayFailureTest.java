/*
 * Checks that a map screen whose cameraX field holds text leaves the border overlay blank and
 * warns "integration disabled" only once. A console session sets a -100 to 100 border first.
 * Standard error is then captured while two changed maps and a plain GuiMap are rendered, and each
 * render must draw nothing.
 */
package com.belsaza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import xaero.map.gui.GuiMap;

class OverlayFailureTest {
    @TempDir
    Path world;

    /** A later map version whose camera field is no longer a number. */
    static class ChangedMap extends GuiMap {
        final String cameraX = "moved";

        ChangedMap() {
            super(0, 0, 1, 1);
        }
    }

    /**
     * Posts the post-render event for the screen onto a fresh transparent 480 by 270 canvas, then
     * counts every pixel that is no longer zero in colour or alpha.
     */
    private static int inkPixels(GuiMap screen) {
        GuiGraphics graphics = new GuiGraphics(480, 270);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0, 0.0F));
        int ink = 0;
        for (int x = 0; x < 480; x++) {
            for (int y = 0; y < 270; y++) if (graphics.image().getRGB(x, y) != 0) ink++;
        }
        return ink;
    }

    @Test
    void unreadableMapFieldsSwitchTheOverlayOffWithOneWarning() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try (Console c = new Console(world)) {
            c.run("join Alice", "/belsaza border -100 -100 100 100");
            System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
            assertEquals(0, inkPixels(new ChangedMap()));
            assertEquals(0, inkPixels(new ChangedMap()));
            assertEquals(0, inkPixels(new GuiMap(0, 0, 1, 1)));
        } finally {
            // Restoring in finally keeps a failed assertion from leaving System.err captured for
            // later tests.
            System.setErr(err);
        }
        // Splitting on the phrase gives one more piece than it has matches, so minus one is the
        // warning count, which must be exactly one; the whole log becomes the failure message.
        assertEquals(1, log.toString(StandardCharsets.UTF_8).split("integration disabled").length - 1, log.toString());
    }
}
