package net.minecraft.world.entity.ai.attributes;

/** Stand-in (stubs/) for Minecraft's Attributes: max health, base 20. */
public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("generic.max_health", 20.0);

    private Attributes() {
    }
}
