package com.solvovio.loader.network;

import com.solvovio.loader.client.ClientSync;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The unified model-network packet. A player's whole bundle is cut into fixed-size
 * chunks; one packet carries one chunk. {@link #total} is the bundle's chunk count,
 * {@link #index} this chunk's slot. {@code total == 0} means "clear this player's
 * models".
 * <p>A chunk's data is capped at {@link ModelNetwork#CHUNK_BYTES} when read.
 * <p>Server -> client relays the same record to the other clients; clears are
 * relayed too.
 */
public record ChunkPacket(UUID owner, int index, int total, byte[] data) {

    /** A clear packet: remove every model for {@code owner}. */
    public static ChunkPacket clear(UUID owner) {
        return new ChunkPacket(owner, 0, 0, new byte[0]);
    }

    /**
     * The write order is the wire format; decode reads the same fields in the same order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(owner);
        buf.m_130130_(index);
        buf.m_130130_(total);
        buf.m_130087_(data);
    }

    public static ChunkPacket decode(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so index is read before total, matching
        // encode.
        return new ChunkPacket(buf.m_130259_(), buf.m_130242_(), buf.m_130242_(), buf.m_130101_(ModelNetwork.CHUNK_BYTES));
    }

    public static void handle(ChunkPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ServerPlayer sender = ctx.getSender();
        // Only a packet a client sent has a sender; on the receiving client this is null.
        if (sender != null) {
            // upload from a player -> store it and relay to everyone else
            ctx.enqueueWork(() -> ServerSync.onUpload(sender, packet));
        } else {
            // relay from the server -> keep it
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientSync.onRelay(packet)));
        }
        // Marked handled on both paths, though the work itself runs later on the queued task.
        ctx.setPacketHandled(true);
    }
}
