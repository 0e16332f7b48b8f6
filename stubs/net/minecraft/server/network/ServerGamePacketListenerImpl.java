// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's handler for one player, holding that player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public class ServerGamePacketListenerImpl {
    /** Private in vanilla, public through Forge's access transformer. */
    public final Connection f_9742_;

    public ServerGamePacketListenerImpl(Connection connection) {
        this.f_9742_ = connection;
    }
}
