/*
 * Carries one emote start between client and server: a client sends it, the server handler passes
 * it to ServerSync.onEmote, which relays a copy stamped with the sender's UUID to the other
 * equipped players, and on those clients EmoteManager.onRelay receives it on the main thread.
 */
package com.solvovio.loader.network;

import com.solvovio.loader.client.EmoteManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A player started the named emote. Server -> client relays it to the other
 * players, like the toggle packets.
 */
public record EmotePacket(UUID player, String name) {

    /**
     * Passed to both the writer in encode and the reader in decode, and checked again by
     * ServerSync.onEmote before it relays anything.
     */
    public static final int MAX_NAME = 64;

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(player);
        buf.m_130072_(name, MAX_NAME);
    }

    public static EmotePacket decode(FriendlyByteBuf buf) {
        return new EmotePacket(buf.m_130259_(), buf.m_130136_(MAX_NAME));
    }

    public static void handle(EmotePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ServerPlayer sender = ctx.getSender();
        if (sender != null) {
            ctx.enqueueWork(() -> ServerSync.onEmote(sender, packet));
        } else {
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> EmoteManager.onRelay(packet)));
        }
        ctx.setPacketHandled(true);
    }
}
