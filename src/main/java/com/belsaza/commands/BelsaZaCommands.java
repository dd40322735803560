/*
 * Registers an admin-only /belsaza command tree (start, border, status, stop) and a player /ready
 * command on a Brigadier dispatcher. Each handler loads the DimensionBordersData of the relevant
 * level, changes or reads it, then messages players. start resets the level, enrolls participants
 * and sends each one a ready prompt; the prompt's button runs /ready, which marks the player READY
 * and passes control to MatchController.onReadyChanged. Handlers return 1 on success and 0 on
 * rejection as the command result.
 */
package com.belsaza.commands;

import com.belsaza.BelsaZa;
import com.belsaza.data.DimensionBordersData;
import com.belsaza.match.MatchController;
import com.belsaza.match.MatchState;
import com.belsaza.match.ParticipantState;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class BelsaZaCommands {
    /**
     * The requires check on the root compares against this level, so sources below it cannot see
     * or run any /belsaza subcommand.
     */
    private static final int ADMIN_PERMISSION_LEVEL = 2;

    /**
     * The class only holds static members and is never instantiated.
     */
    private BelsaZaCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("belsaza")
            .requires(src -> src.hasPermission(ADMIN_PERMISSION_LEVEL));

        // The arguments are nested and only the innermost node has executes, so all five must be
        // given in order. Brigadier rejects devSeconds or pauseTime below 0, shrinkDistance or
        // shrinkTime below 1, and minSize below 10 before the handler runs, e.g. /belsaza start 60
        // 50 30 10 20.
        root.then(Commands.literal("start")
            .then(Commands.argument("devSeconds", IntegerArgumentType.integer(0))
            .then(Commands.argument("shrinkDistance", IntegerArgumentType.integer(1))
            .then(Commands.argument("shrinkTime", IntegerArgumentType.integer(1))
            .then(Commands.argument("pauseTime", IntegerArgumentType.integer(0))
            .then(Commands.argument("minSize", IntegerArgumentType.integer(10))
                .executes(ctx -> startReadyCheck(
                    ctx.getSource(),
                    ctx.getSource().getLevel(),
                    IntegerArgumentType.getInteger(ctx, "devSeconds"),
                    IntegerArgumentType.getInteger(ctx, "shrinkDistance"),
                    IntegerArgumentType.getInteger(ctx, "shrinkTime"),
                    IntegerArgumentType.getInteger(ctx, "pauseTime"),
                    IntegerArgumentType.getInteger(ctx, "minSize")
                ))))))));

        // The four doubles are two opposite corners in any order; setBorder only checks their
        // extent.
        root.then(Commands.literal("border")
            .then(Commands.argument("x1", DoubleArgumentType.doubleArg())
            .then(Commands.argument("z1", DoubleArgumentType.doubleArg())
            .then(Commands.argument("x2", DoubleArgumentType.doubleArg())
            .then(Commands.argument("z2", DoubleArgumentType.doubleArg())
                .executes(ctx -> setBorder(
                    ctx.getSource(),
                    ctx.getSource().getLevel(),
                    DoubleArgumentType.getDouble(ctx, "x1"),
                    DoubleArgumentType.getDouble(ctx, "z1"),
                    DoubleArgumentType.getDouble(ctx, "x2"),
                    DoubleArgumentType.getDouble(ctx, "z2")
                )))))));

        root.then(Commands.literal("status")
            .executes(ctx -> showStatus(ctx.getSource(), ctx.getSource().getLevel())));

        root.then(Commands.literal("stop")
            .executes(ctx -> stopMatch(ctx.getSource(), ctx.getSource().getLevel())));

        dispatcher.register(root);

        // Registered outside the /belsaza root, so it skips the permission check that lets only
        // level 2 sources see /belsaza. The ready button sends this command as the player, and
        // it only requires the source to be a player.
        dispatcher.register(Commands.literal("ready")
            .requires(src -> src.getEntity() instanceof ServerPlayer)
            .executes(ctx -> ready(ctx.getSource().getPlayerOrException())));
    }

    /**
     * The order is: reject an inactive or running match, reset, enroll, check the count, save the
     * settings, then prompt.
     */
    private static int startReadyCheck(CommandSourceStack src, ServerLevel level,
                                       int devSeconds, int shrinkDistance,
                                       int shrinkTimeSec, int pauseTimeSec, int minSize) {
        DimensionBordersData data = DimensionBordersData.get(level);
        long now = level.getGameTime();

        if (!data.isActive()) {
            src.sendFailure(Component.literal("BelsaZa отключён."));
            return 0;
        }

        if (data.matchState().isRunning()) {
            src.sendFailure(Component.literal("Матч уже идёт. Сначала используй /belsaza stop."));
            return 0;
        }

        // Players and match data are reset at the current game time before autoEnrollEligible
        // fills the participant list.
        BelsaZa.resetPlayersInLevel(level, true);
        data.resetMatch(now);
        MatchController.autoEnrollEligible(level, data);

        // A failure here returns after the resets above, and they are not undone.
        if (data.participantCount() == 0) {
            src.sendFailure(Component.literal("Нет игроков для запуска матча в этом измерении."));
            return 0;
        }

        // The settings are stored only once at least one participant exists.
        data.configureReadyCheck(devSeconds, shrinkDistance, shrinkTimeSec, pauseTimeSec, minSize);

        // Only players in this level who are enrolled get the prompt; everyone else is skipped.
        for (ServerPlayer player : level.players()) {
            if (!data.isParticipant(player.getUUID())) {
                continue;
            }
            sendReadyPrompt(player, data.participantCount());
        }

        src.sendSuccess(() -> Component.literal(
            "BelsaZa: условия сохранены. Ожидаю готовность " + data.participantCount() + " игрок(ов)."
        ), false);
        return 1;
    }

    /**
     * Public so other code can resend the prompt. Clicking the button makes the client run /ready
     * as that player.
     */
    public static void sendReadyPrompt(ServerPlayer player, int participantCount) {
        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("BelsaZa — матч готов к запуску")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal(
            "Участников: " + participantCount + ". Нажми кнопку ниже, когда будешь готов."
        ).withStyle(ChatFormatting.GRAY));

        Component button = Component.literal("        [  ГОТОВ  ]        ")
            .withStyle(style -> style
                .withColor(ChatFormatting.GREEN)
                .withBold(true)
                .withClickEvent(new ClickEvent(
                    ClickEvent.Action.RUN_COMMAND,
                    "/ready"
                )));
        player.sendSystemMessage(button);
        player.sendSystemMessage(Component.literal(""));
    }

    private static int ready(ServerPlayer player) {
        // The player's own current level is used, not the level where start was run.
        ServerLevel level = player.serverLevel();
        DimensionBordersData data = DimensionBordersData.get(level);

        // /ready is refused in any state other than READY_CHECK.
        if (data.matchState() != MatchState.READY_CHECK) {
            player.sendSystemMessage(Component.literal("§eСейчас подтверждение готовности не требуется."));
            return 0;
        }

        if (!data.isParticipant(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§cТы не являешься участником этого матча."));
            return 0;
        }

        // A repeat click returns 1 without broadcasting or calling onReadyChanged again, so
        // duplicates do not re-trigger the ready logic.
        if (data.participantState(player.getUUID()) == ParticipantState.READY) {
            player.sendSystemMessage(Component.literal("§aГотовность уже подтверждена."));
            return 1;
        }

        data.setReady(player.getUUID(), true);

        // Counted after setReady, so it includes this player; with two of three participants ready
        // the broadcast shows [2/3].
        long readyCount = data.participants().values().stream().filter(v -> v == ParticipantState.READY).count();
        MatchController.broadcastParticipants(level, data,
            Component.literal("§a✓ " + player.getGameProfile().getName() + " готов. §7[§f" + readyCount + "/" + data.participantCount() + "§7]"));
        // The broadcast goes out before onReadyChanged decides what happens next.
        MatchController.onReadyChanged(level, data);
        return 1;
    }

    private static int setBorder(CommandSourceStack src, ServerLevel level,
                                 double x1, double z1, double x2, double z2) {
        // Math.abs accepts corners in either order; x1=10 and x2=10.5 give a width of 0.5 and are
        // rejected.
        if (Math.abs(x2 - x1) < 1.0 || Math.abs(z2 - z1) < 1.0) {
            src.sendFailure(Component.literal("Ширина и высота границы должны быть не меньше 1 блока."));
            return 0;
        }

        // Players are reset before the new border is stored, and the border is sent to the
        // dimension after storing it.
        BelsaZa.resetPlayersInLevel(level, true);

        DimensionBordersData data = DimensionBordersData.get(level);
        data.setBorder(x1, z1, x2, z2, level.getGameTime());
        BelsaZa.broadcastBorderToDimension(level);

        // Reports the stored minX/maxX/minZ/maxZ rather than the raw arguments.
        src.sendSuccess(() -> Component.literal(
            "BelsaZa: X:[" + data.minX() + ", " + data.maxX() + "] Z:[" + data.minZ() + ", " + data.maxZ() + "]"
        ), false);
        return 1;
    }

    private static int showStatus(CommandSourceStack src, ServerLevel level) {
        DimensionBordersData data = DimensionBordersData.get(level);
        // The cur* bounds are read at this game time, so a shrinking border is shown at its
        // present size.
        long now = level.getGameTime();

        // The phase total is size minus 1, clamped to 0 so an empty phase list shows 0 rather than
        // -1.
        src.sendSuccess(() -> Component.literal(
            "BelsaZa | state=" + data.matchState() +
                " | X:[" + round(data.curMinX(now)) + ", " + round(data.curMaxX(now)) + "]" +
                " Z:[" + round(data.curMinZ(now)) + ", " + round(data.curMaxZ(now)) + "]" +
                " | players=" + data.participantCount() +
                " | alive=" + data.aliveCount() +
                " | phase=" + data.currentPhaseIndex() + "/" + Math.max(0, data.zonePhases().size() - 1)
        ), false);
        return 1;
    }

    private static int stopMatch(CommandSourceStack src, ServerLevel level) {
        // No state check is made, so stop resets the level even when no match is running.
        DimensionBordersData data = DimensionBordersData.get(level);
        data.stopMatch(level.getGameTime());
        BelsaZa.resetPlayersInLevel(level, true);
        BelsaZa.broadcastBorderToDimension(level);

        src.sendSuccess(() -> Component.literal("BelsaZa: матч остановлен и сброшен."), false);
        return 1;
    }

    // Rounds to two decimal places for display.
    private static double round(double value) {
        // For example, 12.345 becomes 1234.5, Math.round gives 1235, and the result is 12.35.
        return Math.round(value * 100.0D) / 100.0D;
    }
}
