package net.minecraft.world.entity.ai.attributes;

/** Stand-in (stubs/) for Minecraft's Attribute: an id and its base value. */
public record Attribute(String id, double defaultValue) {
}
