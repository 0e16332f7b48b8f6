package com.solvovio.loader.client.screen;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** Paired event + play helper for the menus' own clips ({@code sounds.json} names). */
final class MenuSounds {
    private MenuSounds() {}

    /**
     * Ids in the "ailurusloader" namespace; each name must have an entry in sounds.json.
     */
    static final SoundEvent OPEN = event("menu_open");
    static final SoundEvent CLOSE = event("menu_close");
    static final SoundEvent CLICK = event("click");
    static final SoundEvent SLIDER = event("slider_drag");
    static final SoundEvent DELETE = event("delete");

    private static final Random RANDOM = new Random();

    private static SoundEvent event(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("ailurusloader", name));
    }

    static void play(SoundEvent sound) {
        play(sound, 1f, 1f);
    }

    /**
     * Arguments are passed on in the order pitch, then volume.
     */
    static void play(SoundEvent sound, float pitch, float volume) {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
    }

    /** A click plus one of two vanilla panda sounds (1 in 3 the first).
     *  Pitch wanders so repeats don't get robotic. */
    static void pandaPoke() {
        play(CLICK, 1.2f, 1f);
        // nextInt(3) is 0 for one value in three, so the first sound plays a third of the time.
        SoundEvent panda = RANDOM.nextInt(3) == 0
                ? SoundEvents.f_12177_
                : SoundEvents.f_12179_;
        // nextFloat is in [0,1), so the pitch falls in [0.9, 1.3) at volume 0.9.
        play(panda, 0.9f + RANDOM.nextFloat() * 0.4f, 0.9f);
    }
}
