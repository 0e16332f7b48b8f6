// Stand-in for Minecraft's WeighedSoundEvents: a registered sound event (from a sounds.json entry).
package net.minecraft.client.sounds;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    private final ResourceLocation location;
    private final List<String> sounds;

    /** Host: the event id and the sound file names its sounds.json entry lists. */
    public WeighedSoundEvents(ResourceLocation location, List<String> sounds) {
        this.location = location;
        this.sounds = List.copyOf(sounds);
    }

    /** Host: the event id. */
    public ResourceLocation getLocation() {
        return location;
    }

    /** Host: the sound files named by the entry (empty for the built-in vanilla events). */
    public List<String> getSounds() {
        return sounds;
    }
}
