package net.minecraft.world.entity.player;

/** Stand-in (stubs/) for Minecraft's player Abilities. */
public class Abilities {
    /**
     * Minecraft's Abilities also holds build rights and speeds.
     */
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;

    @Override
    public String toString() {
        return "invulnerable=" + invulnerable + " mayfly=" + mayfly + " flying=" + flying;
    }
}
