/*
 * Carries one player's slider byte array: an upload goes to ServerSync.onSliders, which keeps the
 * latest array per player to replay to later joiners and relays it under the sender's UUID, and a
 * relay on a client reaches ToggleLayers.onRemoteValues.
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
 * A player adjusted their slider morphs. Server -> client relays it to the other
 * players, like the toggle packets.
 */
public record SliderPacket(UUID player, byte[] values) {

    /** Largest accepted slider count. Guards against hostile sizes. */
    public static final int MAX = 32;

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(player);
        buf.m_130087_(values);
    }

    public static SliderPacket decode(FriendlyByteBuf buf) {
        // The same MAX bounds the read here, and ServerSync.onSliders drops any array longer than
        // MAX before storing it, so a stored array never holds more than 32 entries.
        return new SliderPacket(buf.m_130259_(), buf.m_130101_(MAX));
    }

    public static void handle(SliderPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ServerPlayer sender = ctx.getSender();
        if (sender != null) {
            ctx.enqueueWork(() -> ServerSync.onSliders(sender, packet));
        } else {
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ToggleLayers.onRemoteValues(packet.player(), packet.values())));
        }
        ctx.setPacketHandled(true);
    }
}
