// Replacement for GeckoLib's AnimationController: asks its handler each frame and plays the chosen RawAnimation.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.keyframe.Keyframe;
import software.bernie.geckolib.core.keyframe.KeyframeStack;
import software.bernie.geckolib.core.keyframe.event.SoundKeyframeEvent;
import software.bernie.geckolib.core.keyframe.event.data.SoundKeyframeData;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Stages play in order: PLAY_ONCE once, LOOP forever, HOLD_ON_LAST_FRAME stays on its last frame, DEFAULT
 * as the animation file says. After the last PLAY_ONCE stage the controller stays finished (its bones are
 * released) until it is given a different animation, reset, or stopped and started again. A new
 * animation first blends from the bones' last animated values to its first frame over the transition
 * length.
 */
public class AnimationController<T extends GeoAnimatable> {

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    @FunctionalInterface
    public interface SoundKeyframeHandler<A extends GeoAnimatable> {
        void handle(SoundKeyframeEvent<A> event);
    }

    /**
     * What this controller wants on one bone this frame: rotation added to the rest rotation (radians),
     * position offset (pixels) and scale. A null array leaves that channel alone.
     */
    public record BonePose(String bone, float[] rotation, float[] position, float[] scale) {
    }

    private enum Phase { STOPPED, TRANSITIONING, RUNNING, FINISHED }

    private record Stage(Animation animation, Animation.LoopType loopType) {
    }

    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private double transitionLength;
    private SoundKeyframeHandler<T> soundHandler;

    private Phase phase = Phase.STOPPED;
    private RawAnimation currentRaw;
    private List<Stage> stages = List.of();
    private int stageIndex;
    private double stageStart;
    private double transitionStart;
    private Map<String, BonePose> transitionFrom = Map.of();
    private final Set<Integer> firedSounds = new HashSet<>();
    private boolean needsReset;

    // Context of the frame being processed, used by setAnimation.
    private GeoModel<T> model;
    private double now;
    private Function<String, BonePose> previousPose;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> setSoundKeyframeHandler(SoundKeyframeHandler<T> soundHandler) {
        this.soundHandler = soundHandler;
        return this;
    }

    /** Ticks a new animation takes to blend in (0 = start at once). */
    public void setTransitionLength(int ticks) {
        this.transitionLength = ticks;
    }

    /** The next setAnimation starts over even when the animation is unchanged. */
    public void forceAnimationReset() {
        needsReset = true;
    }

    /** Starts {@code raw} unless it is already playing (same stages) and no reset was asked for. */
    public void setAnimation(RawAnimation raw) {
        if (raw == null || raw.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (!needsReset && phase != Phase.STOPPED && raw.equals(currentRaw)) return;
        needsReset = false;
        List<Stage> resolved = new ArrayList<>();
        for (RawAnimation.Stage stage : raw.getAnimationStages()) {
            Animation animation = model == null ? null : model.getAnimation(animatable, stage.animationName());
            if (animation == null) continue; // unknown names are skipped
            Animation.LoopType loop = stage.loopType() == Animation.LoopType.DEFAULT ? animation.loopType() : stage.loopType();
            resolved.add(new Stage(animation, loop == Animation.LoopType.DEFAULT ? Animation.LoopType.PLAY_ONCE : loop));
        }
        if (resolved.isEmpty()) {
            stop();
            return;
        }
        currentRaw = raw;
        stages = resolved;
        stageIndex = 0;
        firedSounds.clear();
        if (transitionLength > 0) {
            phase = Phase.TRANSITIONING;
            transitionStart = now;
            transitionFrom = new HashMap<>();
            for (BoneAnimation bone : resolved.get(0).animation().boneAnimations()) {
                BonePose from = previousPose == null ? null : previousPose.apply(bone.boneName());
                if (from != null) transitionFrom.put(bone.boneName(), from);
            }
        } else {
            phase = Phase.RUNNING;
            stageStart = now;
        }
    }

    /** Stops playing; the bones this controller moved go back to whatever else poses them. */
    public void stop() {
        phase = Phase.STOPPED;
        currentRaw = null;
        stages = List.of();
        needsReset = false;
    }

    /**
     * One frame at animation time {@code tick}: asks the handler, advances the stages, fires passed sound
     * keyframes and returns the pose for each bone the playing animation moves.
     */
    public List<BonePose> process(GeoModel<T> model, AnimationState<T> state, double tick,
                                  Function<String, BonePose> previousPose) {
        this.model = model;
        this.now = tick;
        this.previousPose = previousPose;
        state.withController(this);
        PlayState result = handler.handle(state);
        this.previousPose = null;
        if (result == PlayState.STOP) stop();
        if (phase == Phase.TRANSITIONING) {
            double f = transitionLength <= 0 ? 1 : (tick - transitionStart) / transitionLength;
            if (f < 1) return blend((float) Math.max(0, f));
            phase = Phase.RUNNING;
            stageStart = transitionStart + Math.max(0, transitionLength);
        }
        return phase == Phase.RUNNING ? run(tick) : List.of();
    }

    private List<BonePose> run(double tick) {
        while (true) {
            Stage stage = stages.get(stageIndex);
            double length = stage.animation().length();
            double t = tick - stageStart;
            if (t < length) {
                fireSounds(stage, t);
                return sample(stage.animation(), Math.max(0, t));
            }
            fireSounds(stage, length);
            if (stage.loopType() == Animation.LoopType.HOLD_ON_LAST_FRAME) return sample(stage.animation(), length);
            if (stage.loopType() == Animation.LoopType.LOOP) {
                if (length <= 0) return sample(stage.animation(), 0);
                stageStart += Math.floor(t / length) * length; // skipped whole loops fire no sounds
                firedSounds.clear();
                continue;
            }
            if (stageIndex + 1 < stages.size()) {
                stageIndex++;
                stageStart += length;
                firedSounds.clear();
                continue;
            }
            phase = Phase.FINISHED;
            return List.of();
        }
    }

    private void fireSounds(Stage stage, double t) {
        SoundKeyframeData[] sounds = stage.animation().keyFrames().sounds();
        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i].getStartTick() > t || !firedSounds.add(i)) continue;
            if (soundHandler != null) soundHandler.handle(new SoundKeyframeEvent<>(sounds[i]));
        }
    }

    /** Between the bones' last values and the first frame of the first stage. */
    private List<BonePose> blend(float f) {
        List<BonePose> out = new ArrayList<>();
        for (BonePose target : sample(stages.get(0).animation(), 0)) {
            BonePose from = transitionFrom.get(target.bone());
            out.add(new BonePose(target.bone(),
                    lerp(from == null ? null : from.rotation(), target.rotation(), 0, f),
                    lerp(from == null ? null : from.position(), target.position(), 0, f),
                    lerp(from == null ? null : from.scale(), target.scale(), 1, f)));
        }
        return out;
    }

    private static float[] lerp(float[] from, float[] to, float rest, float f) {
        if (to == null) return null;
        float[] out = new float[3];
        for (int i = 0; i < 3; i++) {
            float a = from == null ? rest : from[i];
            out[i] = a + (to[i] - a) * f;
        }
        return out;
    }

    private static List<BonePose> sample(Animation animation, double t) {
        List<BonePose> out = new ArrayList<>();
        for (BoneAnimation bone : animation.boneAnimations()) {
            out.add(new BonePose(bone.boneName(), sample(bone.rotationKeyFrames(), t, 0),
                    sample(bone.positionKeyFrames(), t, 0), sample(bone.scaleKeyFrames(), t, 1)));
        }
        return out;
    }

    private static float[] sample(KeyframeStack<?> stack, double t, float empty) {
        if (stack == null || stack.isEmpty()) return null;
        return new float[]{sample(stack.xKeyframes(), t, empty), sample(stack.yKeyframes(), t, empty),
                sample(stack.zKeyframes(), t, empty)};
    }

    /** Keyframes lie end to end from tick 0; past the last one its end value holds. */
    private static float sample(List<? extends Keyframe<?>> keys, double t, float empty) {
        if (keys.isEmpty()) return empty;
        double start = 0;
        for (int i = 0; i < keys.size(); i++) {
            Keyframe<?> k = keys.get(i);
            double end = start + k.length();
            if (t < end || i == keys.size() - 1) {
                double a = k.startValue().get();
                double b = k.endValue().get();
                double f = k.length() <= 0 ? 1 : Math.max(0, Math.min(1, (t - start) / k.length()));
                if (k.easingType() == EasingType.STEP) return (float) (f >= 1 ? b : a);
                if (k.easingType() == EasingType.CATMULLROM) {
                    double p0 = i > 0 ? keys.get(i - 1).startValue().get() : a;
                    double p3 = i + 1 < keys.size() ? keys.get(i + 1).endValue().get() : b;
                    double f2 = f * f, f3 = f2 * f;
                    return (float) (0.5 * (2 * a + (b - p0) * f + (2 * p0 - 5 * a + 4 * b - p3) * f2
                            + (3 * a - p0 - 3 * b + p3) * f3));
                }
                return (float) (a + (b - a) * f);
            }
            start = end;
        }
        return empty;
    }
}
