package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in (stubs/) for Minecraft's AttributeInstance: a base value and its modifiers by id. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public boolean removeModifier(ResourceLocation id) {
        return modifiers.remove(id) != null;
    }

    public double getValue() {
        double value = attribute.defaultValue();
        // Sums the amounts only, with no clamping; Minecraft also applies multiplying operations
        // and clamps to the attribute's range.
        for (AttributeModifier modifier : modifiers.values()) value += modifier.amount();
        return value;
    }
}
