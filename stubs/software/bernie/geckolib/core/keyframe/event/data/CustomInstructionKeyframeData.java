// Replacement for GeckoLib's CustomInstructionKeyframeData: a timeline instruction keyframe; only carried.
package software.bernie.geckolib.core.keyframe.event.data;

public class CustomInstructionKeyframeData extends KeyFrameData {
    private final String instructions;

    public CustomInstructionKeyframeData(Double startTick, String instructions) {
        super(startTick);
        this.instructions = instructions;
    }

    public String getInstructions() {
        return instructions;
    }
}
