// Replacement for GeckoLib's RenderUtils: the animation clock, read from the host clock (one tick = 50 ms).
package software.bernie.geckolib.util;

import net.minecraft.Util;

public final class RenderUtils {
    private RenderUtils() {
    }

    /** Current time in ticks. */
    public static double getCurrentTick() {
        return Util.hostMillis / 50.0;
    }
}
