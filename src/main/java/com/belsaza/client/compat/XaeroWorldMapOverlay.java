/*
 * Draws the current border as a solid outline and a differing target border as a dashed outline
 * over the map screen, each with a text label. World X/Z is projected to GUI-scaled screen
 * coordinates around the screen centre, using pixels per block equal to scale divided by
 * screenScale. Each outline is drawn twice: a 4-pixel translucent dark band first, then a 2-pixel
 * coloured band on top. Every segment is clipped to the window plus a thickness margin, so
 * off-screen edges cost nothing.
 */
package com.belsaza.client.compat;

import com.belsaza.client.BelsaZaClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class XaeroWorldMapOverlay {
    /**
     * ARGB colours; the 0xCC alpha leaves the outline partly transparent.
     */
    private static final int OUTLINE = 0xCC000000;
    private static final int CURRENT = 0xFF00D8FF;
    private static final int NEXT = 0xFFFF4B4B;

    private XaeroWorldMapOverlay() {
    }

    public static void render(GuiGraphics graphics, double cameraX, double cameraZ, double scale, double screenScale) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        BelsaZaClient.RectWorldBorder border = BelsaZaClient.getRectBorderFor(mc.level.dimension().location());
        // Skips a border whose stored level is not the current client level.
        if (border == null || !border.isBoundTo(mc.level)) return;

        double ppb = scale / screenScale;
        // Rejects NaN, infinite, zero or negative ratios, such as those from a zero screenScale.
        if (!Double.isFinite(ppb) || ppb <= 0.0) return;

        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        int centerX = width / 2;
        int centerY = height / 2;

        // World Z maps to screen Y.
        ScreenRect current = project(border.getMinX(), border.getMinZ(), border.getMaxX(), border.getMaxZ(),
                cameraX, cameraZ, centerX, centerY, ppb);
        drawSolidBorder(graphics, current, 4, OUTLINE, width, height);
        drawSolidBorder(graphics, current, 2, CURRENT, width, height);
        graphics.drawString(mc.font, "CURRENT", 8, 8, CURRENT, true);

        if (border.hasDistinctTarget()) {
            graphics.drawString(mc.font, "NEXT", 8, 20, NEXT, true);
            ScreenRect next = project(border.getTargetMinX(), border.getTargetMinZ(), border.getTargetMaxX(), border.getTargetMaxZ(),
                    cameraX, cameraZ, centerX, centerY, ppb);
            drawDashedBorder(graphics, next, 4, OUTLINE, 10, 6, width, height);
            drawDashedBorder(graphics, next, 2, NEXT, 10, 6, width, height);
        }
    }

    private static ScreenRect project(double minX, double minZ, double maxX, double maxZ,
            double cameraX, double cameraZ, int centerX, int centerY, double ppb) {
        int x1 = worldToScreen(minX, cameraX, centerX, ppb);
        int x2 = worldToScreen(maxX, cameraX, centerX, ppb);
        int y1 = worldToScreen(minZ, cameraZ, centerY, ppb);
        int y2 = worldToScreen(maxZ, cameraZ, centerY, ppb);
        // Min/max keeps x1 <= x2 and y1 <= y2 whatever the sign of the projection.
        return new ScreenRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
    }

    /**
     * Example: centre 200, camera 0, world 50 and ppb 2 give 300. Clamping to plus or minus a
     * million before the int cast keeps far-away edges representable and well off screen.
     */
    private static int worldToScreen(double world, double camera, int center, double ppb) {
        double value = center + (world - camera) * ppb;
        if (value > 1_000_000) return 1_000_000;
        if (value < -1_000_000) return -1_000_000;
        return (int) Math.round(value);
    }

    private static void drawSolidBorder(GuiGraphics gg, ScreenRect r, int thickness, int color, int width, int height) {
        // Degenerate rectangles with zero width or height are not drawn.
        if (r.x2 <= r.x1 || r.y2 <= r.y1) return;
        int t = Math.max(1, thickness);
        drawHorizontal(gg, r.x1, r.x2, r.y1, t, color, width, height);
        drawHorizontal(gg, r.x1, r.x2, r.y2, t, color, width, height);
        drawVertical(gg, r.y1, r.y2, r.x1, t, color, width, height);
        drawVertical(gg, r.y1, r.y2, r.x2, t, color, width, height);
    }

    private static void drawHorizontal(GuiGraphics gg, int x1, int x2, int y, int t, int color, int width, int height) {
        // An edge more than t pixels outside the window is skipped, and its span is clipped to
        // [-t, width + t].
        if (y < -t || y > height + t) return;
        int from = Math.max(-t, x1);
        int to = Math.min(width + t, x2);
        // The band covers y - t up to y, so it lies on the lower-coordinate side of the edge. That
        // is outside the rectangle on the top and left edges and inside it on the bottom and right
        // edges.
        if (to > from) gg.fill(from, y - t, to, y, color);
    }

    private static void drawVertical(GuiGraphics gg, int y1, int y2, int x, int t, int color, int width, int height) {
        if (x < -t || x > width + t) return;
        int from = Math.max(-t, y1);
        int to = Math.min(height + t, y2);
        if (to > from) gg.fill(x - t, from, x, to, color);
    }

    private static void drawDashedBorder(GuiGraphics gg, ScreenRect r, int thickness, int color, int dash, int gap,
            int width, int height) {
        if (r.x2 <= r.x1 || r.y2 <= r.y1) return;
        int t = Math.max(1, thickness);
        // A step of at least 2 guarantees that the dash loop advances.
        int step = Math.max(2, dash + gap);
        drawDashedHorizontal(gg, r.x1, r.x2, r.y1, t, color, dash, step, width, height);
        drawDashedHorizontal(gg, r.x1, r.x2, r.y2, t, color, dash, step, width, height);
        drawDashedVertical(gg, r.y1, r.y2, r.x1, t, color, dash, step, width, height);
        drawDashedVertical(gg, r.y1, r.y2, r.x2, t, color, dash, step, width, height);
    }

    private static void drawDashedHorizontal(GuiGraphics gg, int x1, int x2, int y, int t, int color,
            int dash, int step, int width, int height) {
        if (y < -t || y > height + t) return;
        int visibleFrom = Math.max(-t, x1);
        int visibleTo = Math.min(width + t, x2);
        if (visibleTo <= visibleFrom) return;
        // Dash phase stays anchored to x1, so dashes do not slide when the start is clipped; first
        // is the last period start at or before visibleFrom. Example: x1 -114, visibleFrom -4 and
        // step 16 give -114 + 6*16 = -18. That dash ends at -8, before -4, so the next line moves
        // first to -2.
        int first = x1 + Math.floorDiv(visibleFrom - x1, step) * step;
        if (first < visibleFrom - dash) first += step;
        for (int x = first; x < visibleTo; x += step) {
            int from = Math.max(visibleFrom, x);
            int to = Math.min(visibleTo, x + dash);
            if (to > from) gg.fill(from, y - t, to, y, color);
        }
    }

    private static void drawDashedVertical(GuiGraphics gg, int y1, int y2, int x, int t, int color,
            int dash, int step, int width, int height) {
        if (x < -t || x > width + t) return;
        int visibleFrom = Math.max(-t, y1);
        int visibleTo = Math.min(height + t, y2);
        if (visibleTo <= visibleFrom) return;
        // The same phase anchoring as the horizontal case, applied along Y from y1.
        int first = y1 + Math.floorDiv(visibleFrom - y1, step) * step;
        if (first < visibleFrom - dash) first += step;
        for (int y = first; y < visibleTo; y += step) {
            int from = Math.max(visibleFrom, y);
            int to = Math.min(visibleTo, y + dash);
            if (to > from) gg.fill(x - t, from, x, to, color);
        }
    }

    /**
     * Screen-space corners, normalised by project so that x1 <= x2 and y1 <= y2.
     */
    private record ScreenRect(int x1, int y1, int x2, int y2) {
    }
}
