// Replacement for GeckoLib's KeyFrameData: base of the event keyframes, placed at a tick of the animation.
package software.bernie.geckolib.core.keyframe.event.data;

public abstract class KeyFrameData {
    private final double startTick;

    protected KeyFrameData(double startTick) {
        this.startTick = startTick;
    }

    public double getStartTick() {
        return startTick;
    }
}
