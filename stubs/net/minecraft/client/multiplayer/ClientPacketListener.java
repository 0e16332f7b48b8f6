// Stand-in for Minecraft's ClientPacketListener: the client's side of the server link, with the tab list.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.Connection;

public class ClientPacketListener {
    private final Connection connection;
    /** Host: the tab list by player id, in join order; the host adds and removes entries. */
    public final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection m_104910_() {
        return connection;
    }

    public Collection<PlayerInfo> m_105142_() {
        return Collections.unmodifiableCollection(players.values());
    }

    public PlayerInfo m_104949_(UUID id) {
        return players.get(id);
    }
}
