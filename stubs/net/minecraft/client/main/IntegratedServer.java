// Stand-in for Minecraft's IntegratedServer: the host's in-process server, its players (the local one, joined ones, bots) and the network work queue.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;

public final class IntegratedServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** The chunk size of the mod's uploads (ClientSync): 30,000 bytes, index 0..total-1. */
    private static final int CHUNK_BYTES = 30_000;

    private static MinecraftServer server;
    /** True when the server lacks the mod's channel (`login vanilla`). */
    private static boolean vanillaServer;
    private static ServerPlayer local;
    private static boolean clientConnected;
    private static final Deque<Runnable> QUEUE = new ArrayDeque<>();

    private IntegratedServer() {
    }

    /** Starts a world with this server and joins it as Dev. Prints nothing (the caller does). */
    public static void login(boolean vanilla) {
        if (server != null) {
            throw new IllegalStateException("already in a world (logout first)");
        }
        Minecraft mc = Minecraft.m_91087_();
        server = new MinecraftServer();
        vanillaServer = vanilla;
        GameProfile profile = profile("Dev");
        ClientLevel level = new ClientLevel();
        LocalPlayer player = new LocalPlayer(level, profile);
        level.m_6907_().add(player);
        ClientPacketListener listener = new ClientPacketListener(new Connection(!vanilla));
        listener.players.put(profile.getId(), new PlayerInfo(profile));
        local = serverPlayer(profile, true);
        mc.f_91073_ = level;
        mc.f_91074_ = player;
        mc.connection = listener;
        clientConnected = true;
        server.m_6846_().m_11314_().add(local);
        EventBus.FORGE.post(new PlayerEvent.PlayerLoggedInEvent(local));
        EventBus.FORGE.post(new ClientPlayerNetworkEvent.LoggingIn());
        runQueued();
    }

    /** The client leaves (LoggingOut), every player still on logs out of the server, then the server stops. */
    public static void logout() {
        requireServer();
        Minecraft mc = Minecraft.m_91087_();
        EventBus.FORGE.post(new ClientPlayerNetworkEvent.LoggingOut());
        clientConnected = false;
        mc.connection = null;
        QUEUE.clear();
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        for (ServerPlayer p : List.copyOf(players)) {
            EventBus.FORGE.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            players.remove(p);
        }
        runQueued();
        EventBus.FORGE.post(new ServerStoppedEvent());
        mc.m_91152_(null);
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        QUEUE.clear();
        server = null;
        local = null;
    }

    /** Another player joins: a server player (with or without the mod) and a remote player 2 blocks from Dev. */
    public static void join(String name, boolean vanilla) {
        requireServer();
        if (!name.matches("[A-Za-z0-9_]{1,16}")) {
            throw new IllegalArgumentException("bad player name: " + name);
        }
        if (findPlayer(name) != null) {
            throw new IllegalStateException(name + " is already on the server");
        }
        Minecraft mc = Minecraft.m_91087_();
        GameProfile profile = profile(name);
        RemotePlayer remote = new RemotePlayer(mc.f_91073_, profile);
        AbstractClientPlayer dev = mc.f_91074_;
        remote.x = remote.f_19854_ = dev.x + 2;
        remote.y = remote.f_19855_ = dev.y;
        remote.z = remote.f_19856_ = dev.z;
        mc.f_91073_.m_6907_().add(remote);
        mc.connection.players.put(profile.getId(), new PlayerInfo(profile));
        ServerPlayer joiner = serverPlayer(profile, !vanilla);
        server.m_6846_().m_11314_().add(joiner);
        EventBus.FORGE.post(new PlayerEvent.PlayerLoggedInEvent(joiner));
        runQueued();
    }

    /** That player logs out of the server and disappears from the client's level and tab list. */
    public static void leave(String name) {
        ServerPlayer leaver = requireOther(name);
        EventBus.FORGE.post(new PlayerEvent.PlayerLoggedOutEvent(leaver));
        server.m_6846_().m_11314_().remove(leaver);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_.m_6907_().removeIf(p -> p.m_20148_().equals(leaver.m_20148_()));
        mc.connection.players.remove(leaver.m_20148_());
        runQueued();
    }

    /** That player's client acts: `upload ZIP`, `clear`, `emote [NAME]`, `toggles MASK`, `sliders B0,B1,…`, `fly on|off`, `chat TEXT`, `set PROP VALUE`. */
    public static void bot(String name, String args) {
        ServerPlayer bot = requireOther(name);
        String[] parts = args.trim().split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        UUID id = bot.m_20148_();
        switch (parts[0]) {
            case "upload" -> upload(bot, arg);
            case "clear" -> sendAs(bot, "ChunkPacket", id, 0, 0, new byte[0]);
            case "emote" -> sendAs(bot, "EmotePacket", id, arg);
            case "toggles" -> sendAs(bot, "TogglePacket", id, Integer.decode(arg));
            case "sliders" -> sendAs(bot, "SliderPacket", id, sliders(arg));
            case "fly" -> {
                if (!arg.equals("on") && !arg.equals("off")) {
                    throw new IllegalArgumentException("usage: bot NAME fly on|off");
                }
                sendAs(bot, "FlightPacket", id, arg.equals("on"));
            }
            case "chat" -> broadcastChat(bot, arg);
            case "set" -> {
                String[] a = arg.split("\\s+", 2);
                PlayerState.set(clientPlayer(id), a[0], a.length > 1 ? a[1] : "");
            }
            default -> throw new IllegalArgumentException("unknown bot action: " + parts[0]);
        }
        runQueued();
    }

    /** A chat line the local player sends: the server broadcasts it and every client receives it. */
    public static void chatToServer(String text) {
        requireServer();
        broadcastChat(local, text);
    }

    /** Runs queued network work in order; work queued meanwhile runs too. */
    public static void runQueued() {
        Runnable work;
        while ((work = QUEUE.poll()) != null) {
            try {
                work.run();
            } catch (RuntimeException e) {
                LOGGER.error("Queued network work failed", e);
            }
        }
    }

    /** Host: queues work for the receiving side (NetworkEvent.Context.enqueueWork). */
    public static void enqueue(Runnable work) {
        QUEUE.add(work);
    }

    /** Host: the local player's server-side player, or null outside a world. */
    public static ServerPlayer localPlayer() {
        return local;
    }

    /** Host: whether the local client is still connected (server packets to Dev are delivered). */
    public static boolean clientConnected() {
        return clientConnected;
    }

    /** Host: the server player with that name (Dev included), or null. */
    public static ServerPlayer findPlayer(String name) {
        if (server == null) {
            return null;
        }
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_36316_().getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** A server player whose connection has the mod's channel only if both its client and this server do. */
    private static ServerPlayer serverPlayer(GameProfile profile, boolean clientHasMod) {
        ServerPlayer p = new ServerPlayer(server, profile);
        p.f_8906_ = new ServerGamePacketListenerImpl(new Connection(clientHasMod && !vanillaServer));
        return p;
    }

    private static void requireServer() {
        if (server == null) {
            throw new IllegalStateException("not in a world (login first)");
        }
    }

    private static ServerPlayer requireOther(String name) {
        requireServer();
        ServerPlayer p = findPlayer(name);
        if (p == null || p == local) {
            throw new IllegalStateException("no other player named " + name);
        }
        return p;
    }

    private static AbstractClientPlayer clientPlayer(UUID id) {
        for (AbstractClientPlayer p : Minecraft.m_91087_().f_91073_.m_6907_()) {
            if (p.m_20148_().equals(id)) {
                return p;
            }
        }
        throw new IllegalStateException("no such player in the level");
    }

    private static void broadcastChat(ServerPlayer from, String text) {
        System.out.println("[chat] " + from.m_36316_().getName() + ": " + text);
        if (clientConnected) {
            EventBus.FORGE.post(new ClientChatReceivedEvent.Player(from.m_20148_(),
                    new PlayerChatMessage(Component.m_237113_(text))));
        }
    }

    /** Sends the zip as the mod's client does: 30,000-byte chunks, index 0..total-1, one ChunkPacket each. */
    private static void upload(ServerPlayer bot, String file) {
        Path path = Path.of(file);
        if (!Files.exists(path) && !path.isAbsolute()) {
            path = FMLPaths.GAMEDIR.get().resolve(file);
        }
        byte[] bundle;
        try {
            bundle = Files.readAllBytes(path);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + file + ": " + e);
        }
        int total = (bundle.length + CHUNK_BYTES - 1) / CHUNK_BYTES;
        for (int i = 0; i < total; i++) {
            int from = i * CHUNK_BYTES;
            byte[] part = Arrays.copyOfRange(bundle, from, Math.min(bundle.length, from + CHUNK_BYTES));
            if (!sendAs(bot, "ChunkPacket", bot.m_20148_(), i, total, part)) {
                return;
            }
        }
    }

    private static byte[] sliders(String list) {
        String[] items = list.isBlank() ? new String[0] : list.split(",");
        byte[] values = new byte[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = (byte) Integer.parseInt(items[i].trim());
        }
        return values;
    }

    /**
     * Builds the mod's message record of that simple name (registered on a channel) with its canonical
     * constructor and sends it from the bot's client; false (and a note) when the bot's link lacks the channel.
     */
    private static boolean sendAs(ServerPlayer bot, String type, Object... args) {
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            for (Class<?> c : channel.messages().values()) {
                if (!c.getSimpleName().equals(type)) {
                    continue;
                }
                if (!channel.isRemotePresent(bot.f_8906_.f_9742_)) {
                    System.out.println("[bot] " + bot.m_36316_().getName() + " has no " + channel.name() + " channel; nothing sent");
                    return false;
                }
                channel.sendFromClient(bot, construct(c, args));
                return true;
            }
        }
        throw new IllegalStateException("no channel registers a " + type);
    }

    private static Object construct(Class<?> type, Object[] args) {
        try {
            Class<?>[] params = Arrays.stream(type.getRecordComponents()).map(RecordComponent::getType).toArray(Class<?>[]::new);
            var constructor = type.getDeclaredConstructor(params);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("cannot build " + type.getSimpleName() + ": " + e, e);
        }
    }
}
