package com.solvovio.loader.client;

import com.eliotlash.mclib.math.IValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.EasingType;
import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.keyframe.Keyframe;
import software.bernie.geckolib.core.keyframe.KeyframeStack;

/**
 * Evaluates DRIVEN animations — ones sampled at a time taken from a value (head turn, pitch,
 * health) rather than played on a clock — and applies them additively for that frame.
 */
final class DrivenSampler {

    /**
     * Static helpers only; never instantiated.
     */
    private DrivenSampler() {}

    /** What the named driver reads this frame, expressed as a time within [0, animation length]. */
    static double timeFor(PlayerModelConfig.Driven d, AbstractClientPlayer player, float partial, double length) {
        // The yaw and pitch branches map a centred reading to the middle of the animation. Health
        // maps to ticks directly, so its time does not scale with the animation's length.
        double t;
        switch (d.driver) {
            case HEAD_YAW -> {
                float bodyYaw = Mth.m_14189_(partial, player.f_20884_, player.f_20883_);
                float headYaw = Mth.m_14189_(partial, player.f_20886_, player.f_20885_);
                // -1 (turned fully one way) .. +1 (fully the other), across a 75° range
                float turn = Mth.m_14036_(Mth.m_14177_(headYaw - bodyYaw) / 75.0f, -1, 1);
                // Turn 0 (head straight) samples half the length. Turn 0.5 with a 40-tick
                // animation gives 40 * 0.75 = 30. With `flip`, the same turn gives 10.
                t = length * (0.5 + 0.5 * (d.flip ? -turn : turn));
            }
            case HEAD_PITCH -> {
                float pitch = Mth.m_14036_(Mth.m_14179_(partial, player.f_19860_, player.m_146909_()) / 90.0f, -1, 1);
                // Same mapping as yaw over a ±90° range. Pitch -1 gives time 0 and +1 gives the
                // full length, or the reverse when flipped.
                t = length * (0.5 + 0.5 * (d.flip ? -pitch : pitch));
            }
            default -> {
                // Health is clamped to 0..20, so t is 0..20 ticks. At 15 hp, t is 5 (15 when
                // flipped). An animation shorter than 20 ticks reaches its end before health is
                // empty.
                float hp = Mth.m_14036_(player.m_21223_(), 0, 20);
                // health read directly as ticks: full health = time 0, empty = tick 20.
                t = d.flip ? hp : 20.0f - hp;
            }
        }
        // Keeps every branch inside [0, length], which also covers health time on animations
        // shorter than 20 ticks.
        return Math.max(0, Math.min(t, length));
    }

    /** Apply every bone `animation` moves, sampled at `time`, as an overlay on those bones. */
    static void apply(Animation animation, double time, Function<String, CoreGeoBone> lookup) {
        for (BoneAnimation ba : animation.boneAnimations()) {
            CoreGeoBone bone = lookup.apply(ba.boneName());
            // Animations may name bones this skeleton lacks; those are skipped here and flagged by
            // `describe`.
            if (bone == null) continue;

            // Only rotation and position are overlaid; scale keyframes are never read. An axis
            // without keys samples to 0 and adds nothing.
            KeyframeStack<Keyframe<IValue>> rot = ba.rotationKeyFrames();
            if (hasKeys(rot.xKeyframes(), rot.yKeyframes(), rot.zKeyframes()))
                Additive.rot(bone, (float) sample(rot.xKeyframes(), time),
                                   (float) sample(rot.yKeyframes(), time),
                                   (float) sample(rot.zKeyframes(), time));

            KeyframeStack<Keyframe<IValue>> pos = ba.positionKeyFrames();
            if (hasKeys(pos.xKeyframes(), pos.yKeyframes(), pos.zKeyframes()))
                Additive.pos(bone, (float) sample(pos.xKeyframes(), time),
                                   (float) sample(pos.yKeyframes(), time),
                                   (float) sample(pos.zKeyframes(), time));
        }
    }

    /**
     * Lists, per driven animation, every bone it animates and what it evaluates to at the current
     * driver reading, and flags bones this skeleton doesn't have.
     */
    static List<String> describe(LoadedPlayerModel model, AbstractClientPlayer player, float partial) {
        List<String> out = new ArrayList<>();
        if (model.config.driven.isEmpty()) {
            out.add("No animation is marked 'Driven by a value' on model " + model.id + ".");
            return out;
        }
        for (PlayerModelConfig.Driven d : model.config.driven) {
            Animation a = model.animations.get(d.animation);
            if (a == null) {
                out.add(d.animation + ": NOT FOUND in the model's animation files (driver " + d.driver + ")");
                continue;
            }
            // Uses the same driver reading and sampling as `apply`, so the listed values are what
            // the overlay adds this frame.
            double t = timeFor(d, player, partial, a.length());
            out.add(String.format(Locale.ROOT, "%s: driver %s%s, length %.1f ticks, now at %.1f",
                    d.animation, d.driver, d.flip ? " (flipped)" : "", a.length(), t));
            for (BoneAnimation ba : a.boneAnimations()) {
                boolean real = model.hasBone(ba.boneName());
                KeyframeStack<Keyframe<IValue>> rot = ba.rotationKeyFrames();
                KeyframeStack<Keyframe<IValue>> pos = ba.positionKeyFrames();
                // Rotation samples are converted with toDegrees for display, so they are taken to
                // be radians.
                String r = hasKeys(rot.xKeyframes(), rot.yKeyframes(), rot.zKeyframes())
                        ? String.format(Locale.ROOT, "rot(%.1f, %.1f, %.1f) degrees",
                                Math.toDegrees(sample(rot.xKeyframes(), t)),
                                Math.toDegrees(sample(rot.yKeyframes(), t)),
                                Math.toDegrees(sample(rot.zKeyframes(), t)))
                        : "no rotation";
                String p = hasKeys(pos.xKeyframes(), pos.yKeyframes(), pos.zKeyframes())
                        ? String.format(Locale.ROOT, "pos(%.2f, %.2f, %.2f)",
                                sample(pos.xKeyframes(), t), sample(pos.yKeyframes(), t), sample(pos.zKeyframes(), t))
                        : "no position";
                out.add("  " + ba.boneName() + (real ? "" : "  <- NO SUCH BONE IN THE MODEL") + ": " + r + ", " + p);
            }
        }
        return out;
    }

    /**
     * True when any one axis has keys. The generic varargs array is only read, never stored or
     * written.
     */
    @SafeVarargs
    private static boolean hasKeys(List<Keyframe<IValue>>... tracks) {
        for (List<Keyframe<IValue>> t : tracks) if (!t.isEmpty()) return true;
        return false;
    }

    /**
     * Value of a keyframe track at time `t`: step, Catmull–Rom or linear between the two values of
     * the keyframe that covers `t` (the last keyframe holds past the end).
     */
    private static double sample(List<Keyframe<IValue>> keys, double t) {
        if (keys.isEmpty()) return 0;
        // Keyframes lie end to end from time 0, each lasting its own length. With lengths 10 and
        // 10, t = 15 falls in the second one with f = 0.5.
        double start = 0;
        for (int i = 0; i < keys.size(); i++) {
            Keyframe<IValue> k = keys.get(i);
            double end = start + k.length();
            // The last keyframe takes any later t. f is clamped to 1 there, so the track holds its
            // final end value.
            if (t <= end || i == keys.size() - 1) {
                double a = k.startValue().get();
                double b = k.endValue().get();
                double len = k.length();
                // A zero-length keyframe yields f = 1, jumping straight to its end value without
                // dividing by zero.
                double f = len <= 0 ? 1 : Math.max(0, Math.min(1, (t - start) / len));

                // Step holds the start value until the keyframe is fully reached.
                if (k.easingType() == EasingType.STEP) return f >= 1 ? b : a;
                if (k.easingType() == EasingType.CATMULLROM) {
                    // A curve through the neighbouring points.
                    double p0 = i > 0 ? keys.get(i - 1).startValue().get() : a;
                    double p3 = i + 1 < keys.size() ? keys.get(i + 1).endValue().get() : b;
                    return catmullRom(p0, a, b, p3, f);
                }
                return a + (b - a) * f;
            }
            start = end;
        }
        return 0;
    }

    /** Catmull–Rom: a curve that passes THROUGH its control points rather than being pulled toward them. */
    private static double catmullRom(double p0, double p1, double p2, double p3, double f) {
        // At f = 0 this returns p1 and at f = 1 it returns p2, so the curve joins the keyframe
        // values exactly.
        double f2 = f * f, f3 = f2 * f;
        return 0.5 * ((2 * p1) + (-p0 + p2) * f + (2 * p0 - 5 * p1 + 4 * p2 - p3) * f2 + (-p0 + 3 * p1 - 3 * p2 + p3) * f3);
    }
}
