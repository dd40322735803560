package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.function.UnaryOperator;

/** Stand-in (stubs/) for Minecraft's MutableComponent: a literal text and its style. */
public final class MutableComponent implements Component {
    private final String text;
    private Style style;

    MutableComponent(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        this.style = change.apply(this.style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            this.style = format.isColor() ? this.style.withColor(format) : this.style.withBold(true);
        }
        return this;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public Style getStyle() {
        return style;
    }
}
