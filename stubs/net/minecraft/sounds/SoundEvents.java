// Stand-in for Minecraft's SoundEvents: the few vanilla sounds used here (always registered on the host).
package net.minecraft.sounds;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** PANDA_PRE_SNEEZE */
    public static final SoundEvent f_12177_ = vanilla("entity.panda.pre_sneeze");
    /** PANDA_AMBIENT */
    public static final SoundEvent f_12179_ = vanilla("entity.panda.ambient");
    /** UI_BUTTON_CLICK: a button's down sound. */
    public static final SoundEvent f_12490_ = vanilla("ui.button.click");

    /** Host: every constant above, which the host's SoundManager treats as registered. */
    public static final List<SoundEvent> HOST_VANILLA = List.of(f_12177_, f_12179_, f_12490_);

    private SoundEvents() {
    }

    private static SoundEvent vanilla(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
    }
}
