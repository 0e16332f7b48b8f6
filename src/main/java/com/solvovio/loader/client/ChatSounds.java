/*
 * Holds the built-in chat voice presets and plays chat sounds, either positioned near the local
 * player or as non-positional UI sounds. Both play paths first check that the sound id is
 * non-empty and that its lookup returns a registered event, and otherwise do nothing.
 */
package com.solvovio.loader.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * The chat voice preset list and helpers to play chat sounds.
 */
public final class ChatSounds {
    private ChatSounds() {}

    public record Preset(String id, String label) {}

    /** Built-in chat voice presets. */
    public static final List<Preset> PRESETS = List.of(
            new Preset("ailurusloader:chat_al", "Alphys"),
            new Preset("ailurusloader:chat_asg", "Asgore"),
            new Preset("ailurusloader:chat_ber", "Berdly"),
            new Preset("ailurusloader:chat_echo", "Echo"),
            new Preset("ailurusloader:chat_jok", "Jok"),
            new Preset("ailurusloader:chat_lan", "Lancer"),
            new Preset("ailurusloader:chat_noe", "Noelle"),
            new Preset("ailurusloader:chat_pap", "Papyrus"),
            new Preset("ailurusloader:chat_ral", "Ralsei"),
            new Preset("ailurusloader:chat_rud", "Rud"),
            new Preset("ailurusloader:chat_sans", "Sans"),
            new Preset("ailurusloader:chat_spam", "Spamton"),
            new Preset("ailurusloader:chat_sus", "Susie"),
            new Preset("ailurusloader:chat_tor", "Toriel"),
            new Preset("ailurusloader:chat_und", "Undyne"));

    /**
     * Falls back to the id itself, so a custom sound id with no preset displays as its raw id.
     * Together with idForLabel the mapping round-trips: "ailurusloader:chat_sans" gives "Sans",
     * and "Sans" gives the id back.
     */
    public static String labelFor(String id) {
        for (Preset p : PRESETS) if (p.id.equals(id)) return p.label;
        return id;
    }

    /**
     * Inverse of labelFor; an unmatched label is returned unchanged, so a typed custom id survives
     * the conversion. The first match wins, which relies on the preset labels being distinct.
     */
    public static String idForLabel(String label) {
        for (Preset p : PRESETS) if (p.label.equals(label)) return p.id;
        return label;
    }

    /** Preview a chat sound at the local player's position, with its configured volume and pitch. */
    public static void preview(PlayerModelConfig.ChatText t) {
        // Does nothing when there is no local player; the sound is placed one block above the
        // player's position.
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        if (me != null) play(t.sound, me.m_20185_(), me.m_20186_() + 1.0, me.m_20189_(),
                t.soundVolume, t.soundPitch);
    }

    /** Play a sound as a non-positional UI sound, if it is registered. */
    public static void playUi(String soundId, float volume, float pitch) {
        // An empty id becomes null before parsing, and the guard below also skips an id whose
        // event lookup returns null.
        ResourceLocation id = soundId.isEmpty() ? null : ResourceLocation.m_135820_(soundId);
        Minecraft mc = Minecraft.m_91087_();
        if (id == null || mc.m_91106_().m_120384_(id) == null) return;
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvent.m_262824_(id), pitch, volume));
    }

    static void play(String soundId, double x, double y, double z, float volume, float pitch) {
        if (soundId.isEmpty()) return;
        ResourceLocation id = ResourceLocation.m_135820_(soundId);
        Minecraft mc = Minecraft.m_91087_();
        if (id == null || mc.m_91106_().m_120384_(id) == null) {
            return;
        }
        // Played in the player sound category, so that volume setting scales it, with a fresh
        // random source for each instance.
        mc.m_91106_().m_120367_(new SimpleSoundInstance(SoundEvent.m_262824_(id), SoundSource.PLAYERS,
                volume, pitch, RandomSource.m_216327_(), x, y, z));
    }
}
