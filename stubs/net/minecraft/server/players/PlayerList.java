// Stand-in for Minecraft's PlayerList: the players on the server, in join order.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** The live list; the host adds and removes players on it. */
    public List<ServerPlayer> m_11314_() {
        return players;
    }
}
