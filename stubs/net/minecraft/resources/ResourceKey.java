package net.minecraft.resources;

/** Stand-in (stubs/) for Minecraft's ResourceKey: here only a dimension's id. */
public record ResourceKey<T>(ResourceLocation location) {
}
