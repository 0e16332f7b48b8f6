package com.solvovio.loader.client;

import com.solvovio.loader.network.EmotePacket;
import com.solvovio.loader.network.ModelNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

import software.bernie.geckolib.util.RenderUtils;

/**
 * Who is playing which emote, keyed by UUID so it also covers other players.
 */
public final class EmoteManager {

    private EmoteManager() {}

    /** What's playing and when it started; `inline` is set for play-once emotes. */
    public record Active(String name, double startTick, PlayerModelConfig.Emote inline) {}

    /**
     * At most one active emote per player; starting another replaces it.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();

    public static Active get(UUID player) {
        return ACTIVE.get(player);
    }

    public static void play(UUID player, String name) {
        ACTIVE.put(player, new Active(name, RenderUtils.getCurrentTick(), null));
    }

    /**
     * Play an animation named IN the model once, as an inline emote that doesn't hold and isn't
     * stopped by moving. Runs under "toggle:" plus the animation name.
     */
    public static void playOnce(UUID player, String animation) {
        PlayerModelConfig.Emote e = new PlayerModelConfig.Emote();
        // The "toggle:" prefix keeps these inline plays apart from emotes listed by name in the
        // config.
        e.name = "toggle:" + animation;
        e.animation = animation;
        e.hold = false;
        e.stopOnMove = false;
        ACTIVE.put(player, new Active(e.name, RenderUtils.getCurrentTick(), e));
    }

    public static void stop(UUID player) {
        ACTIVE.remove(player);
    }

    public static void clear() {
        ACTIVE.clear();
    }

    // --- Yourself ---

    /** Play locally now and tell the server for the others; without a player, play on the preview. */
    public static void playLocal(String name) {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        if (me == null) {
            // With no local player, emotes play on the preview actor and nothing is sent.
            play(PreviewActor.ID, name);
            return;
        }
        play(me.m_20148_(), name);
        send(me, name);
    }

    /** Stop whatever is playing, locally and for the others. */
    public static void stopLocal() {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        if (me == null) {
            ACTIVE.remove(PreviewActor.ID);
            return;
        }
        // Only tell the others if something was actually stopped.
        if (ACTIVE.remove(me.m_20148_()) == null) return;
        // An empty name is the stop signal, matching how `onRelay` reads it.
        send(me, "");
    }

    private static void send(LocalPlayer me, String name) {
        ClientPacketListener net = Minecraft.m_91087_().m_91403_();
        // Without the channel on the server, the emote still plays locally but nobody else sees
        // it.
        if (net != null && ModelNetwork.CHANNEL.isRemotePresent(net.m_104910_()))
            ModelNetwork.CHANNEL.sendToServer(new EmotePacket(me.m_20148_(), name));
    }

    /** A play or stop relayed from the server; an empty name means stop. */
    public static void onRelay(EmotePacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        // Our own plays echoed back — we already know.
        if (mc.f_91074_ != null && msg.player().equals(mc.f_91074_.m_20148_())) return;
        if (msg.name().isEmpty()) stop(msg.player());
        else play(msg.player(), msg.name());
    }
}
