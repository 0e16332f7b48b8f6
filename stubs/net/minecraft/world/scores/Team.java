// Stand-in for Minecraft's Team: the abstract scoreboard team type.
package net.minecraft.world.scores;

public abstract class Team {
}
