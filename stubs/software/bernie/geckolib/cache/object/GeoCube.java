// Replacement for GeckoLib's GeoCube: a baked cube as six quads (null where a per-face UV leaves a face out).
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

/** Pivot in model pixels, rotation in radians, size in pixels (all in render axes). */
public record GeoCube(GeoQuad[] quads, Vector3f pivot, Vector3f rotation, Vector3f size, double inflate,
                      boolean mirror) {
}
