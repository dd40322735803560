package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

/** Stand-in (stubs/) for Minecraft's Entity: position, rotation, motion, fall distance and NeoForge's persistent data. */
public abstract class Entity {
    public boolean hurtMarked;
    public boolean noPhysics;
    protected Level level;
    protected CompoundTag persistentData = new CompoundTag();
    protected float fallDistance;
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean noGravity;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Only stores the coordinates, unlike Minecraft's setPos, which also moves the bounding box
     * and updates the block and chunk position.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** On the ground when the block just under the feet is solid. */
    public boolean onGround() {
        // Worked out here from the block 0.001 below the feet, and false outside a ServerLevel,
        // while Minecraft returns a flag that movement and collision set.
        return level instanceof ServerLevel serverLevel
                && serverLevel.getBlockState(BlockPos.containing(x, y - 1.0E-3, z)).block().isSolid();
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }
}
