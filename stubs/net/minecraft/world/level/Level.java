package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.border.WorldBorder;

import java.util.Random;

/** Stand-in (stubs/) for Minecraft's Level: a dimension with its game time and the vanilla border. */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.parse("minecraft:overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(ResourceLocation.parse("minecraft:the_nether"));

    /**
     * A java.util.Random here; Minecraft's Level exposes a RandomSource in this field.
     */
    public final Random random = new Random();
    private final ResourceKey<Level> dimension;
    private final WorldBorder worldBorder = new WorldBorder();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public abstract boolean isClientSide();

    public abstract long getGameTime();
}
