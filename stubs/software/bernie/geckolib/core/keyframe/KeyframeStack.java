// Replacement for GeckoLib's KeyframeStack: the keyframes of one channel, per axis, laid end to end from tick 0.
package software.bernie.geckolib.core.keyframe;

import java.util.List;

public record KeyframeStack<T extends Keyframe<?>>(List<T> xKeyframes, List<T> yKeyframes, List<T> zKeyframes) {
    public boolean isEmpty() {
        return xKeyframes.isEmpty() && yKeyframes.isEmpty() && zKeyframes.isEmpty();
    }
}
