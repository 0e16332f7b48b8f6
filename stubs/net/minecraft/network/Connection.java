// Stand-in for Minecraft's Connection: one end of a player's link; here it only knows whether the far end has the mod's channel.
package net.minecraft.network;

public class Connection {
    /** Host: true when the other end of this connection runs the mod (its channel is present). */
    public final boolean hasMod;

    public Connection(boolean hasMod) {
        this.hasMod = hasMod;
    }
}
