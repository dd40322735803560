package com.belsaza;

import com.belsaza.data.DimensionBordersData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;

/** Test helper: the stand-in server with the mod loaded, driven by console lines. */
final class Console implements AutoCloseable {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final DedicatedServer server;

    Console(Path world) throws Exception {
        server = new DedicatedServer(world, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        int from = bytes.toString(StandardCharsets.UTF_8).length();
        for (String line : lines) server.handle(line);
        return bytes.toString(StandardCharsets.UTF_8).substring(from);
    }

    /** Joins the players, sets a 200 x 200 border, readies everyone and runs the countdown out. */
    String startMatch(int devSeconds, String... names) {
        for (String name : names) run("join " + name);
        String out = run("/belsaza border -100 -100 100 100", "/belsaza start " + devSeconds + " 100 5 5 20");
        for (String name : names) out += run("as " + name + " /ready");
        return out + run("tick 100");
    }

    /** The overworld's data in HARDCORE at tick 1000, the first shrink of a 200 x 200 border just started. */
    DimensionBordersData shrinking() {
        DimensionBordersData data = data();
        data.setBorder(-100, -100, 100, 100);
        data.addParticipant(UUID.randomUUID());
        data.configureReadyCheck(0, 100, 5, 5, 20);
        data.generateZonePlan(server.overworld());
        data.beginMatch(1000L);
        data.tryStartNextZonePhase(1000L);
        return data;
    }

    ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    DimensionBordersData data() {
        return DimensionBordersData.get(server.overworld());
    }

    @Override
    public void close() throws IOException {
        server.stop();
    }
}
