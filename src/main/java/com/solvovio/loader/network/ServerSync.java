package com.solvovio.loader.network;

import com.solvovio.loader.SolvovioLoader;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server side of auto-sync: reassembles uploaded bundles, keeps them, hands them to
 * newcomers, and removes them when their owner leaves.
 */
@Mod.EventBusSubscriber(modid = "ailurusloader", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ServerSync {

    private ServerSync() {
    }

    /** One player's in-progress upload. Exists from chunk 0 to the last chunk. */
    private static final class Upload {
        final int total;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int next; // the only chunk index we will accept

        Upload(int total) {
            this.total = total;
        }
    }

    /** Latest complete bundle each player uploaded, relayed to anyone who joins. */
    private static final Map<UUID, byte[]> STORED = new HashMap<>();

    /** Mid-upload bundles. Kept apart from STORED, so a half-uploaded bundle is never relayed. */
    private static final Map<UUID, Upload> UPLOADS = new HashMap<>();

    /** One chunk arrived. Reassemble, store and relay once the last one lands. */
    static void onUpload(ServerPlayer sender, ChunkPacket packet) {
        // The handlers reach here through enqueueWork, so these plain HashMaps are used on the
        // server thread, not the network thread.
        UUID id = sender.m_20148_();

        // A clear is taken before any validation, so its index and data are never checked; it
        // wipes the pending and stored bundle and tells the others.
        if (packet.total() == 0) {
            UPLOADS.remove(id);
            STORED.remove(id);
            broadcast(sender, ChunkPacket.clear(id));
            return;
        }

        // MAX_CHUNKS is 10,000,000 / 30,000 + 1 = 334, since 333 chunks hold only 9,990,000 bytes.
        // A bad chunk discards the upload in progress but keeps the stored bundle.
        if (packet.total() < 0 || packet.total() > ModelNetwork.MAX_CHUNKS
                || packet.data().length > ModelNetwork.CHUNK_BYTES) {
            UPLOADS.remove(id); // malformed; drop and forget
            return;
        }

        Upload up = UPLOADS.get(id);
        // Chunk 0 with any total replaces an unfinished upload, so a restarted upload never has to
        // finish the old one.
        if (packet.index() == 0) {
            up = new Upload(packet.total()); // a fresh bundle always starts here
            UPLOADS.put(id, up);
        }
        // A negative or skipped index never matches next, which starts at 0 and only grows; a
        // total that changes mid-upload is also rejected.
        if (up == null || up.total != packet.total() || up.next != packet.index()) {
            UPLOADS.remove(id); // stray or out of order; the next bundle is a chunk 0 that resets
            return;
        }

        up.bytes.write(packet.data(), 0, packet.data().length);
        up.next++;
        // Checked after the write, so the buffer can pass the limit by up to one chunk before it
        // is dropped; 334 full chunks would be 10,020,000 bytes.
        if (up.bytes.size() > ModelNetwork.MAX_BUNDLE_BYTES) {
            UPLOADS.remove(id);
            SolvovioLoader.LOGGER.warn("{} sent a model bundle over the size limit; ignored", sender.m_36316_().getName());
            return;
        }
        if (up.next < up.total) {
            return;
        }

        // complete: store it, then forward the reassembled bundle to everyone else
        UPLOADS.remove(id);
        byte[] bundle = up.bytes.toByteArray();
        STORED.put(id, bundle);
        // sendBundle skips players without the channel; the uploader is skipped because it already
        // has the bundle.
        for (ServerPlayer other : sender.f_8924_.m_6846_().m_11314_()) {
            if (other != sender) {
                sendBundle(other, id, bundle);
            }
        }
    }

    /** Newcomer: send them every stored bundle, and announce them to the others. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joiner) || !hasMod(joiner)) {
            return;
        }
        PresencePacket joined = new PresencePacket(joiner.m_20148_(), true);
        // Each exchange pairs the newcomer with one equipped player; players without the channel
        // are left out.
        for (ServerPlayer other : joiner.f_8924_.m_6846_().m_11314_()) {
            if (other == joiner || !hasMod(other)) {
                continue;
            }
            // the newcomer learns about this equipped player
            ModelNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> joiner),
                    new PresencePacket(other.m_20148_(), true));
            if (FLYING.contains(other.m_20148_())) {
                ModelNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> joiner),
                        new FlightPacket(other.m_20148_(), true));
            }
            Integer layers = TOGGLES.get(other.m_20148_());
            if (layers != null) {
                ModelNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> joiner),
                        new TogglePacket(other.m_20148_(), layers));
            }
            byte[] sliders = SLIDERS.get(other.m_20148_());
            if (sliders != null) {
                ModelNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> joiner),
                        new SliderPacket(other.m_20148_(), sliders));
            }
            // and this player learns about the newcomer
            ModelNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> other), joined);
        }
        // Bundles go after the presence and state packets above; the joiner's own stored bundle,
        // if any, is not sent back.
        STORED.forEach((owner, bundle) -> {
            if (!owner.equals(joiner.m_20148_())) {
                sendBundle(joiner, owner, bundle);
            }
        });
    }

    /** Last slider values per player; sent to newcomers. */
    private static final Map<UUID, byte[]> SLIDERS = new HashMap<>();

    static void onSliders(ServerPlayer sender, SliderPacket packet) {
        if (packet.values().length > SliderPacket.MAX) {
            return;
        }
        // The same array is stored and relayed, so a newcomer gets exactly the last values sent.
        SLIDERS.put(sender.m_20148_(), packet.values());
        SliderPacket relay = new SliderPacket(sender.m_20148_(), packet.values());
        for (ServerPlayer other : sender.f_8924_.m_6846_().m_11314_()) {
            if (other != sender && hasMod(other)) {
                ModelNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> other), relay);
            }
        }
    }

    /** Layer masks per player, replayed to new joiners. */
    private static final Map<UUID, Integer> TOGGLES = new HashMap<>();

    static void onToggles(ServerPlayer sender, TogglePacket packet) {
        TOGGLES.put(sender.m_20148_(), packet.mask());
        TogglePacket relay = new TogglePacket(sender.m_20148_(), packet.mask());
        for (ServerPlayer other : sender.f_8924_.m_6846_().m_11314_()) {
            if (other != sender && hasMod(other)) {
                ModelNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> other), relay);
            }
        }
    }

    /** Players flying right now; sent to a newcomer who missed the packet. */
    private static final Set<UUID> FLYING = new HashSet<>();

    /** A flight state changed; remember it and relay to the other equipped clients. */
    static void onFlight(ServerPlayer sender, FlightPacket packet) {
        // Only flying players are remembered, so newcomers get a flight packet just for them; a
        // landing is still relayed.
        if (packet.flying()) {
            FLYING.add(sender.m_20148_());
        } else {
            FLYING.remove(sender.m_20148_());
        }
        FlightPacket relay = new FlightPacket(sender.m_20148_(), packet.flying());
        for (ServerPlayer other : sender.f_8924_.m_6846_().m_11314_()) {
            if (other != sender && hasMod(other)) {
                ModelNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> other), relay);
            }
        }
    }

    /** An emote was asked for; relay it to the other players. */
    static void onEmote(ServerPlayer sender, EmotePacket packet) {
        if (packet.name().length() > EmotePacket.MAX_NAME) {
            return; // hostile length
        }
        EmotePacket relay = new EmotePacket(sender.m_20148_(), packet.name());
        for (ServerPlayer other : sender.f_8924_.m_6846_().m_11314_()) {
            if (other != sender && hasMod(other)) {
                ModelNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> other), relay);
            }
        }
    }

    /** Leaver: drop their state and bundle and tell everyone they left. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer leaver) || !hasMod(leaver)) {
            return;
        }
        TOGGLES.remove(leaver.m_20148_());
        SLIDERS.remove(leaver.m_20148_());
        FLYING.remove(leaver.m_20148_());
        PresencePacket left = new PresencePacket(leaver.m_20148_(), false);
        for (ServerPlayer other : leaver.f_8924_.m_6846_().m_11314_()) {
            if (other != leaver && hasMod(other)) {
                ModelNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> other), left);
            }
        }
        UUID id = leaver.m_20148_();
        UPLOADS.remove(id); // never remembered, so nobody ever sees a half-upload
        // A clear goes out only if a bundle was stored, so no one is told to drop one they never
        // received.
        if (STORED.remove(id) != null) {
            broadcast(leaver, ChunkPacket.clear(id));
        }
    }

    /** Server stop drops stored and pending bundles. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static maps outlive one server run in the same JVM, so the bundles are emptied here.
        STORED.clear();
        UPLOADS.clear();
    }

    /** Send one packet to every other player that carries the mod. */
    private static void broadcast(ServerPlayer except, ChunkPacket packet) {
        for (ServerPlayer other : except.f_8924_.m_6846_().m_11314_()) {
            if (other != except && hasMod(other)) {
                send(other, packet);
            }
        }
    }

    /** Send a whole bundle to {@code to}, split into chunks. */
    private static void sendBundle(ServerPlayer to, UUID owner, byte[] bundle) {
        if (!hasMod(to)) {
            return;
        }
        // Ceiling division: 65,000 bytes gives (65,000 + 29,999) / 30,000 = 3 chunks of 30,000,
        // 30,000 and 5,000. An empty bundle gives total 0 and sends nothing.
        int total = (bundle.length + ModelNetwork.CHUNK_BYTES - 1) / ModelNetwork.CHUNK_BYTES;
        for (int i = 0; i < total; i++) {
            int from = i * ModelNetwork.CHUNK_BYTES;
            byte[] part = Arrays.copyOfRange(bundle, from, Math.min(bundle.length, from + ModelNetwork.CHUNK_BYTES));
            send(to, new ChunkPacket(owner, i, total, part));
        }
    }

    /** Whether the player's client has the model channel, so a bare client is skipped. */
    private static boolean hasMod(ServerPlayer player) {
        // Checked on this player's connection, so a client without the channel is never sent
        // packets it cannot decode.
        return ModelNetwork.CHANNEL.isRemotePresent(player.f_8906_.f_9742_);
    }

    private static void send(ServerPlayer to, ChunkPacket packet) {
        ModelNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), packet);
    }
}
