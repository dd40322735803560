/*
 * Carries one dimension's rectangular border state from server to client as a custom payload.
 * from() turns server-side DimensionBordersData into one of three shapes. The first is inactive:
 * all coordinates are zero and the duration is 0. The second is animating: the stored start and
 * target boxes with their own tick anchor and duration. The third is static: the current box as
 * the start, a target box, the anchor set to now and a duration of 0. STREAM_CODEC writes the
 * fields in one fixed sequence that decode reads back in the same sequence.
 */
package com.belsaza.network;

import com.belsaza.BelsaZa;
import com.belsaza.data.DimensionBordersData;
import com.belsaza.match.MatchState;
import com.belsaza.match.ZonePhase;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 边界数据 Payload：服务端 → 客户端。
 *
 * <p>同一条数据结构用两种用法：
 * <ul>
 *   <li>非动画：start 为当前边界，{@code durationTicks = 0}。
 *   <li>动画：携带 start / target 与时间锚点 {@code startTick} / {@code durationTicks}。
 * </ul>
 */
public record BorderData(
        ResourceLocation dimensionId,
        boolean active,
        // 起始边界。
        double startMinX, double startMaxX, double startMinZ, double startMaxZ,
        // 推进目标。
        double targetMinX, double targetMaxX, double targetMinZ, double targetMaxZ,
        // 起始 tick。
        long startTick,
        // 0 => 非动画；>0 => 动画时长。
        long durationTicks
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BorderData> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath(BelsaZa.MODID, "border_data"));

    /**
     * Hand-written codec: decode must read fields in exactly the order encode writes them, so a
     * field added, removed or reordered in one method must be changed identically in the other.
     * Otherwise every later field is misread.
     */
    public static final StreamCodec<FriendlyByteBuf, BorderData> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BorderData decode(FriendlyByteBuf buf) {
            ResourceLocation dim = ResourceLocation.STREAM_CODEC.decode(buf);
            boolean active = ByteBufCodecs.BOOL.decode(buf);
            double sMinX = ByteBufCodecs.DOUBLE.decode(buf);
            double sMaxX = ByteBufCodecs.DOUBLE.decode(buf);
            double sMinZ = ByteBufCodecs.DOUBLE.decode(buf);
            double sMaxZ = ByteBufCodecs.DOUBLE.decode(buf);
            double tMinX = ByteBufCodecs.DOUBLE.decode(buf);
            double tMaxX = ByteBufCodecs.DOUBLE.decode(buf);
            double tMinZ = ByteBufCodecs.DOUBLE.decode(buf);
            double tMaxZ = ByteBufCodecs.DOUBLE.decode(buf);
            // The two tick values use variable-length longs, so small values take fewer bytes than
            // the fixed eight used for each coordinate.
            long startTick = ByteBufCodecs.VAR_LONG.decode(buf);
            long durationTicks = ByteBufCodecs.VAR_LONG.decode(buf);
            return new BorderData(dim, active, sMinX, sMaxX, sMinZ, sMaxZ,
                    tMinX, tMaxX, tMinZ, tMaxZ, startTick, durationTicks);
        }

        @Override
        public void encode(FriendlyByteBuf buf, BorderData v) {
            ResourceLocation.STREAM_CODEC.encode(buf, v.dimensionId());
            ByteBufCodecs.BOOL.encode(buf, v.active());
            ByteBufCodecs.DOUBLE.encode(buf, v.startMinX());
            ByteBufCodecs.DOUBLE.encode(buf, v.startMaxX());
            ByteBufCodecs.DOUBLE.encode(buf, v.startMinZ());
            ByteBufCodecs.DOUBLE.encode(buf, v.startMaxZ());
            ByteBufCodecs.DOUBLE.encode(buf, v.targetMinX());
            ByteBufCodecs.DOUBLE.encode(buf, v.targetMaxX());
            ByteBufCodecs.DOUBLE.encode(buf, v.targetMinZ());
            ByteBufCodecs.DOUBLE.encode(buf, v.targetMaxZ());
            ByteBufCodecs.VAR_LONG.encode(buf, v.startTick());
            ByteBufCodecs.VAR_LONG.encode(buf, v.durationTicks());
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** 构造一个非激活数据包。 */
    public static BorderData inactive(ResourceLocation dimensionId, long now) {
        // All eight coordinates are zero and the duration is 0. Only the dimension id and the
        // anchor tick carry information.
        return new BorderData(dimensionId, false, 0, 0, 0, 0, 0, 0, 0, 0, now, 0L);
    }

    /**
     * 把当前 {@link DimensionBordersData} 投影为要发给客户端的 BorderData。
     * 未激活时返回 {@link #inactive}。
     */
    public static BorderData from(ResourceLocation dimensionId, DimensionBordersData data, long now) {
        // Inactive data short-circuits, so none of the stored boxes are sent.
        if (!data.isActive()) {
            return inactive(dimensionId, now);
        }
        if (data.isAnimating()) {
            // Forwards the animation's stored anchor tick and duration, not now, so the packet
            // describes the animation as it was started.
            return new BorderData(
                    dimensionId, true,
                    data.startMinX(), data.startMaxX(), data.startMinZ(), data.startMaxZ(),
                    data.targetMinX(), data.targetMaxX(), data.targetMinZ(), data.targetMaxZ(),
                    data.animStartTick(), data.animDurationTicks());
        }
        double mnX = data.minX(), mxX = data.maxX();
        double mnZ = data.minZ(), mxZ = data.maxZ();
        // DEVELOPMENT / HARDCORE 阶段取下一个缩圈阶段作为目标框，否则目标即当前边界。
        double tMinX = mnX, tMaxX = mxX, tMinZ = mnZ, tMaxZ = mxZ;
        // Only in DEVELOPMENT or HARDCORE is the target replaced by the next zone phase's box. For
        // example, a current box of -500..500 with a next phase of -250..250 sends start -500..500
        // and target -250..250.
        if (data.matchState() == MatchState.DEVELOPMENT
                || data.matchState() == MatchState.HARDCORE) {
            ZonePhase next = data.nextZonePhase();
            // With no next phase, the target stays equal to the current box.
            if (next != null) {
                tMinX = next.minX(); tMaxX = next.maxX();
                tMinZ = next.minZ(); tMaxZ = next.maxZ();
            }
        }
        // The duration of 0 marks this packet as non-animated even when the target differs from
        // the start.
        return new BorderData(dimensionId, true, mnX, mxX, mnZ, mxZ, tMinX, tMaxX, tMinZ, tMaxZ, now, 0L);
    }
}
