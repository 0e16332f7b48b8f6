// Replacement for GeckoLib's BakedAnimations: the animations of one animation file, by name.
package software.bernie.geckolib.loading.object;

import java.util.Map;

import software.bernie.geckolib.core.animation.Animation;

public record BakedAnimations(Map<String, Animation> animations) {
}
