/*
 * Carries a player's flying flag: an upload goes to ServerSync.onFlight, which records it in its
 * FLYING set and relays it under the sender's UUID, while a relay arriving at a client goes to
 * FlightState.onRemote.
 */
package com.solvovio.loader.network;

import com.solvovio.loader.client.FlightState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A player's flight state changed. Server -> client relays it to the other
 * players, like the toggle packets.
 */
public record FlightPacket(UUID player, boolean flying) {

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(player);
        buf.writeBoolean(flying);
    }

    public static FlightPacket decode(FriendlyByteBuf buf) {
        return new FlightPacket(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(FlightPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ServerPlayer sender = ctx.getSender();
        if (sender != null) {
            // The client-supplied player field is not used here, since ServerSync rebuilds the
            // relay from the sender, and only a true state is replayed to players who join later.
            ctx.enqueueWork(() -> ServerSync.onFlight(sender, packet));
        } else {
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> FlightState.onRemote(packet.player(), packet.flying())));
        }
        ctx.setPacketHandled(true);
    }
}
