package net.minecraft.network.chat;

/** Stand-in (stubs/) for Minecraft's ClickEvent: clicking the text runs a command. */
public class ClickEvent {
    private final String value;

    public ClickEvent(Action action, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public enum Action {
        RUN_COMMAND
    }
}
