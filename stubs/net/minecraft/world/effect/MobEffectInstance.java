package net.minecraft.world.effect;

/** Stand-in (stubs/) for Minecraft's MobEffectInstance: an effect with its remaining ticks (Integer.MAX_VALUE lasts for ever). */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect getEffect() {
        return effect;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        if (duration != Integer.MAX_VALUE) duration--;
        return duration > 0;
    }

    @Override
    public String toString() {
        return effect.name() + (amplifier > 0 ? " " + (amplifier + 1) : "")
                + (duration == Integer.MAX_VALUE ? "" : " (" + duration + " ticks)");
    }
}
