package com.solvovio.loader.client;

import com.solvovio.loader.network.FlightPacket;
import com.solvovio.loader.network.ModelNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;

/**
 * Tracks who is flying, from the vanilla flying flag: yourself read live, others as sent over
 * the network.
 */
public final class FlightState {

    private FlightState() {}

    /**
     * Holds only players reported as flying; absence means not flying.
     */
    private static final Map<UUID, Boolean> REMOTE = new HashMap<>();
    private static boolean lastSent;

    /** Is this player flying? Yourself from the live flag, others from the wire. */
    public static boolean isFlying(AbstractClientPlayer player) {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        // The local player is read from the live flag, so it never waits on a round trip.
        if (me != null && player.m_20148_().equals(me.m_20148_()))
            return me.m_150110_().f_35935_;
        return REMOTE.getOrDefault(player.m_20148_(), false);
    }

    public static void onRemote(UUID player, boolean flying) {
        if (flying) REMOTE.put(player, true);
        else REMOTE.remove(player);
    }

    public static void clear() {
        REMOTE.clear();
        // Resetting to false means a player who is already flying after rejoining sends true again
        // on the first tick.
        lastSent = false;
    }

    /** Sends the local flying flag to the server whenever it changes, whichever way it toggled. */
    public static void tickLocal(Minecraft mc) {
        LocalPlayer me = mc.f_91074_;
        ClientPacketListener net = mc.m_91403_();
        if (me == null || net == null) return;
        boolean now = me.m_150110_().f_35935_;
        if (now == lastSent) return;
        // Updated even when the server lacks the channel, so that change is never sent later.
        lastSent = now;
        if (ModelNetwork.CHANNEL.isRemotePresent(net.m_104910_()))
            ModelNetwork.CHANNEL.sendToServer(new FlightPacket(me.m_20148_(), now));
    }
}
