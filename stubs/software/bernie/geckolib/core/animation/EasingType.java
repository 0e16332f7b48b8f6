// Replacement for GeckoLib's EasingType: how a keyframe moves from its start value to its end value.
package software.bernie.geckolib.core.animation;

import java.util.Locale;

public enum EasingType {
    LINEAR,
    /** Holds the start value until the keyframe's end. */
    STEP,
    /** A Catmull-Rom curve through the neighbouring keyframe values. */
    CATMULLROM;

    /** {@code "step"} and {@code "catmullrom"}; anything else is linear. */
    public static EasingType fromName(String name) {
        if (name == null) return LINEAR;
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "step" -> STEP;
            case "catmullrom" -> CATMULLROM;
            default -> LINEAR;
        };
    }
}
