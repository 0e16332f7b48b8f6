// Replacement for GeckoLib's Animation: one baked animation (length in ticks, loop type, bone keyframes, sounds).
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.keyframe.event.data.CustomInstructionKeyframeData;
import software.bernie.geckolib.core.keyframe.event.data.ParticleKeyframeData;
import software.bernie.geckolib.core.keyframe.event.data.SoundKeyframeData;

public record Animation(String name, double length, LoopType loopType, BoneAnimation[] boneAnimations,
                        Keyframes keyFrames) {

    /** The event keyframes of an animation (times in ticks). */
    public record Keyframes(SoundKeyframeData[] sounds, ParticleKeyframeData[] particles,
                            CustomInstructionKeyframeData[] customInstructions) {
    }

    /** How an animation plays. DEFAULT is only a request: "use the loop type from the animation file". */
    public enum LoopType {
        DEFAULT,
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP
    }
}
