package net.minecraft.world.entity;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in (stubs/) for Minecraft's LivingEntity: health under the MAX_HEALTH attribute, and effects. */
public abstract class LivingEntity extends Entity {
    private final AttributeInstance maxHealth = new AttributeInstance(Attributes.MAX_HEALTH);
    protected final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = (float) Attributes.MAX_HEALTH.defaultValue();

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    /**
     * Gives null for every attribute but max health, while Minecraft gives any instance the
     * entity's attribute map holds.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attributes.MAX_HEALTH ? maxHealth : null;
    }

    public float getMaxHealth() {
        return (float) maxHealth.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Always replaces and returns true, unlike Minecraft, which merges with an existing
        // effect.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public boolean removeEffect(MobEffect effect) {
        return effects.remove(effect) != null;
    }
}
