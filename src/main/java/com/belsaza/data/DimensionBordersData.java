/*
 * Keeps one border rectangle and one Battle Royale match per level as Minecraft saved data, and
 * writes them to NBT and reads them back so a match can resume after a restart. The match moves
 * from IDLE through LOBBY, READY_CHECK and COUNTDOWN into DEVELOPMENT or HARDCORE, then to
 * FINISHED, and resetMatch returns it to IDLE. Call configureReadyCheck before generateZonePlan,
 * and generateZonePlan before beginMatch: configureReadyCheck clears the plan, and beginMatch
 * throws without one. In HARDCORE, tryStartNextZonePhase starts a timed shrink and updateAnimation
 * commits it, while the cur* methods give the interpolated bounds for any tick. Every mutator
 * calls setDirty so the storage knows to save again.
 */
package com.belsaza.data;

import com.belsaza.match.MatchState;
import com.belsaza.match.ParticipantState;
import com.belsaza.match.ZonePhase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-dimension persistent data: the border bounds plus the full Battle Royale
 * match state. The match state is persisted to disk so the match survives a
 * server restart.
 */
public final class DimensionBordersData extends SavedData {
    /**
     * Defaults give a 2000 by 2000 box centred on the origin; they are the initial bounds, and
     * load keeps them when the border keys are absent.
     */
    public static final double DEFAULT_MIN_X = -1_000.0D;
    public static final double DEFAULT_MAX_X = 1_000.0D;
    public static final double DEFAULT_MIN_Z = -1_000.0D;
    public static final double DEFAULT_MAX_Z = 1_000.0D;

    /**
     * Pairs the no-argument constructor for a level with no stored data with load for a level that
     * has a stored tag.
     */
    private static final Factory<DimensionBordersData> FACTORY = new Factory<>(
            DimensionBordersData::new,
            DimensionBordersData::load
    );

    // ---- Border state ----
    private boolean active = true;
    /**
     * Committed bounds. While an animation runs they keep the values from before it, and only
     * updateAnimation or freezeAnimation replaces them, so live positions must come from curMinX
     * and its siblings.
     */
    private double minX = DEFAULT_MIN_X;
    private double maxX = DEFAULT_MAX_X;
    private double minZ = DEFAULT_MIN_Z;
    private double maxZ = DEFAULT_MAX_Z;
    /**
     * Tunables; their setters enforce floors, but load takes stored values as they are.
     */
    private double hpLossPerDeath = 2.0D;
    private double damageBuffer = 5.0D;
    private double damagePerBlock = 0.2D;
    private double repulseStrength = 0.15D;
    private double softMargin = 2.50D;
    private double rescueThreshold = 12.0D;
    private double softStrength = 0.08D;
    private boolean animating = false;
    /**
     * Live bounds captured when an animation starts; they are the t = 0 end of the interpolation.
     */
    private double startMinX, startMaxX, startMinZ, startMaxZ;
    /**
     * Animation end bounds, always stored with min below or equal to max.
     */
    private double targetMinX, targetMaxX, targetMinZ, targetMaxZ;
    private long animStartTick = 0L;
    /**
     * Set to at least 1 by animateToBounds, so animT never divides by zero while animating.
     */
    private long animDurationTicks = 0L;

    // ---- Match state ----
    private MatchState matchState = MatchState.IDLE;
    /**
     * Insertion order is kept, so save writes participants in join order and load rebuilds the
     * same order.
     */
    private final LinkedHashMap<UUID, ParticipantState> participants = new LinkedHashMap<>();
    /**
     * Index 0 is the starting box; each later entry lies inside the one before it.
     */
    private final ArrayList<ZonePhase> zonePhases = new ArrayList<>();
    /**
     * Index of the last phase whose bounds were committed.
     */
    private int currentPhaseIndex = 0;
    /**
     * Phase currently being animated towards, or -1 when no zone shrink is in flight.
     */
    private int activePhaseIndex = -1;
    /**
     * Earliest tick at which tryStartNextZonePhase may start the next shrink.
     */
    private long nextPhaseTick = 0L;
    private long countdownEndTick = 0L;
    private long devEndTick = 0L;
    /**
     * Null until finishMatch records a winner.
     */
    private UUID winnerId;

    // configured match parameters (set when the ready-check opens)
    private long configuredDevTicks = 0L;
    /**
     * Half-sizes in blocks and durations in ticks (20 per second), written by configureReadyCheck.
     */
    private double configuredShrinkHalfX = 50.0D;
    private double configuredShrinkHalfZ = 50.0D;
    private long configuredShrinkTicks = 600L;
    private long configuredPauseTicks = 600L;
    private double configuredMinHalfX = 5.0D;
    private double configuredMinHalfZ = 5.0D;

    /**
     * Returns the level's single instance under the "belsaza" key, loading it from disk or
     * creating it on first access.
     */
    public static DimensionBordersData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, "belsaza");
    }

    /**
     * Keys that are missing fall back to the field defaults. Animation fields are read only when
     * Animating is true, and a tag with no MatchState key is treated as having no match at all.
     */
    public static DimensionBordersData load(CompoundTag tag, HolderLookup.Provider provider) {
        DimensionBordersData data = new DimensionBordersData();

        // Border keys are copied only when present, so absent ones keep the DEFAULT_* values set
        // by the constructor.
        if (tag.contains("Active")) data.active = tag.getBoolean("Active");
        if (tag.contains("MinX")) data.minX = tag.getDouble("MinX");
        if (tag.contains("MaxX")) data.maxX = tag.getDouble("MaxX");
        if (tag.contains("MinZ")) data.minZ = tag.getDouble("MinZ");
        if (tag.contains("MaxZ")) data.maxZ = tag.getDouble("MaxZ");

        data.hpLossPerDeath = tag.contains("HpLossPerDeath") ? tag.getDouble("HpLossPerDeath") : 2.0D;
        data.damageBuffer = tag.contains("DamageBuffer") ? tag.getDouble("DamageBuffer") : 5.0D;
        data.damagePerBlock = tag.contains("DamagePerBlock") ? tag.getDouble("DamagePerBlock") : 0.2D;
        data.repulseStrength = tag.contains("RepulseStrength") ? tag.getDouble("RepulseStrength") : 0.15D;
        data.softMargin = tag.contains("SoftMargin") ? tag.getDouble("SoftMargin") : 2.50D;
        data.rescueThreshold = tag.contains("RescueThreshold") ? tag.getDouble("RescueThreshold") : 12.0D;
        data.softStrength = tag.contains("SoftStrength") ? tag.getDouble("SoftStrength") : 0.08D;

        // NBT getters return false, 0 or "" for missing keys, which this and the plain reads below
        // rely on.
        data.animating = tag.getBoolean("Animating");
        if (data.animating) {
            data.startMinX = tag.getDouble("StartMinX");
            data.startMaxX = tag.getDouble("StartMaxX");
            data.startMinZ = tag.getDouble("StartMinZ");
            data.startMaxZ = tag.getDouble("StartMaxZ");
            data.targetMinX = tag.getDouble("TargetMinX");
            data.targetMaxX = tag.getDouble("TargetMaxX");
            data.targetMinZ = tag.getDouble("TargetMinZ");
            data.targetMaxZ = tag.getDouble("TargetMaxZ");
            data.animStartTick = tag.getLong("AnimStartTick");
            data.animDurationTicks = tag.getLong("AnimDurationTicks");
        }

        // An unknown enum name falls back to IDLE instead of failing the whole load.
        if (tag.contains("MatchState")) {
            try {
                data.matchState = MatchState.valueOf(tag.getString("MatchState"));
            } catch (IllegalArgumentException ignored) {
                data.matchState = MatchState.IDLE;
            }
        } else {
            data.matchState = MatchState.IDLE;
            // Without a match state, a stored animation is dropped, so no shrink resumes after a
            // restart.
            data.animating = false;
        }
        // Negative stored indices are raised to 0.
        data.currentPhaseIndex = Math.max(0, tag.getInt("CurrentPhaseIndex"));
        // The explicit -1 default matters: getInt would give 0, which would wrongly mark phase 0
        // as being animated.
        data.activePhaseIndex = tag.contains("ActivePhaseIndex") ? tag.getInt("ActivePhaseIndex") : -1;
        data.nextPhaseTick = tag.getLong("NextPhaseTick");
        data.countdownEndTick = tag.getLong("CountdownEndTick");
        data.devEndTick = tag.getLong("DevEndTick");
        data.configuredDevTicks = tag.getLong("ConfiguredDevTicks");
        data.configuredShrinkHalfX = tag.contains("ConfiguredShrinkHalfX") ? tag.getDouble("ConfiguredShrinkHalfX") : 50.0D;
        data.configuredShrinkHalfZ = tag.contains("ConfiguredShrinkHalfZ") ? tag.getDouble("ConfiguredShrinkHalfZ") : 50.0D;
        data.configuredShrinkTicks = tag.contains("ConfiguredShrinkTicks") ? tag.getLong("ConfiguredShrinkTicks") : 600L;
        data.configuredPauseTicks = tag.contains("ConfiguredPauseTicks") ? tag.getLong("ConfiguredPauseTicks") : 600L;
        data.configuredMinHalfX = tag.contains("ConfiguredMinHalfX") ? tag.getDouble("ConfiguredMinHalfX") : 5.0D;
        data.configuredMinHalfZ = tag.contains("ConfiguredMinHalfZ") ? tag.getDouble("ConfiguredMinHalfZ") : 5.0D;
        // An empty string stands for no winner, and a malformed one also leaves winnerId null.
        String winner = tag.getString("WinnerId");
        if (!winner.isEmpty()) {
            try {
                data.winnerId = UUID.fromString(winner);
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Entries with an unparsable id or state are skipped one by one. A repeated id overwrites
        // the earlier entry, so the last one wins.
        ListTag participantList = tag.getList("Participants", Tag.TAG_COMPOUND);
        for (int i = 0; i < participantList.size(); i++) {
            CompoundTag p = participantList.getCompound(i);
            try {
                UUID id = UUID.fromString(p.getString("Id"));
                ParticipantState state = ParticipantState.valueOf(p.getString("State"));
                data.participants.put(id, state);
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Each phase compound is decoded by ZonePhase.load, in stored order, so phase indices line
        // up with list positions.
        ListTag phases = tag.getList("ZonePhases", Tag.TAG_COMPOUND);
        for (int i = 0; i < phases.size(); i++) {
            data.zonePhases.add(ZonePhase.load(phases.getCompound(i)));
        }

        // Guard: a running match without a zone plan cannot resume -- fall back to idle.
        if (data.zonePhases.isEmpty() && data.matchState.isRunning()) {
            // Clearing the participants and indices together avoids leaving phase pointers that
            // refer to a plan that is not there.
            data.matchState = MatchState.IDLE;
            data.participants.clear();
            data.currentPhaseIndex = 0;
            data.activePhaseIndex = -1;
            data.animating = false;
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putBoolean("Active", this.active);
        tag.putDouble("MinX", this.minX);
        tag.putDouble("MaxX", this.maxX);
        tag.putDouble("MinZ", this.minZ);
        tag.putDouble("MaxZ", this.maxZ);
        tag.putDouble("HpLossPerDeath", this.hpLossPerDeath);
        tag.putDouble("DamageBuffer", this.damageBuffer);
        tag.putDouble("DamagePerBlock", this.damagePerBlock);
        tag.putDouble("RepulseStrength", this.repulseStrength);
        tag.putDouble("SoftMargin", this.softMargin);
        tag.putDouble("RescueThreshold", this.rescueThreshold);
        tag.putDouble("SoftStrength", this.softStrength);

        tag.putBoolean("Animating", this.animating);
        if (this.animating) {
            tag.putDouble("StartMinX", this.startMinX);
            tag.putDouble("StartMaxX", this.startMaxX);
            tag.putDouble("StartMinZ", this.startMinZ);
            tag.putDouble("StartMaxZ", this.startMaxZ);
            tag.putDouble("TargetMinX", this.targetMinX);
            tag.putDouble("TargetMaxX", this.targetMaxX);
            tag.putDouble("TargetMinZ", this.targetMinZ);
            tag.putDouble("TargetMaxZ", this.targetMaxZ);
            tag.putLong("AnimStartTick", this.animStartTick);
            tag.putLong("AnimDurationTicks", this.animDurationTicks);
        }

        // Stored by enum name, so load's valueOf round-trips it.
        tag.putString("MatchState", this.matchState.name());
        tag.putInt("CurrentPhaseIndex", this.currentPhaseIndex);
        tag.putInt("ActivePhaseIndex", this.activePhaseIndex);
        tag.putLong("NextPhaseTick", this.nextPhaseTick);
        tag.putLong("CountdownEndTick", this.countdownEndTick);
        tag.putLong("DevEndTick", this.devEndTick);
        // A null winner is written as an empty string, which load turns back into null.
        tag.putString("WinnerId", this.winnerId == null ? "" : this.winnerId.toString());
        tag.putLong("ConfiguredDevTicks", this.configuredDevTicks);
        tag.putDouble("ConfiguredShrinkHalfX", this.configuredShrinkHalfX);
        tag.putDouble("ConfiguredShrinkHalfZ", this.configuredShrinkHalfZ);
        tag.putLong("ConfiguredShrinkTicks", this.configuredShrinkTicks);
        tag.putLong("ConfiguredPauseTicks", this.configuredPauseTicks);
        tag.putDouble("ConfiguredMinHalfX", this.configuredMinHalfX);
        tag.putDouble("ConfiguredMinHalfZ", this.configuredMinHalfZ);

        // Each participant becomes a compound with its id and state name.
        ListTag participantList = new ListTag();
        for (Map.Entry<UUID, ParticipantState> entry : this.participants.entrySet()) {
            CompoundTag p = new CompoundTag();
            p.putString("Id", entry.getKey().toString());
            p.putString("State", entry.getValue().name());
            participantList.add(p);
        }
        tag.put("Participants", participantList);

        ListTag phases = new ListTag();
        for (ZonePhase phase : this.zonePhases) {
            phases.add(phase.save());
        }
        tag.put("ZonePhases", phases);
        return tag;
    }

    // ==== Border API ====

    public boolean isActive() {
        // Also requires a positive width and depth of the committed bounds; for example,
        // setBorder(5, 0, 5, 10) gives minX = maxX = 5 and so reads as inactive.
        return this.active && this.maxX > this.minX && this.maxZ > this.minZ;
    }

    public boolean isAnimating() {
        return this.animating;
    }

    /**
     * These return committed bounds, not the interpolated ones; use curMinX(now) and the like for
     * the live edge.
     */
    public double minX() { return this.minX; }
    public double maxX() { return this.maxX; }
    public double minZ() { return this.minZ; }
    public double maxZ() { return this.maxZ; }
    public double hpLossPerDeath() { return this.hpLossPerDeath; }
    public double damageBuffer() { return this.damageBuffer; }
    public double damagePerBlock() { return this.damagePerBlock; }
    public double softMargin() { return this.softMargin; }
    public double rescueThreshold() { return this.rescueThreshold; }
    public double softStrength() { return this.softStrength; }
    public long animStartTick() { return this.animStartTick; }
    public long animDurationTicks() { return this.animDurationTicks; }
    public double startMinX() { return this.startMinX; }
    public double startMaxX() { return this.startMaxX; }
    public double startMinZ() { return this.startMinZ; }
    public double startMaxZ() { return this.startMaxZ; }
    public double targetMinX() { return this.targetMinX; }
    public double targetMaxX() { return this.targetMaxX; }
    public double targetMinZ() { return this.targetMinZ; }
    public double targetMaxZ() { return this.targetMaxZ; }

    public void setHpLossPerDeath(double loss) {
        // Negative input is raised to 0.
        this.hpLossPerDeath = Math.max(0.0D, loss);
        this.setDirty();
    }

    public void setSoftMargin(double value) {
        // Floors: 0.5 here, 1.0 for the rescue threshold and 0.01 for the soft strength.
        this.softMargin = Math.max(0.5D, value);
        this.setDirty();
    }

    public void setRescueThreshold(double value) {
        this.rescueThreshold = Math.max(1.0D, value);
        this.setDirty();
    }

    public void setSoftStrength(double value) {
        this.softStrength = Math.max(0.01D, value);
        this.setDirty();
    }

    public void setVanillaDamage(double buffer, double perBlock) {
        // Both values are clamped separately at 0.
        this.damageBuffer = Math.max(0.0D, buffer);
        this.damagePerBlock = Math.max(0.0D, perBlock);
        this.setDirty();
    }

    public void setRepulseStrength(double strength) {
        this.repulseStrength = Math.max(0.0D, strength);
        this.setDirty();
    }

    // ==== Match API ====

    public MatchState matchState() {
        return this.matchState;
    }

    public boolean isMatchRunning() {
        // Covers exactly these three states; LOBBY, READY_CHECK, FINISHED and IDLE count as not
        // running.
        return this.matchState == MatchState.COUNTDOWN
                || this.matchState == MatchState.DEVELOPMENT
                || this.matchState == MatchState.HARDCORE;
    }

    /** True during the development phase until its end tick is reached. */
    public boolean isDevelopmentPhase(long now) {
        // Turns false once now reaches devEndTick, even if enterHardcore has not yet switched the
        // state.
        return this.matchState == MatchState.DEVELOPMENT && now < this.devEndTick;
    }

    /** True once the grace period is over. */
    public boolean isHardcorePhase(long now) {
        // The now argument is not used; only the state decides.
        return this.matchState == MatchState.HARDCORE;
    }

    /** True during the development and hardcore phases. */
    public boolean isDevEnabled() {
        return this.matchState == MatchState.DEVELOPMENT
                || this.matchState == MatchState.HARDCORE;
    }

    /**
     * True in Hardcore while the zone is shrinking or further zone phases remain.
     */
    public boolean isBREnabled() {
        // For example, after updateAnimation commits the last phase, animating is false and no
        // next phase exists, so this returns false even though the state stays HARDCORE.
        return this.matchState == MatchState.HARDCORE
                && (this.animating || this.hasNextZonePhase());
    }

    /** Alias for {@link #isBREnabled()}. */
    public boolean brEnabled() {
        return this.isBREnabled();
    }

    public long devEndTick() { return this.devEndTick; }
    public long countdownEndTick() { return this.countdownEndTick; }
    public long nextPhaseTick() { return this.nextPhaseTick; }
    /**
     * Returns the same value as nextPhaseTick().
     */
    public long brNextPhaseTick() { return this.nextPhaseTick; }
    public UUID winnerId() { return this.winnerId; }
    /**
     * Read-only view over the live map, so later changes show through it.
     */
    public Map<UUID, ParticipantState> participants() { return Collections.unmodifiableMap(this.participants); }
    public boolean isParticipant(UUID id) { return this.participants.containsKey(id); }
    /**
     * Null for anyone who is not a participant.
     */
    public ParticipantState participantState(UUID id) { return this.participants.get(id); }
    public int participantCount() { return this.participants.size(); }
    public long aliveCount() {
        // Counts ALIVE entries only, so it is 0 before beginMatch.
        return this.participants.values().stream().filter(s -> s == ParticipantState.ALIVE).count();
    }

    /** Player joins the lobby, if the match state accepts participants. */
    public boolean addParticipant(UUID id) {
        // Returns false without changes if the state refuses joins or the id is already present.
        if (!this.matchState.acceptsParticipants()) {
            return false;
        }
        if (this.participants.containsKey(id)) {
            return false;
        }
        this.participants.put(id, ParticipantState.WAITING);
        // The first join moves an idle match into the lobby.
        if (this.matchState == MatchState.IDLE) {
            this.matchState = MatchState.LOBBY;
        }
        this.setDirty();
        return true;
    }

    /**
     * Uses the same acceptsParticipants gate as addParticipant, and returns false if the id was
     * not present.
     */
    public boolean removeParticipant(UUID id) {
        if (!this.matchState.acceptsParticipants()) {
            return false;
        }
        if (this.participants.remove(id) == null) {
            return false;
        }
        // Only an empty LOBBY falls back to IDLE; other states that accept participants stay as
        // they are.
        if (this.participants.isEmpty() && this.matchState == MatchState.LOBBY) {
            this.matchState = MatchState.IDLE;
        }
        this.setDirty();
        return true;
    }

    /**
     * Player marks ready. Only valid while the READY_CHECK is open.
     */
    public boolean setReady(UUID id, boolean ready) {
        if (this.matchState != MatchState.READY_CHECK) {
            return false;
        }
        if (!this.participants.containsKey(id)) {
            return false;
        }
        // Unreadying writes WAITING, the same state configureReadyCheck gives everyone.
        this.participants.put(id, ready ? ParticipantState.READY : ParticipantState.WAITING);
        this.setDirty();
        return true;
    }

    /**
     * Revokes a ready participant's ready mark. Any running countdown is
     * cancelled back to the ready-check.
     */
    public void markWaiting(UUID id) {
        // Does nothing, and reports nothing, unless the participant is READY and the match is in
        // READY_CHECK or COUNTDOWN.
        ParticipantState state = this.participants.get(id);
        if (state == ParticipantState.READY
                && (this.matchState == MatchState.READY_CHECK
                || this.matchState == MatchState.COUNTDOWN)) {
            this.participants.put(id, ParticipantState.WAITING);
            if (this.matchState == MatchState.COUNTDOWN) {
                // Cancel the running countdown but stay in the ready-check.
                this.matchState = MatchState.READY_CHECK;
                this.countdownEndTick = 0L;
            }
            this.setDirty();
        }
    }

    /**
     * Remember the match parameters and open the ready-check. Their application
     * to the shrink plan happens in generateZonePlan.
     */
    public void configureReadyCheck(long devSeconds, int shrinkDistance, int shrinkTimeSec,
                                    int pauseTimeSec, int minSize) {
        // Seconds become ticks at 20 per second; 60 s gives 1200 ticks. Negative input gives 0,
        // which makes beginMatch skip DEVELOPMENT.
        this.configuredDevTicks = Math.max(0L, devSeconds) * 20L;
        // The shrink distance is a full width, so it is halved per side: 100 becomes a half-size
        // cut of 50, with a floor of 0.5.
        double half = Math.max(0.5D, shrinkDistance * 0.5D);
        this.configuredShrinkHalfX = half;
        this.configuredShrinkHalfZ = half;
        // At least 1 s, so 20 ticks.
        this.configuredShrinkTicks = Math.max(1L, shrinkTimeSec) * 20L;
        // A negative pause becomes 0, so later phases start right after the previous one
        // completes.
        this.configuredPauseTicks = Math.max(0L, pauseTimeSec) * 20L;
        // The minimum size is also halved, with a floor of 5: minSize 4 gives a half of 5, so the
        // zone never ends narrower than 10 blocks through this path.
        double minHalf = Math.max(5.0D, minSize * 0.5D);
        this.configuredMinHalfX = minHalf;
        this.configuredMinHalfZ = minHalf;
        // A new match begins: discard any previous zone plan and winner.
        this.zonePhases.clear();
        this.currentPhaseIndex = 0;
        this.activePhaseIndex = -1;
        this.nextPhaseTick = 0L;
        this.countdownEndTick = 0L;
        this.winnerId = null;
        this.animating = false;
        // Participant state is not checked; a configure call from any state reopens the
        // ready-check.
        this.matchState = MatchState.READY_CHECK;
        // Everyone has to ready up again for a (new) match.
        this.participants.replaceAll((id, state) -> ParticipantState.WAITING);
        this.setDirty();
    }

    /** Open the countdown before the game start. */
    public void startCountdown(long now, long countdownTicks) {
        // Only a READY_CHECK can start a countdown, and whether participants are ready is not
        // checked here.
        if (this.matchState != MatchState.READY_CHECK) {
            return;
        }
        this.matchState = MatchState.COUNTDOWN;
        // At least 1 tick, so countdownEndTick is always after now.
        this.countdownEndTick = now + Math.max(1L, countdownTicks);
        this.setDirty();
    }

    /** Abort a running countdown: back to the ready-check, nothing started yet. */
    public void cancelCountdown() {
        // Only an active countdown can be cancelled; other states are left untouched.
        if (this.matchState != MatchState.COUNTDOWN) {
            return;
        }
        this.matchState = MatchState.READY_CHECK;
        this.countdownEndTick = 0L;
        this.setDirty();
    }

    /**
     * Builds the plan from the committed bounds and the configured values, using the level's
     * random source, so two calls give different plans. It must run after configureReadyCheck,
     * which clears the plan.
     */
    public void generateZonePlan(ServerLevel level) {
        this.zonePhases.clear();
        // Phase 0 is the current box itself, with no pause and no shrink time.
        this.zonePhases.add(new ZonePhase(0, this.minX, this.maxX, this.minZ, this.maxZ, 0L, 0L));

        double currentMinX = this.minX;
        double currentMaxX = this.maxX;
        double currentMinZ = this.minZ;
        double currentMaxZ = this.maxZ;

        // Builds the whole shrink plan up front, with at most 256 shrink phases after phase 0.
        // Each step cuts the half-size by the configured amount, floored at the minimum half-size;
        // an axis already below that floor keeps its size. The new centre is drawn at random
        // inside the range that keeps the new box within the current one. With the default
        // 2000-wide box, a cut of 50 and a floor of 5, the halves go 950, 900, ... 50, then 5.
        // That gives 20 shrink phases after phase 0.
        for (int index = 1; index <= 256; index++) {
            double currentHalfX = (currentMaxX - currentMinX) * 0.5D;
            double currentHalfZ = (currentMaxZ - currentMinZ) * 0.5D;
            // Example: a half of 30 with a cut of 50 and a floor of 5 gives max(-20, 5) = 5, then
            // min(30, 5) = 5. A half of 3, already below the floor, gives min(3, 5) = 3, so it is
            // kept.
            double nextHalfX = Math.min(currentHalfX, Math.max(currentHalfX - this.configuredShrinkHalfX, this.configuredMinHalfX));
            double nextHalfZ = Math.min(currentHalfZ, Math.max(currentHalfZ - this.configuredShrinkHalfZ, this.configuredMinHalfZ));

            // Neither axis can shrink any further: the plan is complete.
            if (nextHalfX >= currentHalfX - 1.0E-8D && nextHalfZ >= currentHalfZ - 1.0E-8D) {
                break;
            }

            // Valid centres keep the new box inside the current one; with a current box from -1000
            // to 1000 and a next half of 950, the centre X lies in [-50, 50].
            double minCenterX = currentMinX + nextHalfX;
            double maxCenterX = currentMaxX - nextHalfX;
            double minCenterZ = currentMinZ + nextHalfZ;
            double maxCenterZ = currentMaxZ - nextHalfZ;
            double currentCenterX = (currentMinX + currentMaxX) * 0.5D;
            double currentCenterZ = (currentMinZ + currentMaxZ) * 0.5D;

            // Mth.lerp takes the fraction first, so a random value in [0, 1) picks a point in the
            // range.
            double centerX = maxCenterX >= minCenterX
                    ? Mth.lerp(level.random.nextDouble(), minCenterX, maxCenterX)
                    : currentCenterX;
            double centerZ = maxCenterZ >= minCenterZ
                    ? Mth.lerp(level.random.nextDouble(), minCenterZ, maxCenterZ)
                    : currentCenterZ;

            // The first shrink phase starts without a pause.
            long pause = index == 1 ? 0L : this.configuredPauseTicks;
            // The phase index matches its position in zonePhases, which hasNextZonePhase and
            // nextZonePhase rely on.
            ZonePhase phase = new ZonePhase(
                    index,
                    centerX - nextHalfX,
                    centerX + nextHalfX,
                    centerZ - nextHalfZ,
                    centerZ + nextHalfZ,
                    pause,
                    this.configuredShrinkTicks
            );
            this.zonePhases.add(phase);
            // The next step shrinks from this box, which keeps each phase nested inside the
            // previous one.
            currentMinX = phase.minX();
            currentMaxX = phase.maxX();
            currentMinZ = phase.minZ();
            currentMaxZ = phase.maxZ();
        }

        // Points back at phase 0 with nothing in flight, ready for beginMatch.
        this.currentPhaseIndex = 0;
        this.activePhaseIndex = -1;
        this.setDirty();
    }

    public List<ZonePhase> zonePhases() {
        return Collections.unmodifiableList(this.zonePhases);
    }

    public int currentPhaseIndex() {
        return this.currentPhaseIndex;
    }

    /**
     * An empty plan yields a fresh phase 0 built from the committed bounds, not stored in the
     * list; otherwise the index is clamped into range.
     */
    public ZonePhase currentZonePhase() {
        if (this.zonePhases.isEmpty()) {
            return new ZonePhase(0, this.minX, this.maxX, this.minZ, this.maxZ, 0L, 0L);
        }
        int i = Mth.clamp(this.currentPhaseIndex, 0, this.zonePhases.size() - 1);
        return this.zonePhases.get(i);
    }

    public boolean hasNextZonePhase() {
        // Uses currentPhaseIndex, so it is false once the last phase has been committed.
        return this.currentPhaseIndex + 1 < this.zonePhases.size();
    }

    public ZonePhase nextZonePhase() {
        if (!this.hasNextZonePhase()) {
            return null;
        }
        return this.zonePhases.get(this.currentPhaseIndex + 1);
    }

    /** Start the match: everyone alive, zone plan must exist already. */
    public void beginMatch(long now) {
        // Every participant becomes ALIVE here, whether they were READY or WAITING.
        if (this.zonePhases.isEmpty()) {
            throw new IllegalStateException("Zone plan must be generated before beginMatch");
        }
        this.participants.replaceAll((id, state) -> ParticipantState.ALIVE);
        this.winnerId = null;
        this.countdownEndTick = 0L;
        this.currentPhaseIndex = 0;
        this.activePhaseIndex = -1;
        this.animating = false;
        // Example: now = 1000 and 1200 configured ticks give DEVELOPMENT until 2200, with the
        // first shrink due then. With 0 ticks the match goes straight to HARDCORE and the first
        // shrink is due at once.
        if (this.configuredDevTicks > 0L) {
            this.matchState = MatchState.DEVELOPMENT;
            this.devEndTick = now + this.configuredDevTicks;
            this.nextPhaseTick = this.devEndTick;
        } else {
            this.matchState = MatchState.HARDCORE;
            this.devEndTick = now;
            this.nextPhaseTick = now;
        }
        this.setDirty();
    }

    /** Grace period ran out: switch from development to Hardcore. */
    public void enterHardcore(long now) {
        // Any other state is ignored, so repeated calls are harmless.
        if (this.matchState != MatchState.DEVELOPMENT) {
            return;
        }
        this.matchState = MatchState.HARDCORE;
        // Makes the first shrink due at once; phase 1 is planned with no pause.
        this.nextPhaseTick = now;
        this.setDirty();
    }

    /**
     * Death during Hardcore: marks the participant eliminated.
     * @return {@code true} only on the transition from ALIVE to ELIMINATED
     */
    public boolean eliminateParticipant(UUID id) {
        // Deaths outside HARDCORE, or of anyone not ALIVE, change nothing, so a second death
        // returns false.
        if (this.matchState != MatchState.HARDCORE) {
            return false;
        }
        if (this.participants.get(id) != ParticipantState.ALIVE) {
            return false;
        }
        this.participants.put(id, ParticipantState.ELIMINATED);
        this.setDirty();
        return true;
    }

    /** Match end. State stays readable until the next match starts. */
    public void finishMatch(UUID winner, long now) {
        // Resolve any running animation into plain bounds.
        this.freezeAnimation(now);
        // Participants, zone plan and current phase index are kept for reading until resetMatch or
        // configureReadyCheck clears them.
        this.matchState = MatchState.FINISHED;
        this.winnerId = winner;
        this.nextPhaseTick = 0L;
        this.activePhaseIndex = -1;
        this.setDirty();
    }

    /**
     * Full match reset. The border bounds themselves are kept.
     */
    public void resetMatch(long now) {
        // Freezing first turns the live position at now into committed bounds; a reset halfway
        // through a shrink leaves the border halfway. The configured match parameters are not
        // cleared.
        this.freezeAnimation(now);
        this.matchState = MatchState.IDLE;
        this.participants.clear();
        this.zonePhases.clear();
        this.currentPhaseIndex = 0;
        this.activePhaseIndex = -1;
        this.nextPhaseTick = 0L;
        this.countdownEndTick = 0L;
        this.devEndTick = 0L;
        this.winnerId = null;
        this.setDirty();
    }

    // ==== Border lifecycle (folded into the match lifecycle) ====

    /**
     * Place the border. Any running match and any running animation are reset
     * first, so no animation state of the previous border can survive and pull
     * the new bounds back towards old targets.
     */
    public void setBorder(double x1, double z1, double x2, double z2, long now) {
        // The reset must come first: its freeze writes the interpolated bounds, and done
        // afterwards it would overwrite the new ones.
        this.resetMatch(now);
        this.minX = Math.min(x1, x2);
        this.maxX = Math.max(x1, x2);
        this.minZ = Math.min(z1, z2);
        this.maxZ = Math.max(z1, z2);
        // resetMatch does not touch active, so the border is switched on again explicitly here.
        this.active = true;
        this.setDirty();
    }

    /** Place the border, resetting the match at tick 0. */
    public void setBorder(double x1, double z1, double x2, double z2) {
        // Tick 0 only affects the freeze inside the reset, whose bounds are overwritten right
        // after, so the final bounds are exactly the given corners.
        this.setBorder(x1, z1, x2, z2, 0L);
    }

    /** Full stop. The bounds are kept, no match is running afterwards. */
    public void stopMatch(long now) {
        // Same as resetMatch; the committed or frozen bounds stay in place.
        this.resetMatch(now);
    }

    /** Reset the match and deactivate the border. */
    public void clearBorder(long now) {
        this.resetMatch(now);
        // The bounds are kept, but isActive now reports false until setBorder is called again.
        this.active = false;
        this.setDirty();
    }

    // ==== Rhythm & animation ====

    /** Start the animation towards the next zone phase once it is due. */
    public boolean tryStartNextZonePhase(long now) {
        // Blocks a start outside HARDCORE, during a running shrink, or before the scheduled tick.
        if (this.matchState != MatchState.HARDCORE
                || this.animating
                || now < this.nextPhaseTick) {
            return false;
        }
        ZonePhase next = this.nextZonePhase();
        if (next == null) {
            return false;
        }
        // Recorded before animating so updateAnimation knows which phase to commit when the shrink
        // ends.
        this.activePhaseIndex = this.currentPhaseIndex + 1;
        this.animateToBounds(next.minX(), next.maxX(), next.minZ(), next.maxZ(), now, next.shrinkTicks());
        // Cleared while the shrink runs; updateAnimation schedules the next one.
        this.nextPhaseTick = 0L;
        this.setDirty();
        return true;
    }

    /** Complete the border animation once its duration has elapsed. */
    public boolean updateAnimation(long now) {
        // Example: a start at 1000 with a duration of 600 completes on the first call with now at
        // or after 1600.
        if (!this.animating || now - this.animStartTick < this.animDurationTicks) {
            return false;
        }
        // Snaps to the exact targets, so rounding from interpolation never builds up.
        this.minX = this.targetMinX;
        this.maxX = this.targetMaxX;
        this.minZ = this.targetMinZ;
        this.maxZ = this.targetMaxZ;
        this.animating = false;
        // Only an animation tied to a zone phase advances the plan; the bounds check ignores an
        // index that points outside the list.
        if (this.activePhaseIndex >= 0 && this.activePhaseIndex < this.zonePhases.size()) {
            this.currentPhaseIndex = this.activePhaseIndex;
            this.activePhaseIndex = -1;
            ZonePhase upcoming = this.nextZonePhase();
            // Example: finishing at 1600 with a 600-tick pause makes the next shrink due at 2200;
            // 0 when no phase is left.
            this.nextPhaseTick = upcoming == null ? 0L : now + upcoming.pauseTicks();
        }
        this.setDirty();
        return true;
    }

    /**
     * Starts from the live bounds, so a shrink begun during another continues without a jump.
     * Targets are reordered to min and max, the duration is at least 1, and the border is forced
     * active.
     */
    private void animateToBounds(double newMinX, double newMaxX, double newMinZ, double newMaxZ, long now, long durationTicks) {
        this.startMinX = this.curMinX(now);
        this.startMaxX = this.curMaxX(now);
        this.startMinZ = this.curMinZ(now);
        this.startMaxZ = this.curMaxZ(now);
        this.targetMinX = Math.min(newMinX, newMaxX);
        this.targetMaxX = Math.max(newMinX, newMaxX);
        this.targetMinZ = Math.min(newMinZ, newMaxZ);
        this.targetMaxZ = Math.max(newMinZ, newMaxZ);
        this.animStartTick = now;
        this.animDurationTicks = Math.max(1L, durationTicks);
        this.animating = true;
        this.active = true;
    }

    /**
     * Commits the position at now, if animating, and clears the timing, so the curMinX family then
     * returns the committed bounds.
     */
    private void freezeAnimation(long now) {
        if (this.animating) {
            this.minX = this.curMinX(now);
            this.maxX = this.curMaxX(now);
            this.minZ = this.curMinZ(now);
            this.maxZ = this.curMaxZ(now);
        }
        this.animating = false;
        this.animStartTick = 0L;
        this.animDurationTicks = 0L;
    }

    /**
     * Plain linear blend with the fraction last, unlike Mth.lerp used in the plan.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * Example: 300 ticks into a 600-tick animation gives 0.5. Ticks before the start clamp to 0
     * and ticks after the end clamp to 1.
     */
    private double animT(long now) {
        if (!this.animating || this.animDurationTicks <= 0L) {
            return 1.0D;
        }
        return Mth.clamp((double) (now - this.animStartTick) / this.animDurationTicks, 0.0D, 1.0D);
    }

    public double curMinX(long now) {
        // Example: going from -1000 towards -900 at t = 0.5 gives -950; without an animation the
        // committed value is returned.
        return this.animating ? lerp(this.startMinX, this.targetMinX, this.animT(now)) : this.minX;
    }

    public double curMaxX(long now) {
        return this.animating ? lerp(this.startMaxX, this.targetMaxX, this.animT(now)) : this.maxX;
    }

    public double curMinZ(long now) {
        return this.animating ? lerp(this.startMinZ, this.targetMinZ, this.animT(now)) : this.minZ;
    }

    public double curMaxZ(long now) {
        return this.animating ? lerp(this.startMaxZ, this.targetMaxZ, this.animT(now)) : this.maxZ;
    }

    /**
     * Min edges are inside and max edges are outside: for a box from 0 to 10, x = 10 lies outside.
     */
    public boolean isInside(double x, double z, long now) {
        return x >= this.curMinX(now) && x < this.curMaxX(now)
                && z >= this.curMinZ(now) && z < this.curMaxZ(now);
    }

    /**
     * Returns 0 inside, the straight-line distance to the corner when past both axes, and
     * otherwise the distance on the single axis. Math.nextDown makes a point exactly on a max edge
     * a tiny positive distance away, which matches isInside. Example: box [0, 10) on both axes and
     * the point (13, 14) gives about 3 and 4, so 5.
     */
    public double distanceOutside(double x, double z, long now) {
        double mnX = this.curMinX(now);
        double mxX = this.curMaxX(now);
        double mnZ = this.curMinZ(now);
        double mxZ = this.curMaxZ(now);
        double dx = x < mnX ? mnX - x : (x >= mxX ? x - Math.nextDown(mxX) : 0.0D);
        double dz = z < mnZ ? mnZ - z : (z >= mxZ ? z - Math.nextDown(mxZ) : 0.0D);
        if (dx > 0.0D && dz > 0.0D) {
            return Math.sqrt(dx * dx + dz * dz);
        }
        return Math.max(dx, dz);
    }

    // ==== Config access ====
    public long configuredDevTicks() { return this.configuredDevTicks; }
    /**
     * configureReadyCheck sets the X and Z halves to the same value, so after it runs this X value
     * also gives Z.
     */
    public double configuredShrinkHalfX() { return this.configuredShrinkHalfX; }
    public long configuredShrinkTicks() { return this.configuredShrinkTicks; }
    public long configuredPauseTicks() { return this.configuredPauseTicks; }
    public double configuredMinHalfX() { return this.configuredMinHalfX; }
}
