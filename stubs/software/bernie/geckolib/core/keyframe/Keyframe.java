// Replacement for GeckoLib's Keyframe: one segment of a channel axis, lasting `length` ticks from start to end value.
package software.bernie.geckolib.core.keyframe;

import com.eliotlash.mclib.math.IValue;

import software.bernie.geckolib.core.animation.EasingType;

public record Keyframe<T extends IValue>(double length, T startValue, T endValue, EasingType easingType) {
}
