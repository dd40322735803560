package net.minecraft.world.effect;

/** Stand-in (stubs/) for Minecraft's MobEffects: the effects used. */
public final class MobEffects {
    public static final MobEffect DARKNESS = new MobEffect("darkness");
    public static final MobEffect NIGHT_VISION = new MobEffect("night_vision");

    private MobEffects() {
    }
}
