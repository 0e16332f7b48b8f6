package com.solvovio.loader.client;

import com.google.common.collect.MapMaker;

import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/**
 * Composes the overlapping layers' pose offsets on top of the base animations in-place.
 *
 * <p>GeckoLib animates a bone by setting its rotation/position, so several controllers fight over
 * the same value. This tracks, per bone and per axis, what was written last time and the offset
 * that was added, then writes {@code base + sum(pending offsets)}. Pending offsets are fed in with
 * {@link #rot}/{@link #pos} and committed by {@link #flush}.
 *
 * <p>Detection of "what was written last time" is by exact float equality: if the bone no longer
 * holds that value, the value in hand is treated as the new base and the pending offsets are
 * simply added to it.
 */
final class Additive {
    private Additive() {}

    private static final int N = 6; // rx, ry, rz, px, py, pz

    private static final class State {
        final float[] written = new float[N]; // what was written last time
        final float[] offset = new float[N];  // the offset that was added

        State() {
            Arrays.fill(written, Float.NaN); // NaN never equals a bone value -> treat as base
        }
    }

    /** bone -> per-axis state; weak keys so bones can collect. */
    private static final Map<CoreGeoBone, State> STATES =
            new MapMaker().weakKeys().makeMap();

    /** Pending offsets for the next flush, keyed by bone. */
    private static final Map<CoreGeoBone, float[]> PENDING = new IdentityHashMap<>();

    /** Adds a rotation offset (radians) to a bone for the current frame. */
    static void rot(CoreGeoBone bone, float x, float y, float z) {
        // Offsets from several layers on the same bone add up here until the next flush.
        float[] p = PENDING.computeIfAbsent(bone, b -> new float[N]);
        p[0] += x;
        p[1] += y;
        p[2] += z;
    }

    /** Adds a position offset (model pixels) to a bone for the current frame. */
    static void pos(CoreGeoBone bone, float x, float y, float z) {
        float[] p = PENDING.computeIfAbsent(bone, b -> new float[N]);
        p[3] += x;
        p[4] += y;
        p[5] += z;
    }

    /**
     * Writes {@code base + pending} for every given bone that has pending offsets or was written
     * before, then clears the pending map.
     */
    static void flush(Collection<? extends CoreGeoBone> bones) {
        for (CoreGeoBone bone : bones) {
            float[] want = PENDING.remove(bone);
            State s = STATES.get(bone);
            // A bone never written and without offsets this frame is left alone, so its animated
            // values pass through untouched.
            if (want == null && s == null) continue;
            if (want == null) want = new float[N]; // bone left every layer this frame
            if (s == null) STATES.put(bone, s = new State());

            bone.setRotX(write(s, 0, bone.getRotX(), want[0]));
            bone.setRotY(write(s, 1, bone.getRotY(), want[1]));
            bone.setRotZ(write(s, 2, bone.getRotZ(), want[2]));
            bone.setPosX(write(s, 3, bone.getPosX(), want[3]));
            bone.setPosY(write(s, 4, bone.getPosY(), want[4]));
            bone.setPosZ(write(s, 5, bone.getPosZ(), want[5]));
        }
        // Pending offsets for bones outside the given collection are dropped too; nothing carries
        // over to the next frame.
        PENDING.clear();
    }

    /** The value the layers want for each axis of {@code bone}: base plus pending offsets. */
    static float[] target(CoreGeoBone bone) {
        // Read-only: STATES and PENDING are not changed, so this can be called before flush.
        State s = STATES.get(bone);
        float[] pending = PENDING.get(bone);
        float[] now = new float[]{
                bone.getRotX(), bone.getRotY(), bone.getRotZ(),
                bone.getPosX(), bone.getPosY(), bone.getPosZ()};
        float[] out = new float[N];
        for (int i = 0; i < N; i++) {
            // If the bone still holds what was written, the float in hand is offset+base - recover
            // the base. Otherwise the value in hand is the base.
            float base = (s != null && now[i] == s.written[i]) ? now[i] - s.offset[i] : now[i];
            out[i] = base + (pending == null ? 0f : pending[i]);
        }
        return out;
    }

    /** Reconstruct the base value, record this frame's offset, return the value to write. */
    private static float write(State s, int i, float current, float offset) {
        // Example: last frame wrote 1.5 with offset 0.5. If the bone still holds 1.5, the base is
        // 1.0, and a new offset 0.2 gives 1.2. If an animation has set 0.8 since, 0.8 is the base
        // and 1.0 is written.
        float base = (current == s.written[i]) ? current - s.offset[i] : current;
        float value = base + offset;
        s.written[i] = value;
        s.offset[i] = offset;
        return value;
    }
}
