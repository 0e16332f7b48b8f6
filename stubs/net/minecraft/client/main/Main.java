// Stand-in for Minecraft's client Main: the console host. Loads the mod as Forge does, then plays lines from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;

public final class Main {
    /** The key mappings registered by the mod, in registration order. */
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    /** The client command dispatcher the mod registers into. */
    public static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    /** The constructed @Mod instance. */
    public static Object modInstance;

    private static final int FULL_BRIGHT = LightTexture.m_109885_(15, 15);

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // The game directory defaults to run, where the game's own client Main defaults it to the
        // working directory. Every argument other than --gameDir and the value after it is
        // ignored.
        Path gameDir = Paths.get("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Paths.get(args[i + 1]);
        }
        start(gameDir);
        run(System.in);
    }

    /** Loads the mod the way Forge does: construct the @Mod class, register its subscribers, fire the setup events. */
    public static void start(Path gameDir) throws Exception {
        FMLPaths.GAMEDIR.set(gameDir);
        String modId = readModId();
        List<Class<?>> classes = modClasses();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                modInstance = c.getDeclaredConstructor().newInstance();
            }
        }
        if (modInstance == null) throw new IllegalStateException("No @Mod class for " + modId);
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) continue;
            if (!Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? EventBus.MOD : EventBus.FORGE).register(c);
        }
        // Only these three events are posted while the mod loads. Forge also fires lifecycle
        // events such as FMLCommonSetupEvent and FMLClientSetupEvent, so handlers for those never
        // run on this host.
        EventBus.MOD.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
        EventBus.MOD.post(new EntityRenderersEvent.AddLayers(new EntityRendererProvider.Context()));
        EventBus.FORGE.post(new RegisterClientCommandsEvent(COMMANDS));
        System.out.println("ready");
    }

    private static String readModId() throws IOException {
        try (InputStream in = Main.class.getResourceAsStream("/META-INF/mods.toml")) {
            if (in == null) throw new IOException("META-INF/mods.toml is missing");
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) throw new IOException("mods.toml names no modId");
            return m.group(1);
        }
    }

    /** Classes of the mod: those that mention Forge's Mod annotation, found on the class path without loading the rest. */
    private static List<Class<?>> modClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        // Forge finds @Mod and @EventBusSubscriber classes from the annotation scan data of mod
        // files. This host instead takes any class-path class outside the library prefixes listed
        // in candidate whose bytes contain this internal name. Because the match is on a prefix,
        // it also catches classes that only reference Mod$EventBusSubscriber.
        byte[] marker = "net/minecraftforge/fml/common/Mod".getBytes(StandardCharsets.UTF_8);
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path root = Paths.get(entry);
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files::iterator) {
                        String rel = root.relativize(p).toString().replace('\\', '/');
                        if (candidate(rel) && contains(Files.readAllBytes(p), marker)) names.add(className(rel));
                    }
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        JarEntry je = e.nextElement();
                        if (candidate(je.getName())) {
                            try (InputStream in = jar.getInputStream(je)) {
                                if (contains(in.readAllBytes(), marker)) names.add(className(je.getName()));
                            }
                        }
                    }
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        // Passing false loads each class without running its static initializers. The @Mod class
        // is only initialized later, when its constructor is called in start.
        for (String n : names) classes.add(Class.forName(n, false, Main.class.getClassLoader()));
        return classes;
    }

    private static boolean candidate(String path) {
        if (!path.endsWith(".class")) return false;
        for (String lib : List.of("net/minecraft/", "net/minecraftforge/", "com/mojang/", "software/bernie/",
                "com/eliotlash/", "com/google/", "io/netty/", "org/", "META-INF/")) {
            if (path.startsWith(lib)) return false;
        }
        return true;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static boolean contains(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i + marker.length <= data.length; i++) {
            for (int j = 0; j < marker.length; j++) {
                if (data[i + j] != marker[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    /** Reads command lines until quit or end of input, echoing each as "> line". */
    public static void run(InputStream input) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
            System.out.println("> " + trimmed);
            if (trimmed.equals("quit")) break;
            try {
                command(trimmed);
            } catch (CommandSyntaxException e) {
                System.out.println("[message] " + e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            System.out.flush();
        }
        System.out.flush();
    }

    private static void command(String line) throws CommandSyntaxException {
        String[] parts = line.split("\\s+", 2);
        String verb = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        Minecraft mc = Minecraft.m_91087_();
        switch (verb) {
            case "login" -> IntegratedServer.login(rest.equals("vanilla"));
            case "logout" -> IntegratedServer.logout();
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "key" -> {
                key(rest).press();
                tick(1);
            }
            case "screen" -> ScreenDriver.print(mc.f_91080_);
            case "click" -> ScreenDriver.click(drawnScreen(), rest);
            case "scroll" -> {
                String[] a = rest.split("\\s+");
                ScreenDriver.scroll(drawnScreen(), Double.parseDouble(a[0]),
                        a.length > 2 ? Double.valueOf(a[1]) : null, a.length > 2 ? Double.valueOf(a[2]) : null);
            }
            case "type" -> {
                int eq = rest.indexOf('=');
                if (eq < 0) throw new IllegalArgumentException("usage: type LABEL=TEXT");
                ScreenDriver.type(drawnScreen(), rest.substring(0, eq), rest.substring(eq + 1));
            }
            case "slide" -> {
                int sp = rest.lastIndexOf(' ');
                ScreenDriver.slide(drawnScreen(), rest.substring(0, sp), Double.parseDouble(rest.substring(sp + 1)));
            }
            case "esc" -> ScreenDriver.esc(drawnScreen());
            case "chat" -> chat(rest);
            case "set" -> {
                String[] a = rest.split("\\s+", 2);
                String value = a.length > 1 ? a[1] : "";
                if (a[0].equals("tab")) {
                    mc.f_91066_.f_92099_.setDown(Boolean.parseBoolean(value));
                } else {
                    PlayerState.set(requirePlayer(), a[0], value);
                }
            }
            case "render" -> render();
            case "pose" -> pose(rest.isEmpty() ? requirePlayer().m_36316_().getName() : rest);
            case "join" -> {
                String[] a = rest.split("\\s+");
                IntegratedServer.join(a[0], a.length > 1 && a[1].equals("vanilla"));
            }
            case "leave" -> IntegratedServer.leave(rest);
            case "bot" -> {
                String[] a = rest.split("\\s+", 2);
                IntegratedServer.bot(a[0], a.length > 1 ? a[1] : "");
            }
            default -> System.out.println("unknown command: " + verb);
        }
    }

    private static AbstractClientPlayer requirePlayer() {
        AbstractClientPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) throw new IllegalStateException("not in a world (login first)");
        return p;
    }

    /** The mapping bound to a key (K, B, V, tab) or named so (key.ailurusloader.layer_1). */
    private static KeyMapping key(String name) {
        Minecraft mc = Minecraft.m_91087_();
        if (name.equalsIgnoreCase("tab")) return mc.f_91066_.f_92099_;
        for (KeyMapping k : KEY_MAPPINGS) {
            if (k.getName().equals(name)) return k;
        }
        if (name.length() == 1) {
            int code = Character.toUpperCase(name.charAt(0));
            for (KeyMapping k : KEY_MAPPINGS) {
                if (k.getKey() == code) return k;
            }
        }
        throw new IllegalArgumentException("no key mapping for " + name);
    }

    /**
     * N client ticks: players tick, ClientTickEvent START, queued network work, END, then a frame as the game
     * draws between ticks (the players, unprinted, so their animations see every tick's state), and the open
     * screen renders.
     */
    public static void tick(int count) {
        Minecraft mc = Minecraft.m_91087_();
        for (int i = 0; i < count; i++) {
            pace();
            Util.hostMillis += 50;
            if (mc.f_91073_ != null) {
                mc.f_91073_.gameTime++;
                for (AbstractClientPlayer p : List.copyOf(mc.f_91073_.m_6907_())) p.m_8119_();
            }
            EventBus.FORGE.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            IntegratedServer.runQueued();
            EventBus.FORGE.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            drawPlayersUnprinted();
            if (mc.f_91080_ != null) ScreenDriver.render(mc.f_91080_);
        }
    }

    /** The players of a frame drawn without printing (sounds they play still print). */
    private static void drawPlayersUnprinted() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Font.quiet = true;
        try {
            for (AbstractClientPlayer p : List.copyOf(mc.f_91073_.m_6907_())) {
                buffers.reset();
                EventBus.FORGE.post(new RenderPlayerEvent.Pre(p, mc.m_91296_(), new PoseStack(), buffers, FULL_BRIGHT));
            }
        } finally {
            Font.quiet = false;
            buffers.reset();
        }
    }

    private static long lastTickNanos;

    /** Ticks run at the game's 20 per second in real time too, since the mod's physics reads the system clock. */
    private static void pace() {
        long wait = lastTickNanos + 50_000_000L - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastTickNanos = System.nanoTime();
    }

    /** The open screen after a frame is drawn, as the game draws one between inputs, so widgets stand where they are seen. */
    private static Screen drawnScreen() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) ScreenDriver.render(mc.f_91080_);
        return mc.f_91080_;
    }

    /** A line typed into the chat box: ClientChatEvent, then a client command or a message to the server. */
    private static void chat(String text) throws CommandSyntaxException {
        if (EventBus.FORGE.post(new ClientChatEvent(text)).isCanceled()) return;
        if (text.startsWith("/")) {
            COMMANDS.execute(text.substring(1), new CommandSourceStack());
        } else {
            IntegratedServer.chatToServer(text);
        }
    }

    /** One frame: every player, the first-person arm, the player list while tab is held, then the open screen. */
    private static void render() {
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        if (mc.f_91073_ != null) {
            for (AbstractClientPlayer p : List.copyOf(mc.f_91073_.m_6907_())) {
                buffers.reset();
                boolean cancelled = EventBus.FORGE.post(
                        new RenderPlayerEvent.Pre(p, mc.m_91296_(), new PoseStack(), buffers, FULL_BRIGHT)).isCanceled();
                printDraw("[draw] " + p.m_36316_().getName(), cancelled, buffers);
            }
        }
        if (mc.f_91074_ != null) {
            buffers.reset();
            boolean cancelled = EventBus.FORGE.post(
                    new RenderArmEvent(new PoseStack(), buffers, FULL_BRIGHT, mc.f_91074_.m_5737_())).isCanceled();
            printDraw("[arm]", cancelled, buffers);
        }
        buffers.reset();
        if (mc.f_91066_.f_92099_.m_90857_() && mc.m_91403_() != null) {
            GuiGraphics graphics = new GuiGraphics();
            if (!EventBus.FORGE.post(new RenderGuiOverlayEvent.Pre(VanillaGuiOverlay.PLAYER_LIST.type(), graphics)).isCanceled()) {
                for (PlayerInfo info : mc.m_91403_().m_105142_()) {
                    String name = info.m_105312_().getName();
                    String shown = info.m_105342_() != null ? info.m_105342_().getString() : name;
                    System.out.println("[tab] " + name + " \"" + shown + "\" skin=" + info.skin());
                }
            }
            EventBus.FORGE.post(new RenderGuiOverlayEvent.Post(VanillaGuiOverlay.PLAYER_LIST.type(), graphics));
        }
        if (mc.f_91080_ != null) ScreenDriver.render(mc.f_91080_);
        buffers.reset();
    }

    private static void printDraw(String prefix, boolean cancelled, MultiBufferSource.BufferSource buffers) {
        if (!cancelled) {
            System.out.println(prefix + " vanilla");
            return;
        }
        for (Map.Entry<RenderType, Integer> e : buffers.counts().entrySet()) {
            System.out.println(prefix + " " + e.getKey() + " " + e.getValue() + " vertices");
        }
    }

    /** The bones of a player's model as last drawn, in degrees and model pixels. */
    private static void pose(String name) {
        Minecraft mc = Minecraft.m_91087_();
        AbstractClientPlayer player = null;
        if (mc.f_91073_ != null) {
            for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
                if (p.m_36316_().getName().equals(name)) player = p;
            }
        }
        BakedGeoModel model = player == null ? null : GeoReplacedEntityRenderer.LAST_RENDERED.get(player.m_20148_());
        if (model == null) {
            System.out.println("no model drawn for " + name);
            return;
        }
        for (GeoBone bone : model.topLevelBones()) printBone(bone, false);
    }

    /** A bone is hidden when it hides itself or an ancestor hides its children, as the renderer skips them. */
    private static void printBone(GeoBone bone, boolean childrenSkipped) {
        boolean hidden = childrenSkipped || bone.isHidden();
        System.out.println("bone " + bone.getName()
                + " rot=(" + deg(bone.getRotX()) + "," + deg(bone.getRotY()) + "," + deg(bone.getRotZ()) + ")"
                + " pos=(" + num(bone.getPosX()) + "," + num(bone.getPosY()) + "," + num(bone.getPosZ()) + ")"
                + " scale=(" + num(bone.getScaleX()) + "," + num(bone.getScaleY()) + "," + num(bone.getScaleZ()) + ")"
                + (hidden ? " hidden" : ""));
        for (GeoBone child : bone.getChildBones()) printBone(child, childrenSkipped || bone.isHidingChildren());
    }

    private static String deg(float radians) {
        return num((float) Math.toDegrees(radians));
    }

    private static String num(float v) {
        String s = String.format(Locale.ROOT, "%.2f", v);
        return s.equals("-0.00") ? "0.00" : s;
    }
}
