package com.solvovio.loader.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * The content-warning <b>stickers</b> a model can display, in the order
 * <i>Sexual, Gore, Phobia</i>. Each model's warning is a bitmask of these, so a
 * model can carry several.
 *
 * <p>Each warning also carries its PNG icon (under
 * {@code textures/gui/warnings/}); the {@link #HOLD_IT} image is a separate,
 * larger picture.
 */
public enum ContentWarning {
    /**
     * The bits must stay distinct; ALL (7) is the OR of these three, so a new warning needs a new
     * bit and a larger ALL. Declaration order is the display order.
     */
    SEXUAL (1 << 0, "Sexual / suggestive content",    "nsfwwarning"),
    GORE   (1 << 1, "Gore / heavy blood",   "bloodandgorewarning"),
    PHOBIA (1 << 2, "Triggers / phobias",   "phobiawarning");
    /** The "HOLD IT" image. */
    public static final ResourceLocation HOLD_IT =
        new ResourceLocation("ailurusloader", "textures/gui/warnings/holdit.png");

    /**
     * The pixel size of a warning texture. The HOLD IT image is a 128x128
     * square; the small sticker icons are 16x16. {@code GuiGraphics.blit} needs
     * the real size to sample the whole image, so the size is looked up by which
     * ResourceLocation this is rather than assumed.
     */
    public static int textureSize(ResourceLocation icon) {
        // Every icon other than HOLD_IT is taken to be 16×16.
        return icon.equals(HOLD_IT) ? 128 : 16;
    }

    /** Mask with every warning set. */
    public static final int ALL = 7;

    public final int bit;
    public final String label;
    public final ResourceLocation icon;

    ContentWarning(int bit, String label, String iconName) {
        this.bit = bit;
        this.label = label;
        // The file name comes from iconName plus ".png".
        this.icon = new ResourceLocation("ailurusloader", "textures/gui/warnings/" + iconName + ".png");
    }

    /** Labels of every warning set in {@code mask}, in display order. */
    public static List<String> labels(int mask) {
        List<String> out = new ArrayList<>();
        // Bits with no matching warning are ignored.
        for (ContentWarning w : values()) if ((mask & w.bit) != 0) out.add(w.label);
        return out;
    }

    /** Icons of every warning set in {@code mask}, in display order. */
    public static List<ResourceLocation> icons(int mask) {
        List<ResourceLocation> out = new ArrayList<>();
        for (ContentWarning w : values()) if ((mask & w.bit) != 0) out.add(w.icon);
        return out;
    }

    /** Comma-separated labels for a mask (the selected ones, in order). */
    public static String describe(int mask) {
        // A mask of 0 gives an empty string.
        return String.join(", ", labels(mask));
    }
}
