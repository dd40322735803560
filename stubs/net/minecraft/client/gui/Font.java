package net.minecraft.client.gui;

/** Stand-in (stubs/) for the client font: a small monospaced AWT font. */
public class Font {
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
}
