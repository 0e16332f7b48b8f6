// Stand-in for Minecraft's ClientLevel: the client's world; holds the players the host adds and its game time.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    /** players: the host adds and removes them. */
    public List<AbstractClientPlayer> m_6907_() {
        return players;
    }
}
