// Replacement for GeckoLib's SoundKeyframeData: a sound keyframe (tick, the sound text from the file).
package software.bernie.geckolib.core.keyframe.event.data;

public class SoundKeyframeData extends KeyFrameData {
    private final String sound;

    public SoundKeyframeData(Double startTick, String sound) {
        super(startTick);
        this.sound = sound;
    }

    public String getSound() {
        return sound;
    }

    @Override
    public String toString() {
        return "SoundKeyframeData{" + getStartTick() + ", " + sound + "}";
    }
}
