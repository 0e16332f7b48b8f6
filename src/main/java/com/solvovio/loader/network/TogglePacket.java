/*
 * Carries a player's layer mask as a plain int: an upload goes to ServerSync.onToggles, which
 * keeps the last mask per player and relays it under the sender's UUID, and a relay on a client
 * reaches ToggleLayers.onRemoteMask.
 */
package com.solvovio.loader.network;

import com.solvovio.loader.client.ToggleLayers;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A player flipped a layer toggle. Server -> client relays it to the other
 * players, like {@link EmotePacket} and {@link FlightPacket}.
 */
public record TogglePacket(UUID player, int mask) {

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(player);
        buf.writeInt(mask);
    }

    public static TogglePacket decode(FriendlyByteBuf buf) {
        return new TogglePacket(buf.m_130259_(), buf.readInt());
    }

    public static void handle(TogglePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ServerPlayer sender = ctx.getSender();
        if (sender != null) {
            ctx.enqueueWork(() -> ServerSync.onToggles(sender, packet));
        } else {
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ToggleLayers.onRemoteMask(packet.player(), packet.mask())));
        }
        // Marked handled on both sides, because the real work is queued to the main thread above
        // rather than done on the network thread.
        ctx.setPacketHandled(true);
    }
}
