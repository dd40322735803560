package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

/** Stand-in (stubs/) for Minecraft's AttributeModifier: an amount added to the base value, by id. */
public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        ADD_VALUE
    }
}
