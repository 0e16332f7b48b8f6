// Stand-in for Minecraft's SoundInstance: one playing of a sound (what, how loud, where).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    /** Host: the sound's id. */
    ResourceLocation getLocation();

    /** Host: volume and pitch as given. */
    float getVolume();

    float getPitch();

    /** Host: true for a UI sound (heard at the listener, no position). */
    boolean isRelative();

    /** Host: the position of a positioned sound. */
    double getX();

    double getY();

    double getZ();
}
