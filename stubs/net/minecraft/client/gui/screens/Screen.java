package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;

/** Stand-in (stubs/) for a client screen. */
public abstract class Screen {
    public abstract void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
