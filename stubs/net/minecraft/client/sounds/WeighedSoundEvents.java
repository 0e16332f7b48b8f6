// Stand-in for Minecraft's WeighedSoundEvents: a registered sound event (from a sounds.json entry).
package net.minecraft.client.sounds;

public class WeighedSoundEvents {
}
