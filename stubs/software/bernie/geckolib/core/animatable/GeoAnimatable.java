// Replacement for GeckoLib's GeoAnimatable: something that owns animation controllers and an animation clock.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

public interface GeoAnimatable {
    /** Adds this animatable's controllers; called once, the first time its animations run. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** Animation time in ticks; {@code object} is the rendered entity, or the animatable itself. */
    double getTick(Object object);
}
