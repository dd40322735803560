package net.minecraft.world.effect;

/** Stand-in (stubs/) for Minecraft's MobEffect: an effect kind, by name. */
public record MobEffect(String name) {
}
