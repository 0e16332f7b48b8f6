// Replacement for GeckoLib's AnimationProcessor: holds the active model's bones and poses them each frame.
package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.state.BoneSnapshot;
import software.bernie.geckolib.model.GeoModel;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();
    /** Each bone's pose right after the controllers ran in the previous frame (transitions start there). */
    private final Map<String, AnimationController.BonePose> lastAnimated = new HashMap<>();
    private BakedGeoModel activeModel;

    /** Registers the model's bones (the very objects of the model); nothing changes if it is already active. */
    public void setActiveModel(BakedGeoModel model) {
        if (model == activeModel) return;
        activeModel = model;
        bones.clear();
        lastAnimated.clear();
        if (model != null) for (GeoBone bone : model.topLevelBones()) register(bone);
    }

    private void register(GeoBone bone) {
        bones.putIfAbsent(bone.getName(), bone);
        for (GeoBone child : bone.getChildBones()) register(child);
    }

    /** The bone with this name, or null. */
    public CoreGeoBone getBone(String name) {
        return bones.get(name);
    }

    public Collection<CoreGeoBone> getRegisteredBones() {
        return Collections.unmodifiableCollection(bones.values());
    }

    /**
     * One frame: every bone back to its rest pose, then each controller (in registration order) sets the
     * channels it animates; a later controller wins over an earlier one on the same channel.
     */
    public void tickAnimation(T animatable, GeoModel<T> model, AnimatableManager<T> manager, double tick,
                              AnimationState<T> state, boolean crashWhenBoneMissing) {
        for (GeoBone bone : bones.values()) bone.resetToInitial();
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            for (AnimationController.BonePose pose : controller.process(model, state, tick, lastAnimated::get)) {
                GeoBone bone = bones.get(pose.bone());
                if (bone == null) {
                    if (crashWhenBoneMissing) {
                        throw new IllegalStateException("Animation '" + controller.getName()
                                + "' moves the missing bone '" + pose.bone() + "'");
                    }
                    continue;
                }
                apply(bone, pose);
            }
        }
        lastAnimated.clear();
        for (GeoBone bone : bones.values()) {
            BoneSnapshot rest = bone.getInitialSnapshot();
            lastAnimated.put(bone.getName(), new AnimationController.BonePose(bone.getName(),
                    new float[]{bone.getRotX() - rest.getRotX(), bone.getRotY() - rest.getRotY(), bone.getRotZ() - rest.getRotZ()},
                    new float[]{bone.getPosX() - rest.getOffsetX(), bone.getPosY() - rest.getOffsetY(), bone.getPosZ() - rest.getOffsetZ()},
                    new float[]{bone.getScaleX(), bone.getScaleY(), bone.getScaleZ()}));
        }
    }

    private static void apply(GeoBone bone, AnimationController.BonePose pose) {
        BoneSnapshot rest = bone.getInitialSnapshot();
        float[] r = pose.rotation();
        if (r != null) bone.updateRotation(rest.getRotX() + r[0], rest.getRotY() + r[1], rest.getRotZ() + r[2]);
        float[] p = pose.position();
        if (p != null) bone.updatePosition(rest.getOffsetX() + p[0], rest.getOffsetY() + p[1], rest.getOffsetZ() + p[2]);
        float[] s = pose.scale();
        if (s != null) bone.updateScale(rest.getScaleX() * s[0], rest.getScaleY() * s[1], rest.getScaleZ() * s[2]);
    }
}
