package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;

import java.nio.file.Path;
import java.util.List;

/**
 * Stand-in (stubs/) for Minecraft's ServerLevel: a flat world, stone from the bottom of the build
 * height up to y 63 and air above, with its saved data in the world folder.
 */
public class ServerLevel extends Level {
    public static final int GROUND_HEIGHT = 64;
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final int minBuildHeight;
    private final int maxBuildHeight;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minBuildHeight, int maxBuildHeight, Path dataFolder) {
        super(dimension);
        this.server = server;
        this.minBuildHeight = minBuildHeight;
        this.maxBuildHeight = maxBuildHeight;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    public int getMaxBuildHeight() {
        return maxBuildHeight;
    }

    /** The first free height above the ground. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // This returns 64 for every column and every heightmap type, whereas Minecraft reads that
        // type's heightmap from the loaded chunk.
        return GROUND_HEIGHT;
    }

    public BlockState getBlockState(BlockPos pos) {
        boolean ground = pos.y() >= minBuildHeight && pos.y() < GROUND_HEIGHT;
        return (ground ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public FluidState getFluidState(BlockPos pos) {
        // This is always empty here, whereas Minecraft returns the fluid in the block at that
        // position.
        return FluidState.EMPTY;
    }
}
