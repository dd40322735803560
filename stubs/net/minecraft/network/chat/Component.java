package net.minecraft.network.chat;

/** Stand-in (stubs/) for Minecraft's chat Component: plain text with a style. */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, Style.EMPTY);
    }

    String getString();

    Style getStyle();
}
