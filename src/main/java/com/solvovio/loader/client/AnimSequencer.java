package com.solvovio.loader.client;

import java.util.Map;

import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.RawAnimation;

/**
 * Sequences intro, main and outro animations. Feed it the wanted animation
 * each tick together with the current time; it returns the animation to
 * apply. An intro plays once ahead of the main animation, and when the
 * outgoing animation has an outro, that outro plays to its end before the
 * next wanted animation begins (wants arriving meanwhile are remembered).
 */
final class AnimSequencer {
    enum Mode { LOOP, ONCE, FILE }

    /** What the action wants played, expressed as animation names in the file. */
    record Want(String key, String main, String start, String end, Mode mode) {}

    private Want pending;          // waiting for its turn: an outro is playing first
    private Want current;          // behind currentRaw (null = nothing keyed yet)
    private RawAnimation currentRaw;
    private boolean ending;        // playing current's outro
    private double endsAt;         // time at which the outro finishes
    private RawAnimation endRaw;   // just the outro

    /**
     * Step the machine and return the RawAnimation to apply this tick, or
     * null when the current want is null.
     */
    RawAnimation tick(Want want, double now, Map<String, Animation> anims) {
        if (ending) {
            // This is overwritten every tick, so only the last want seen during the outro plays
            // after it. A null want leads to nothing playing.
            pending = want; // remembered, never interrupting the outro
            // `now` must use the same units as Animation.length(), which is added to it below.
            if (now < endsAt) return endRaw;
            ending = false;
            begin(pending);
            pending = null;
            return currentRaw;
        }
        // On the first call, or after a null want, playback starts directly with no outro.
        if (current == null) {
            begin(want);
            return currentRaw;
        }
        // A matching key never restarts playback, even if the other fields differ. A null want
        // falls through to a switch.
        if (want != null && want.key().equals(current.key())) return currentRaw;
        // real switch: outgoing plays its outro first, when it has one
        Animation out = current.end() == null ? null : anims.get(current.end());
        if (out != null) {
            ending = true;
            // For example, `now` 100 with an outro of length 20 finishes at 120.
            endsAt = now + out.length();
            endRaw = RawAnimation.begin().thenPlay(current.end());
            pending = want;
            return endRaw;
        }
        begin(want);
        return currentRaw;
    }

    private void begin(Want want) {
        current = want;
        if (want == null) {
            currentRaw = null;
            return;
        }
        RawAnimation raw = RawAnimation.begin();
        // The intro is queued in the same RawAnimation, so it replays every time this want begins.
        if (want.start() != null) raw = raw.thenPlay(want.start());
        // FILE uses the loop type stored in the animation file; ONCE forces a single play.
        currentRaw = switch (want.mode()) {
            case LOOP -> raw.thenLoop(want.main());
            case ONCE -> raw.then(want.main(), Animation.LoopType.PLAY_ONCE);
            case FILE -> raw.then(want.main(), Animation.LoopType.DEFAULT);
        };
    }
}
