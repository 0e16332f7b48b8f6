// Replacement for GeckoLib's GeoCube: a baked cube as six quads (null where a per-face UV leaves a face out).
package software.bernie.geckolib.cache.object;

public record GeoCube(GeoQuad[] quads) {
}
