// Replacement for GeckoLib's BoneSnapshot: a copy of a bone's rotation (radians), offset (pixels) and scale.
package software.bernie.geckolib.core.state;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class BoneSnapshot {
    /**
     * These fields are final here, unlike GeckoLib's BoneSnapshot, whose values can still be
     * updated after the snapshot is taken.
     */
    private final float rotX, rotY, rotZ;
    private final float offsetX, offsetY, offsetZ;
    private final float scaleX, scaleY, scaleZ;

    /** Copies the bone's current values. */
    public BoneSnapshot(CoreGeoBone bone) {
        rotX = bone.getRotX();
        rotY = bone.getRotY();
        rotZ = bone.getRotZ();
        offsetX = bone.getPosX();
        offsetY = bone.getPosY();
        offsetZ = bone.getPosZ();
        scaleX = bone.getScaleX();
        scaleY = bone.getScaleY();
        scaleZ = bone.getScaleZ();
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }
}
