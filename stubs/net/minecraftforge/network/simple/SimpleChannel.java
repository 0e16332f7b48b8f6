// Stand-in for Forge's SimpleChannel: indexed messages encoded to real bytes, carried between the local client, the integrated server and the other players.
package net.minecraftforge.network.simple;

import com.mojang.logging.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.IntegratedServer;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

public class SimpleChannel {
    private static final Logger LOGGER = LogUtils.getLogger();

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    /** A decoded packet and the registration it came through. */
    private record Received(Message<?> spec, Object message) {
    }

    private final ResourceLocation name;
    private final boolean versionsAccepted;
    private final Map<Integer, Message<?>> byIndex = new TreeMap<>();
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();

    /** Host: built by NetworkRegistry.ChannelBuilder; {@code versionsAccepted} = both ends accept the protocol. */
    public SimpleChannel(ResourceLocation name, boolean versionsAccepted) {
        this.name = name;
        this.versionsAccepted = versionsAccepted;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (index < 0 || index > 255 || byIndex.containsKey(index)) {
            throw new IllegalArgumentException("Bad or repeated discriminator " + index + " on " + name);
        }
        Message<M> spec = new Message<>(index, type, encoder, decoder, handler);
        byIndex.put(index, spec);
        byClass.put(type, spec);
    }

    /** True only when the far end of the connection has this channel. */
    public boolean isRemotePresent(Connection connection) {
        return connection != null && connection.hasMod && versionsAccepted;
    }

    /** From the local client to the server; dropped when the server lacks the channel. */
    public <M> void sendToServer(M message) {
        ClientPacketListener net = Minecraft.m_91087_().m_91403_();
        ServerPlayer self = IntegratedServer.localPlayer();
        if (net != null && self != null && isRemotePresent(net.m_104910_())) {
            sendFromClient(self, message);
        }
    }

    /** Host: a client's packet (the local one's or a bot's) reaches the server, sent by {@code from}. */
    public <M> void sendFromClient(ServerPlayer from, M message) {
        Received in = read(encode(message), from.m_36316_().getName());
        if (in != null) {
            handle(in.spec(), in.message(), from);
        }
    }

    /**
     * From the server to one player: the local player's client receives it; another player's packet is
     * printed as {@code [to NAME] Packet(…)} and dropped (bots have no client-side mod).
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer to = target.player();
        if (to == null || to.f_8906_ == null || !isRemotePresent(to.f_8906_.f_9742_)) {
            return;
        }
        byte[] bytes = encode(message);
        if (to == IntegratedServer.localPlayer()) {
            if (IntegratedServer.clientConnected()) {
                Received in = read(bytes, "the server");
                if (in != null) {
                    handle(in.spec(), in.message(), null);
                }
            }
            return;
        }
        Received in = read(bytes, "the server");
        if (in != null) {
            System.out.println("[to " + to.m_36316_().getName() + "] " + describe(in.message()));
        }
    }

    /** Host: the channel's name. */
    public ResourceLocation name() {
        return name;
    }

    /** Host: the registered message classes by discriminator. */
    public Map<Integer, Class<?>> messages() {
        Map<Integer, Class<?>> out = new LinkedHashMap<>();
        byIndex.forEach((index, spec) -> out.put(index, spec.type()));
        return out;
    }

    private <M> byte[] encode(M message) {
        @SuppressWarnings("unchecked")
        Message<M> spec = (Message<M>) byClass.get(message.getClass());
        if (spec == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(spec.index());
        spec.encoder().accept(message, new FriendlyByteBuf(buf));
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    /** Decodes the bytes on the receiving side; a packet that fails to decode is logged and dropped. */
    private Received read(byte[] bytes, String from) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        int index = buf.readUnsignedByte();
        Message<?> spec = byIndex.get(index);
        if (spec == null) {
            LOGGER.warn("Unknown discriminator {} on {} from {}; dropped", index, name, from);
            return null;
        }
        try {
            Object message = spec.decoder().apply(new FriendlyByteBuf(buf));
            if (buf.isReadable()) {
                LOGGER.warn("{} from {} left {} unread bytes on {}", spec.type().getSimpleName(), from, buf.readableBytes(), name);
            }
            return new Received(spec, message);
        } catch (RuntimeException e) {
            LOGGER.warn("Bad {} from {} on {}: {}; dropped", spec.type().getSimpleName(), from, name, e.getMessage());
            return null;
        }
    }

    private static <M> void handle(Message<M> spec, Object message, ServerPlayer sender) {
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        spec.handler().accept(spec.type().cast(message), () -> context);
    }

    /** Record fields by name (bytes unsigned); a chunk shows its owner, index/total and byte count instead of the bytes. */
    private static String describe(Object message) {
        Class<?> type = message.getClass();
        if (!type.isRecord()) {
            return message.toString();
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        try {
            for (RecordComponent c : type.getRecordComponents()) {
                c.getAccessor().setAccessible(true);
                fields.put(c.getName(), c.getAccessor().invoke(message));
            }
        } catch (ReflectiveOperationException e) {
            return message.toString();
        }
        boolean chunk = fields.containsKey("index") && fields.containsKey("total");
        List<String> parts = new ArrayList<>();
        fields.forEach((field, value) -> {
            if (chunk && field.equals("total")) {
                return;
            }
            if (chunk && field.equals("index")) {
                parts.add("index=" + value + "/" + fields.get("total"));
            } else if (chunk && value instanceof byte[] b) {
                parts.add(b.length + " bytes");
            } else if (value instanceof byte[] b) {
                int[] unsigned = new int[b.length];
                Arrays.setAll(unsigned, i -> b[i] & 0xFF);
                parts.add(field + "=" + Arrays.toString(unsigned));
            } else {
                parts.add(field + "=" + value);
            }
        });
        return type.getSimpleName() + "(" + String.join(", ", parts) + ")";
    }
}
