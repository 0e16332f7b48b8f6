/*
 * Announces that a mod-equipped player is present or gone; ServerSync builds these on login and
 * logout, and a receiving client hands them to ClientSync.onPresence.
 */
package com.solvovio.loader.network;

import com.solvovio.loader.client.ClientSync;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: another mod-equipped player joined or left.
 */
public record PresencePacket(UUID player, boolean present) {

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(player);
        buf.writeBoolean(present);
    }

    public static PresencePacket decode(FriendlyByteBuf buf) {
        return new PresencePacket(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(PresencePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // A copy that arrives from a client has a sender and is marked handled with no effect; a
        // relay runs ClientSync.onPresence on the main thread, and only on the client dist.
        if (ctx.getSender() == null) {
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientSync.onPresence(packet.player(), packet.present())));
        }
        ctx.setPacketHandled(true);
    }
}
