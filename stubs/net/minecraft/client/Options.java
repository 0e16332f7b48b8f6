// Stand-in for Minecraft's Options: only the player-list key the mod reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping f_92099_ = new KeyMapping("key.playerlist", 258, "key.categories.multiplayer");
}
