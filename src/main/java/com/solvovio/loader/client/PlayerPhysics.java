package com.solvovio.loader.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.state.BoneSnapshot;

/**
 * Secondary motion with no keyframes: the model's physics bones are
 * simulated as damped springs driven by the player's own movement.
 *
 * <p>Each driven bone has an angular position plus a velocity,
 * integrated with {@link #SUBSTEP}-sized steps via semi-implicit Euler
 * and written as an additive rotation on top of the animation.</p>
 *
 * <p>The drive acceleration is the player's velocity change since the
 * previous game tick, smoothed over ~100 ms. Steady running produces
 * no force while accelerating or stopping swings the bones. Bones can
 * also react to the acceleration of their own animated transform and
 * that of their parents.</p>
 */
final class PlayerPhysics {

    /** Drive acceleration is clamped to this so teleports and physics
     *  glitches can't explode the springs. */
    private static final float MAX_ACCEL = 30F;

    /** Maximum angular acceleration driven into a bone by the animation. */
    private static final float MAX_ANGULAR = 60F;

    /** Substep length in seconds. It stays constant so the springs
     *  don't vary with render fps. */
    private static final float SUBSTEP = 0.008F;

    /** Squash/stretch spring constants, shared by every bone. */
    private static final float SQUASH_STIFFNESS = 180F;
    private static final float SQUASH_DAMPING = 6F;
    /** Sideways share of a vertical squash (volume conservation). */
    private static final float SQUASH_BULGE = 0.5F;

    /** Source of the random impulses given to FLOP bones. */
    private static final Random RANDOM = new Random();

    /**
     * Per-bone spring state kept across frames. Pitch and roll are in radians and are clamped to
     * the bone's limit; the velocities are in rad/s.
     */
    private static final class BoneState {
        float pitch, roll, pitchVel, rollVel;
        /** Squash/stretch state along the bone's own axis (signed). */
        float stretch, stretchVel;
        /** Squash is being driven — the bone's scale was touched and
         *  must be restored once switched off. */
        boolean squashOn;
    }

    /** The body-motion drive, identical for every bone of the model. */
    private static final class Frame {
        /** Frame time in seconds, or 0 when nothing should step. */
        float dt;
        /** Body motion relative to the facing: forward, leftward and
         *  upward acceleration, then forward/leftward velocity. */
        float aForward, aLeft, aUp, vForward, vLeft;
        /** Yaw turn acceleration in rad/s². */
        float yawAccel;
        /** Gravity split into forward and upward components. */
        float gravForward, gravUp;
        /** Animation pitch and roll acceleration. */
        float animPitch, animRoll;
        /** Animation yaw acceleration, used by trail bones. */
        float animYaw;
    }

    /**
     * Keyed by bone name. Entries are created on first use and dropped as soon as the model stops
     * listing the bone.
     */
    private final Map<String, BoneState> bones = new HashMap<>();
    private final Frame frame = new Frame();
    private boolean started;
    private int lastTick;
    /** Body yaw at the previous game tick, for turn acceleration. */
    private float lastTickYaw;
    private boolean haveYaw;
    /** The preview owns the facing; switching between it and the real
     *  body yaw must not read as a body turn. */
    private boolean lastWasOverride;
    /** Per-tick samples, smoothed toward on every frame. */
    private Vec3 tickVel = Vec3.f_82478_, tickAccel = Vec3.f_82478_;
    private Vec3 smoothVel = Vec3.f_82478_, smoothAccel = Vec3.f_82478_;
    private float tickYawRate, tickYawAccel, smoothYawAccel;
    /**
     * Wall-clock time of the last stepped frame. It only has meaning once started is true.
     */
    private long lastNanos;

    /** Drive the model's physics bones. Does nothing when the model
     *  declares none. */
    void apply(AbstractClientPlayer player, float partialTick,
               LoadedPlayerModel model, Function<String, CoreGeoBone> boneLookup) {
        PlayerModelConfig config = model.config;

        // Drop state for bones the model no longer lists (model swaps),
        // zeroing their additive rotation and restoring their scale.
        bones.entrySet().removeIf(e -> {
            if (config.physics.containsKey(e.getKey())) return false;
            CoreGeoBone gone = boneLookup.apply(e.getKey());
            if (gone != null) {
                Additive.rot(gone, 0, 0, 0);
                restoreScale(gone);
            }
            return true;
        });
        // Animation history goes with the bone, so a bone that comes back starts from rest.
        motions.keySet().removeIf(k -> !config.physics.containsKey(k));

        // No physics bones: nothing to drive.
        if (config.physics.isEmpty()) {
            // Cleared so that physics bones appearing later restart from rest, instead of treating
            // the whole gap as one frame.
            started = false;
            return;
        }

        stepFrame(player, partialTick);
        Frame f = frame;

        for (Map.Entry<String, PlayerModelConfig.PhysicsBone> entry : config.physics.entrySet()) {
            CoreGeoBone bone = boneLookup.apply(entry.getKey());
            if (bone == null) continue;
            BoneState s = bones.computeIfAbsent(entry.getKey(), k -> new BoneState());
            PlayerModelConfig.PhysicsBone c = entry.getValue();
            // Bones reacting to the animation add its motion to the drive;
            // the others use the body-only drive.
            Frame boneFrame = f;
            if (c.reactToAnimation) {
                // Must run before withAnimation so this frame's acceleration is used. It is
                // skipped at dt 0 because it divides by dt.
                if (f.dt > 0F) followAnimation(entry.getKey(), bone, f.dt);
                boneFrame = withAnimation(entry.getKey(), f);
            } else {
                // Stale history would read as a spike if the bone is switched back to reacting.
                motions.remove(entry.getKey());
            }
            // Nothing steps when no time has passed.
            if (f.dt > 0F) simulate(s, c, boneFrame, bone.getPivotX() < 0F ? -1F : 1F);
            // The flips only invert the written rotation; the simulated state keeps its own sign.
            float fwd = config.flipPhysicsForward ? -s.pitch : s.pitch;
            float side = config.flipPhysicsSide ? -s.roll : s.roll;
            // Trail bones swing sideways on yaw, the others on roll.
            if (c.mode == PlayerModelConfig.PhysicsBone.Mode.TRAIL) {
                Additive.rot(bone, fwd, side, 0F);
            } else {
                Additive.rot(bone, fwd, 0F, side);
            }
            if (c.squashStretch) {
                // Remembered so that the else branch restores the rest scale exactly once after
                // squash is switched off.
                s.squashOn = true;
                if (f.dt > 0F) squash(s, c, f);
                // Scales are set from rest, never compounded, and the
                // stretch is clamped to the bone's squash amount.
                BoneSnapshot rest = bone.getInitialSnapshot();
                if (rest != null) {
                    // For example, squashAmount 0.2 and stretch 0.3 clamp to 0.2, which gives Y
                    // scale ×1.2 and X/Z scale ×0.9.
                    float stretch = Mth.m_14036_(s.stretch, -c.squashAmount, c.squashAmount);
                    float bulge = 1F - stretch * SQUASH_BULGE;
                    bone.setScaleY(rest.getScaleY() * (1F + stretch));
                    bone.setScaleX(rest.getScaleX() * bulge);
                    bone.setScaleZ(rest.getScaleZ() * bulge);
                }
            } else if (s.squashOn) {
                s.squashOn = false;
                s.stretchVel = 0F;
                s.stretch = 0F;
                restoreScale(bone);
            }
        }
    }

    /** Put the bone's rest scale back after squash stops driving it. */
    private static void restoreScale(CoreGeoBone bone) {
        BoneSnapshot rest = bone.getInitialSnapshot();
        if (rest != null) {
            bone.setScaleX(rest.getScaleX());
            bone.setScaleY(rest.getScaleY());
            bone.setScaleZ(rest.getScaleZ());
        }
    }

    /** Spring the squash/stretch state driven by the vertical
     *  acceleration. Same substep structure as the swing, one axis. */
    private static void squash(BoneState s, PlayerModelConfig.PhysicsBone c, Frame f) {
        // For example, aUp 30 (the clamp) with strength 1 gives force 6, which settles at a
        // stretch of 6/180 ≈ 0.033.
        float force = f.aUp * 0.2F * c.squashStrength;
        float k = SQUASH_STIFFNESS;
        float d = SQUASH_DAMPING;
        // Substep count from dt so long frames run many small steps.
        int steps = Math.max(1, (int) Math.ceil(f.dt / SUBSTEP));
        float h = f.dt / steps;
        for (int i = 0; i < steps; i++) {
            s.stretchVel += (force - k * s.stretch - d * s.stretchVel) * h;
            s.stretch += s.stretchVel * h;
        }
        // A NaN would otherwise stay in the spring forever.
        if (Float.isNaN(s.stretch)) {
            s.stretchVel = 0F;
            s.stretch = 0F;
        }
    }

    /** Finite-difference state for one bone's total animation motion:
     *  the bone's animated transform plus every ancestor's, read from
     *  {@link Additive#target}. */
    private static final class AnimMotion {
        /**
         * Rotations and positions as summed from the bone chain. Positions are in model units.
         */
        final float[] last = new float[6]; // pitch, yaw, roll, x, y, z
        final float[] vel = new float[6];
        final float[] accel = new float[6];
        boolean have;
    }

    private final Map<String, AnimMotion> motions = new HashMap<>();

    /** Track the smoothed velocity and acceleration of the bone's
     *  total animated transform. */
    private void followAnimation(String name, CoreGeoBone bone, float dt) {
        // The six channels of the bone and all its ancestors are summed straight, with no
        // transform composition.
        float[] total = new float[6];
        for (CoreGeoBone b = bone; b != null; b = b.getParent()) {
            float[] t = Additive.target(b);
            for (int i = 0; i < 6; i++) total[i] += t[i];
        }
        AnimMotion m = motions.computeIfAbsent(name, k -> new AnimMotion());
        if (!m.have) {
            // First sample only records the pose: it counts as at rest.
            System.arraycopy(total, 0, m.last, 0, 6);
            m.have = true;
            return;
        }
        // Smoothing with a 40 ms time constant. For example, dt 0.016 gives k ≈ 0.33 of the gap
        // closed this frame.
        float k = 1F - (float) Math.exp(-dt / 0.04F);
        for (int i = 0; i < 6; i++) {
            float v = (total[i] - m.last[i]) / dt;
            float vNew = m.vel[i] + (v - m.vel[i]) * k;
            // Differentiates the smoothed velocity rather than the raw one, so frame jitter is not
            // amplified twice.
            float a = (vNew - m.vel[i]) / dt;
            m.accel[i] += (a - m.accel[i]) * k;
            m.vel[i] = vNew;
            m.last[i] = total[i];
            // A NaN or infinity resets only that channel.
            if (Float.isNaN(m.accel[i]) || Float.isInfinite(m.accel[i])) {
                m.vel[i] = m.accel[i] = 0F;
            }
        }
    }

    /** The shared body frame plus this bone's animation acceleration. */
    private Frame withAnimation(String name, Frame f) {
        AnimMotion m = motions.get(name);
        // A fresh Frame per bone, so the animation terms never leak into the shared frame that
        // other bones read. The anim fields stay 0 until history exists.
        Frame out = new Frame();
        out.dt = f.dt;
        out.aForward = f.aForward;
        out.aLeft = f.aLeft;
        out.aUp = f.aUp;
        out.vForward = f.vForward;
        out.vLeft = f.vLeft;
        out.yawAccel = f.yawAccel;
        out.gravForward = f.gravForward;
        out.gravUp = f.gravUp;
        if (m != null && m.have) {
            // Positions are divided by 16 model units per block to match the block-based body
            // drive, then clamped like it.
            out.aLeft += clamp(-m.accel[3] / 16F);
            out.aUp += clamp(m.accel[4] / 16F);
            out.aForward += clamp(-m.accel[5] / 16F);
            // Animated yaw is subtracted from the body turn, and the combined value keeps the
            // body's ±40 clamp.
            out.yawAccel = Mth.m_14036_(out.yawAccel - m.accel[1], -40F, 40F);
            out.animPitch = Mth.m_14036_(m.accel[0], -MAX_ANGULAR, MAX_ANGULAR);
            out.animRoll = Mth.m_14036_(m.accel[2], -MAX_ANGULAR, MAX_ANGULAR);
            out.animYaw = Mth.m_14036_(m.accel[1], -MAX_ANGULAR, MAX_ANGULAR);
        }
        return out;
    }

    /** Clamp a linear drive acceleration to {@link #MAX_ACCEL}. */
    private static float clamp(float accel) {
        return Mth.m_14036_(accel, -MAX_ACCEL, MAX_ACCEL);
    }

    /** The body-drive part of the frame, computed once per call. */
    private void stepFrame(AbstractClientPlayer p, float partialTick) {
        Frame f = frame;
        long now = System.nanoTime();
        float dt = (now - lastNanos) / 1_000_000_000F;

        // First sighting, or a long gap since the last frame: start
        // everything from rest instead of computing a velocity jump
        // across the gap.
        if (!started || dt > 0.25F) {
            started = true;
            smoothVel = smoothAccel = tickVel = tickAccel = Vec3.f_82478_;
            tickYawRate = tickYawAccel = smoothYawAccel = 0F;
            // The yaw and animation history restart too, so the gap's turn and pose change never
            // read as one step's.
            haveYaw = false;
            motions.clear();
            // The reset frame has dt 0, so nothing steps; tick sampling resumes from this tick.
            lastTick = p.f_19797_;
            lastNanos = now;
            f.dt = f.aForward = f.aLeft = f.aUp = f.vForward = f.vLeft = f.yawAccel = 0F;
            setGravity(p, f);
            return;
        }
        // Called again almost at once: don't step twice.
        if (dt < 0.002F) {
            f.dt = 0F;
            return;
        }
        // Capped at one tick (50 ms) to bound the substep count. Any time beyond that is dropped.
        dt = Math.min(dt, 0.05F);
        lastNanos = now;

        // New game tick: sample velocity, acceleration and yaw rate.
        if (p.f_19797_ != lastTick) {
            // More than 5 blocks in one tick is a teleport, not motion.
            Vec3 step = new Vec3(p.m_20185_() - p.f_19854_,
                    p.m_20186_() - p.f_19855_, p.m_20189_() - p.f_19856_);
            // The comparison is on squared length, since 25 = 5². The displacement per tick ×20
            // ticks/s gives blocks/s.
            Vec3 vel = step.m_82556_() > 25D ? Vec3.f_82478_ : step.m_82490_(20D);
            // The velocity change per tick ×20 gives blocks/s². It is sampled once per tick; the
            // frames in between only smooth toward it.
            tickAccel = vel.m_82546_(tickVel).m_82490_(20D);
            tickVel = vel;
            // Only the local player follows the preview facing.
            Float preview = p == Minecraft.m_91087_().f_91074_ ? PreviewActor.facing : null;
            float facingNow = preview != null ? preview : p.f_20883_;
            // The rate is 0 on the first sample or across a preview/real-yaw switch. Otherwise the
            // wrapped degree delta ×π/180 ×20 gives rad/s; for example, 9° in one tick ≈ 3.14
            // rad/s.
            float rate = haveYaw && (preview != null) == lastWasOverride
                    ? Mth.m_14177_(facingNow - lastTickYaw) * 0.017453292F * 20F : 0F;
            lastTickYaw = facingNow;
            haveYaw = true;
            lastWasOverride = preview != null;
            tickYawAccel = (rate - tickYawRate) * 20F;
            tickYawRate = rate;
            lastTick = p.f_19797_;
        }
        // Settle over a fixed wall-clock time regardless of fps.
        float k = 1F - (float) Math.exp(-dt / 0.1F);
        smoothVel = smoothVel.m_82549_(tickVel.m_82546_(smoothVel).m_82490_(k));
        smoothAccel = smoothAccel.m_82549_(tickAccel.m_82546_(smoothAccel).m_82490_(k));
        smoothYawAccel += (tickYawAccel - smoothYawAccel) * k;

        // Body facing interpolated to this frame.
        float yawRad = Mth.m_14189_(partialTick, p.f_20884_, p.f_20883_) * 0.017453292F;
        // Forward is (-sin, cos) and left is (cos, sin) in the XZ plane, from the yaw interpolated
        // between the previous and current body yaw.
        double fx = -Mth.m_14031_(yawRad), fz = Mth.m_14089_(yawRad);
        double lx = Mth.m_14089_(yawRad), lz = Mth.m_14031_(yawRad);
        f.dt = dt;
        // Accelerations are clamped so glitches can't explode the springs.
        f.aForward = clamp((float) (smoothAccel.f_82479_ * fx + smoothAccel.f_82481_ * fz));
        f.aLeft = clamp((float) (smoothAccel.f_82479_ * lx + smoothAccel.f_82481_ * lz));
        f.aUp = clamp((float) smoothAccel.f_82480_);
        f.vForward = (float) (smoothVel.f_82479_ * fx + smoothVel.f_82481_ * fz);
        f.vLeft = (float) (smoothVel.f_82479_ * lx + smoothVel.f_82481_ * lz);
        f.yawAccel = Mth.m_14036_(smoothYawAccel, -40F, 40F);
        setGravity(p, f);
    }

    /** Gravity direction relative to the body — swimming and gliding
     *  tilt it, sleeping turns it along the body. */
    private static void setGravity(AbstractClientPlayer p, Frame f) {
        float tilt = 0F;
        if (p.m_20089_() == Pose.SWIMMING) {
            // In water the tilt is 90° plus the view pitch; otherwise it is a flat 90°.
            tilt = (p.m_20069_() ? 90F + p.m_146909_() : 90F) * 0.017453292F;
        } else if (p.m_21255_()) {
            tilt = 1.5707964F;
        }
        if (p.m_20089_() == Pose.SLEEPING) {
            // Lying down: gravity runs along the body.
            f.gravForward = -1F;
            f.gravUp = 0F;
        } else {
            // The tilt splits gravity between forward and up.
            f.gravForward = Mth.m_14031_(tilt);
            // Tilt 0 gives forward 0 and up 1; tilt π/2 gives forward 1 and up 0.
            f.gravUp = Mth.m_14089_(tilt);
        }
    }

    /** Integrate the spring with a constant substep (semi-implicit
     *  Euler) so the behavior doesn't depend on the frame rate. */
    private static void simulate(BoneState s, PlayerModelConfig.PhysicsBone c, Frame f, float flopOut) {
        float str = c.strength;
        // Floors so a zeroed knob never stalls or inverts the spring.
        float k = Math.max(c.stiffness, 0.1F);
        float d = Math.max(c.damping, 0F);
        // The config limit is in degrees, floored at 1°, then converted to radians; for example,
        // 45 → ≈ 0.785.
        float limit = Math.max(c.limit, 1F) * 0.017453292F;
        float goalA, goalB, driveA, driveB;
        switch (c.mode) {
            case HANG -> {
                // Hang with gravity, trail movement, lag turns.
                goalA = -0.040F * f.vForward * str + 0.9F * f.gravForward * c.gravity;
                goalB = 0.04F * f.vLeft * str;
                driveA = -0.30F * str * f.aForward;
                driveB = 0.30F * str * f.aLeft - 0.08F * str * f.yawAccel;
            }
            case TRAIL -> {
                // Hang with gravity, plus velocity trailing.
                goalA = 0.9F * f.gravUp * c.gravity - 0.020F * f.vForward * str;
                goalB = 0.04F * f.vLeft * str;
                driveA = 0.30F * str * f.aUp;
                driveB = 0.30F * str * f.aLeft - 0.08F * str * f.yawAccel;
            }
            case FLOP -> {
                // Centered at rest, flop back with speed, swing against
                // movement and pump on the body's vertical bob.
                goalA = Math.min(0.030F * f.vForward * str, 0.35F);
                goalB = 0F;
                driveA = 0.30F * str * f.aForward;
                driveB = -0.30F * str * f.aLeft + 0.08F * str * f.yawAccel
                        + 0.1F * flopOut * str * f.aUp;
                // An occasional random kick straight into the velocity,
                // scaled by strength.
                if (f.dt > 0F && RANDOM.nextFloat() < 0.4F * f.dt) {
                    // Strength is floored at 0.2 here, so even strength 0 kicks by 0.8 rad/s.
                    s.rollVel += (RANDOM.nextBoolean() ? 1 : -1) * 4F * Math.max(str, 0.2F);
                }
            }
            default -> {
                goalA = 0F;
                goalB = 0F;
                driveA = -0.30F * str * f.aForward - 0.10F * str * f.aUp;
                driveB = 0.30F * str * f.aLeft - 0.08F * str * f.yawAccel;
            }
        }
        // Animation acceleration drives the bone too; trail bones take
        // the yaw, the others the roll.
        driveA += -0.30F * str * f.animPitch;
        driveB += c.mode == PlayerModelConfig.PhysicsBone.Mode.TRAIL
                ? -0.30F * str * f.animYaw : -0.30F * str * f.animRoll;

        // Substep count from dt so long frames stay stable.
        int steps = Math.max(1, (int) Math.ceil(f.dt / SUBSTEP));
        float h = f.dt / steps;
        for (int i = 0; i < steps; i++) {
            // Velocity is updated before position (semi-implicit Euler), which keeps the undamped
            // spring from gaining energy.
            float pitchAccel = -k * (s.pitch - goalA) - d * s.pitchVel + driveA;
            float rollAccel = -k * (s.roll - goalB) - d * s.rollVel + driveB;
            s.pitchVel += pitchAccel * h;
            s.rollVel += rollAccel * h;
            s.pitch += s.pitchVel * h;
            s.roll += s.rollVel * h;
            // Hard joint limit: the bone stops there and loses its momentum.
            if (s.pitch > limit || s.pitch < -limit) {
                s.pitch = Mth.m_14036_(s.pitch, -limit, limit);
                s.pitchVel = 0F;
            }
            if (s.roll > limit || s.roll < -limit) {
                s.roll = Mth.m_14036_(s.roll, -limit, limit);
                s.rollVel = 0F;
            }
        }
        // Any NaN resets the whole bone to rest.
        if (Float.isNaN(s.pitch) || Float.isNaN(s.roll)) {
            s.pitch = s.roll = s.pitchVel = s.rollVel = 0F;
        }
    }
}
