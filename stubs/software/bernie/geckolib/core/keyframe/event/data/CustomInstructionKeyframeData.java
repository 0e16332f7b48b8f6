// Replacement for GeckoLib's CustomInstructionKeyframeData: a timeline instruction keyframe; only the element type of Animation.Keyframes.customInstructions(), never filled.
package software.bernie.geckolib.core.keyframe.event.data;

public class CustomInstructionKeyframeData {
}
