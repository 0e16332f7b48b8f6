// Replacement for GeckoLib's ParticleKeyframeData: a particle keyframe; only the element type of Animation.Keyframes.particles(), never filled.
package software.bernie.geckolib.core.keyframe.event.data;

public class ParticleKeyframeData {
}
