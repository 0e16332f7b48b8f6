// Stand-in for Minecraft's RandomSource: a random source handed to sound instances (nothing draws from it here).
package net.minecraft.util;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() {
        return new RandomSource() {
        };
    }
}
