// Stand-in for Minecraft's Abilities: a player's abilities; only creative flight is used.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35935_;
}
