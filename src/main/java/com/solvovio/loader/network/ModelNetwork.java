package com.solvovio.loader.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Model sync channel. The client sends its bundle, the server caches it, and every
 * bundle is relayed to anyone who joins later.
 * <p>A bundle is uploaded as fixed-size {@link ChunkPacket}s, so a big one never
 * has to fit a single packet. There is no acknowledgement: the server drops an
 * upload whose chunks arrive out of order, and every upload is full-state, so the
 * next one replaces it.
 */
public final class ModelNetwork {

    private ModelNetwork() {
    }

    private static final String PROTOCOL = "1";

    /** Largest model bundle accepted, in bytes. */
    public static final int MAX_BUNDLE_BYTES = 10_000_000;

    /** Payload bytes carried by one packet. */
    public static final int CHUNK_BYTES = 30_000;

    /** Largest chunk count a bundle may claim. Guards against a hostile value. */
    public static final int MAX_CHUNKS = MAX_BUNDLE_BYTES / CHUNK_BYTES + 1;

    /**
     * Both predicates accept every version string, so no peer is refused over PROTOCOL; the server
     * checks for the channel per player instead.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("ailurusloader", "models"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(v -> true)
            .serverAcceptedVersions(v -> true)
            .simpleChannel();

    /**
     * These discriminators travel on the wire, so both sides must register the same class under
     * each number; renumbering makes peers misread packets.
     */
    public static void register() {
        CHANNEL.registerMessage(0, ChunkPacket.class, ChunkPacket::encode, ChunkPacket::decode, ChunkPacket::handle);
        CHANNEL.registerMessage(1, EmotePacket.class, EmotePacket::encode, EmotePacket::decode, EmotePacket::handle);
        CHANNEL.registerMessage(2, PresencePacket.class, PresencePacket::encode, PresencePacket::decode, PresencePacket::handle);
        CHANNEL.registerMessage(3, TogglePacket.class, TogglePacket::encode, TogglePacket::decode, TogglePacket::handle);
        CHANNEL.registerMessage(4, FlightPacket.class, FlightPacket::encode, FlightPacket::decode, FlightPacket::handle);
        CHANNEL.registerMessage(5, SliderPacket.class, SliderPacket::encode, SliderPacket::decode, SliderPacket::handle);
    }
}
