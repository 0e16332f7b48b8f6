package com.solvovio.loader.client;

import com.solvovio.loader.SolvovioLoader;
import com.solvovio.loader.network.ChunkPacket;
import com.solvovio.loader.network.ModelNetwork;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The <b>sharing</b> half of the network feature, active only on a server
 * <i>that runs this mod</i>:
 * <ol>
 *   <li>Send your <b>selected model</b> (or a "none" signal if you deselected)
 *       to the server, chunked.</li>
 *   <li>Accept other players' chunked models, reassemble them, and keep the
 *       compiled result per player.</li>
 *   <li>On logout, drop everything so two worlds' models never mix.</li>
 * </ol>
 *
 * Uploads are gated on {@code isRemotePresent} so we never send to a server
 * without the mod.
 */
@Mod.EventBusSubscriber(modid = "ailurusloader", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientSync {

    /** Per-player reassembly buffer for an in-flight remote model. */
    private static final class Download {
        /**
         * Number of chunks expected, not bytes.
         */
        final int total;
        //* Grows as chunks arrive; the total is capped at 10 000 000 bytes.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        /**
         * Index of the next chunk accepted; any other index abandons the download.
         */
        int next;
        Download(int total) { this.total = total; }
    }

    /** Compiled models of the other connected players. */
    private static final Map<UUID, LoadedPlayerModel> REMOTE = new HashMap<>();
    /** In-flight downloads, by sender. */
    private static final Map<UUID, Download> DOWNLOADS = new HashMap<>();

    /** Status text describing the last sharing attempt. */
    private static String status = "";

    private ClientSync() { }


    /** Status line: current sync state / why nothing was sent. */
    public static String status() {
        return status;
    }

    /** The compiled model for a connected remote player, or {@code null}. */
    public static LoadedPlayerModel remoteModel(UUID player) {
        return REMOTE.get(player);
    }

    private static boolean serverHasMod() {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // Only a server that has this mod's channel counts.
        return connection != null && ModelNetwork.CHANNEL.isRemotePresent(connection.m_104910_());
    }

    /** The last bundle we uploaded, so we do not resend it. */
    private static byte[] lastSent;
    /** True once we told the server "no model", so we do not re-send that either. */
    private static boolean lastSentClear;

    /**
     * Upload the locally selected model to the connected server, which relays it
     * to the others, or send the "none" signal when nothing is selected. It is
     * skipped when it is unchanged, so reselecting the same file does not
     * re-upload.
     *
     * <p>Called on login; a no-op toward a server without the mod.
     */
    public static void uploadLocal() {
        // The sent-state flags are left unchanged, so a later call still knows what the server
        // last received.
        if (!serverHasMod() || Minecraft.m_91087_().f_91074_ == null) {
            status = "";
            return;
        }
        UUID self = Minecraft.m_91087_().f_91074_.m_20148_();

        LoadedPlayerModel model = ModelLibrary.get().active();
        if (model == null) {
            //* Nothing selected -> tell the server to drop our model for others,
            //* once per change from "model" to "none".
            if (!lastSentClear) {
                ModelNetwork.CHANNEL.sendToServer(ChunkPacket.clear(self));
                lastSentClear = true;
                // Forgetting the last bundle means reselecting the same model after clearing
                // uploads it again.
                lastSent = null;
            }
            status = "";
            return;
        }

        byte[] bundle;
        try {
            bundle = model.toBundle();
        } catch (IOException e) {
            SolvovioLoader.LOGGER.error("Could not pack the model for sharing", e);
            status = "Could not share: " + e.getMessage();
            return;
        }

        //* Keep one bundle under our sanity ceiling so a stray huge/odd file cannot
        //* chunk forever or stall the connection.
        if (bundle.length > ModelNetwork.MAX_BUNDLE_BYTES) {
            // Nothing is sent, so others keep whatever was shared before.
            status = String.format("Too big to share (%.1f MB, max %.1f MB)",
                bundle.length / 1e6, ModelNetwork.MAX_BUNDLE_BYTES / 1e6);
            return;
        }
        //* Nothing changed since last time -> skip the re-upload.
        if (!lastSentClear && Arrays.equals(bundle, lastSent)) return;

        // Rounds up to 30 000-byte chunks. Example: 65 000 bytes → 3 chunks (30 000, 30 000, 5
        // 000). 10 000 000 bytes → 334, the receiver's limit.
        int total = (bundle.length + ModelNetwork.CHUNK_BYTES - 1) / ModelNetwork.CHUNK_BYTES;
        for (int i = 0; i < total; i++) {
            int from = i * ModelNetwork.CHUNK_BYTES;
            byte[] part = Arrays.copyOfRange(bundle, from, Math.min(bundle.length, from + ModelNetwork.CHUNK_BYTES));
            ModelNetwork.CHANNEL.sendToServer(new ChunkPacket(self, i, total, part));
        }
        // Recorded only after all chunks are queued. The first upload always proceeds because
        // nothing equals a null lastSent.
        lastSent = bundle;
        lastSentClear = false;
        status = String.format("Shared with other players (%.0f KB)", bundle.length / 1024.0);
    }

    //* -------------------------------------------------- receiving (relay) ----

    /**
     * Players known to have the mod. Tracked independently of the model transfer
     * so even someone who has not picked a model yet counts as connected.
     */
    private static final Set<UUID> USERS = new HashSet<>();

    /** A player joined-with or left-without the mod. */
    public static void onPresence(UUID player, boolean present) {
        // Our own presence is ignored, so the counts only cover others.
        if (Minecraft.m_91087_().f_91074_ != null
            && player.equals(Minecraft.m_91087_().f_91074_.m_20148_())) return;
        if (present) USERS.add(player); else USERS.remove(player);
    }

    /** Is this player a connected mod user (model or not)? */
    public static boolean isUser(UUID player) {
        // Sending a model also marks someone as a user, even without a presence message.
        return USERS.contains(player) || REMOTE.containsKey(player);
    }

    /** How many other mod users are connected. */
    public static int otherUserCount() {
        // A union, so a player in both sets counts once.
        Set<UUID> all = new HashSet<>(USERS);
        all.addAll(REMOTE.keySet());
        return all.size();
    }

    /**
     * Hand off one chunk relayed by the server. Assemble the per-player buffer and,
     * once complete, compile the model for that player only.
     */
    public static void onRelay(ChunkPacket p) {
        UUID owner = p.owner();
        if (Minecraft.m_91087_().f_91074_ != null
            && owner.equals(Minecraft.m_91087_().f_91074_.m_20148_())) {
            return;
        }

        //* total == 0 is the server's "this player cleared their model" signal.
        if (p.total() == 0) {
            // Cancels any partial download and releases the compiled model.
            DOWNLOADS.remove(owner);
            drop(owner);
            return;
        }
        // MAX_CHUNKS, 334, is 10 000 000 / 30 000 rounded up. A bad total drops the partial
        // download but keeps an already compiled model.
        if (p.total() < 0 || p.total() > ModelNetwork.MAX_CHUNKS) {
            DOWNLOADS.remove(owner);
            return;
        }

        Download d = DOWNLOADS.get(owner);
        // Chunk 0 always restarts, discarding any partial download from the same sender.
        if (p.index() == 0) {
            d = new Download(p.total());
            DOWNLOADS.put(owner, d);
        }
        // d is null when chunk 0 was never seen.
        if (d == null || d.total != p.total() || d.next != p.index()) {
            //* Out of sequence (a packet was dropped/reordered): abandon the model
            DOWNLOADS.remove(owner);
            return;
        }
        // Chunk size is not checked here; the running total is checked just below.
        d.bytes.write(p.data(), 0, p.data().length);
        d.next++;

        if (d.bytes.size() > ModelNetwork.MAX_BUNDLE_BYTES) { //* refuse oversized bundles
            DOWNLOADS.remove(owner);
            return;
        }
        // Wait for the remaining chunks.
        if (d.next < d.total) return;

        //* Complete: replace any previous model of this player with the parsed one.
        DOWNLOADS.remove(owner);
        // The old model is released before parsing, so a bundle that fails to parse leaves this
        // player with no model.
        drop(owner);
        try {
            LoadedPlayerModel received = LoadedPlayerModel.fromBundle("remote_" + owner, d.bytes.toByteArray());
            received.bundleBytes = d.bytes.size(); //* record the received size
            REMOTE.put(owner, received);
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so a malformed bundle cannot escape the network
            // handler.
            SolvovioLoader.LOGGER.warn("Ignoring a model received for player {}: {}", owner, e.getMessage());
        }
    }

    private static void drop(UUID owner) {
        LoadedPlayerModel old = REMOTE.remove(owner);
        // close() releases what the model holds; removal alone would not.
        if (old != null) old.close();
    }


    /** On server login: upload the selection. */
    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        //* Fresh connection: nothing is known to have been sent yet, so allow the
        //* first upload.
        lastSent = null;
        // Clearing both flags lets the first upload and the first "none" signal go out on this
        // connection.
        lastSentClear = false;
        uploadLocal();
        //* Send the current toggle-layer state for this connection.
        ToggleLayers.sendCurrent();
    }

    /** Leave the connection: clear all shared state so another world is clean. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        EmoteManager.clear();
        ToggleLayers.clear();
        FlightState.clear();
        ChatText.clear();
        USERS.clear();
        //* Release the remote models before forgetting them.
        REMOTE.values().forEach(LoadedPlayerModel::close);
        // Closed before clearing, since cleared models could no longer be closed.
        REMOTE.clear();
        DOWNLOADS.clear();
        lastSent = null;
        lastSentClear = false;
        status = "";
    }
}
