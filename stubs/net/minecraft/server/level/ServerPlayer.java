// Stand-in for Minecraft's ServerPlayer: a player as the server sees it, with its server and connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    /** Set by the host right after construction. */
    public ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.f_8924_ = server;
    }
}
