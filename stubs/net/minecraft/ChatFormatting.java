package net.minecraft;

/** Stand-in (stubs/) for Minecraft's ChatFormatting: the colours and the bold format used. */
public enum ChatFormatting {
    GOLD, GRAY, GREEN, BOLD;

    public boolean isColor() {
        return this != BOLD;
    }
}
