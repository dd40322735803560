package net.minecraft.server.dedicated;

import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import xaero.map.gui.GuiMap;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * Stand-in (stubs/) for the dedicated server: loads the mods as NeoForge does, then runs console
 * lines (see README.md) until {@code stop} or the end of input, and saves the world on the way out.
 */
public class DedicatedServer extends MinecraftServer {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<Object> subscribers = new ArrayList<>();

    public DedicatedServer(Path worldDir, PrintStream out) throws Exception {
        super(worldDir, out);
        Minecraft.getInstance().level = null;
        IEventBus modBus = BusBuilder.builder().build();
        loadMods(modBus);
        // Only these registration events are posted; NeoForge also posts lifecycle events such as
        // FMLCommonSetupEvent, which no mod receives here.
        modBus.post(new RegisterPayloadHandlersEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        DedicatedServer server = new DedicatedServer(Path.of(args.length > 0 ? args[0] : "world"), out);
        out.println("BelsaZa stand-in server started; world folder " + server.worldDir.toAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.handle(line);
        }
        server.stop();
        out.println("Stopped; world saved.");
    }

    /**
     * Finds each mod by its META-INF/neoforge.mods.toml, constructs its {@code @Mod} class with the
     * mod bus and registers its {@code @EventBusSubscriber} classes on NeoForge.EVENT_BUS.
     */
    private void loadMods(IEventBus modBus) throws Exception {
        ClassLoader loader = DedicatedServer.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Path root = Path.of(url.toURI()).getParent().getParent();
            List<Path> classFiles;
            try (Stream<Path> files = Files.walk(root)) {
                classFiles = files.filter(file -> file.toString().endsWith(".class")).toList();
            }
            for (Path file : classFiles) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
                if (type.isAnnotationPresent(Mod.class)) {
                    // This needs a public constructor taking only the mod bus, whereas NeoForge
                    // also accepts one taking the ModContainer or Dist, or nothing.
                    subscribers.add(type.getConstructor(IEventBus.class).newInstance(modBus));
                }
                if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                    // Each subscriber class goes on NeoForge.EVENT_BUS with its annotation's dist,
                    // mod id and bus settings ignored, whereas NeoForge honours them.
                    NeoForge.EVENT_BUS.register(type);
                    subscribers.add(type);
                }
            }
        }
    }

    /** Saves the world and takes this server's mods off NeoForge.EVENT_BUS. */
    public void stop() throws IOException {
        saveAndStop();
        subscribers.forEach(NeoForge.EVENT_BUS::unregister);
    }

    /** Runs one console line. */
    public void handle(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        out.println("> " + line);
        String[] args = line.split("\\s+");
        try {
            switch (args[0]) {
                case "join" -> getPlayerList().placeNewPlayer(args[1]);
                case "leave" -> getPlayerList().remove(player(args[1]));
                case "op" -> getPlayerList().op(args[1]);
                case "as" -> runCommand(player(args[1]).createCommandSourceStack(), line.split("\\s+", 3)[2]);
                case "tick" -> {
                    for (int i = args.length > 1 ? Integer.parseInt(args[1]) : 1; i > 0; i--) tickServer();
                }
                case "tp" -> {
                    ServerPlayer player = player(args[1]);
                    ServerLevel level = args.length > 5
                            ? getLevel(new ResourceKey<>(ResourceLocation.parse(args[5]))) : player.serverLevel();
                    if (level == null) throw new IllegalArgumentException("No dimension " + args[5]);
                    player.teleportTo(level, Double.parseDouble(args[2]), Double.parseDouble(args[3]),
                            Double.parseDouble(args[4]), player.getYRot(), player.getXRot());
                }
                case "kill" -> getPlayerList().die(player(args[1]));
                case "fall" -> player(args[1]).causeFall(Float.parseFloat(args[2]));
                case "gamemode" -> player(args[1]).setGameMode(GameType.valueOf(args[2].toUpperCase(Locale.ROOT)));
                case "info" -> out.println(player(args[1]).describe());
                case "map" -> renderMap(args);
                default -> runCommand(new CommandSourceStack(this, overworld(), null, 4), line);
            }
        } catch (Exception e) {
            out.println("error: " + e);
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return player;
    }

    private void runCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** The local client opens the map screen with the given fields, renders it and writes the image. */
    private void renderMap(String[] args) throws IOException {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) throw new IllegalStateException("The local client is not in a level");
        GuiMap screen = new GuiMap(Double.parseDouble(args[1]), Double.parseDouble(args[2]),
                Double.parseDouble(args[3]), Double.parseDouble(args[4]));
        Window window = minecraft.getWindow();
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        screen.render(graphics, 0, 0, 0.0F);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0, 0.0F));
        graphics.writePng(Path.of(args[5]));
        out.println("map written to " + args[5]);
    }
}
