// Stand-in for Minecraft's Level: a world with a game time the host advances.
package net.minecraft.world.level;

public abstract class Level {
    /** Host: game time in ticks. */
    public long gameTime;

    public long m_46467_() {
        return gameTime;
    }
}
