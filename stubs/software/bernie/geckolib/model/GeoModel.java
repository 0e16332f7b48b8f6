// Replacement for GeckoLib's GeoModel: where a model's geometry, texture and animations come from, and one animation frame.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The baked geometry for a model location (this replacement has no resource cache to look in). */
    public abstract BakedGeoModel getBakedModel(ResourceLocation location);

    /** The named animation, or null. */
    public abstract Animation getAnimation(T animatable, String name);

    /** Whether an animation naming a bone the model lacks is an error. */
    public boolean crashIfBoneMissing() {
        return false;
    }

    /** Runs after the controllers each frame, to pose bones by hand. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /**
     * Host-facing: one animation frame. Rest pose, then the controllers at the animatable's tick (asked
     * with the state's entity, or the animatable itself), then {@link #setCustomAnimations}.
     */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state) {
        processor.setActiveModel(getBakedModel(getModelResource(animatable)));
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        Object entity = state.getData(DataTickets.ENTITY);
        double tick = animatable.getTick(entity != null ? entity : animatable);
        processor.tickAnimation(animatable, this, manager, tick, state, crashIfBoneMissing());
        setCustomAnimations(animatable, instanceId, state);
    }
}
