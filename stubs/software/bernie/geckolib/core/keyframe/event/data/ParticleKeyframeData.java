// Replacement for GeckoLib's ParticleKeyframeData: a particle keyframe (tick, effect, locator, script); only carried.
package software.bernie.geckolib.core.keyframe.event.data;

public class ParticleKeyframeData extends KeyFrameData {
    private final String effect;
    private final String locator;
    private final String script;

    public ParticleKeyframeData(Double startTick, String effect, String locator, String script) {
        super(startTick);
        this.effect = effect;
        this.locator = locator;
        this.script = script;
    }

    public String getEffect() {
        return effect;
    }

    public String getLocator() {
        return locator;
    }

    public String getScript() {
        return script;
    }
}
