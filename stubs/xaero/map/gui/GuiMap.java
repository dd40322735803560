package xaero.map.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Stand-in (stubs/) for Xaero's World Map screen: the camera, the zoom and the screen scale, which
 * the overlay reads by reflection; the map itself is a plain dark background.
 */
public class GuiMap extends Screen {
    private final double cameraX;
    private final double cameraZ;
    private final double scale;
    private final double screenScale;

    public GuiMap(double cameraX, double cameraZ, double scale, double screenScale) {
        this.cameraX = cameraX;
        this.cameraZ = cameraZ;
        this.scale = scale;
        this.screenScale = screenScale;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, graphics.image().getWidth(), graphics.image().getHeight(), 0xFF202020);
    }
}
