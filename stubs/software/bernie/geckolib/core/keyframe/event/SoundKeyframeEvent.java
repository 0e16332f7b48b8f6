// Replacement for GeckoLib's SoundKeyframeEvent: handed to a controller's sound handler when a sound keyframe passes.
package software.bernie.geckolib.core.keyframe.event;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.keyframe.event.data.SoundKeyframeData;

public class SoundKeyframeEvent<T extends GeoAnimatable> {
    private final SoundKeyframeData keyframeData;

    public SoundKeyframeEvent(SoundKeyframeData keyframeData) {
        this.keyframeData = keyframeData;
    }

    public SoundKeyframeData getKeyframeData() {
        return keyframeData;
    }
}
