// Replacement for GeckoLib's GeoVertex: a corner of a quad, in block units (model pixels / 16), with its texture UV.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoVertex(Vector3f position, float texU, float texV) {
}
