// Replacement for GeckoLib's CoreGeoBone: a posable bone (rotation in radians, position in pixels, scale, visibility).
package software.bernie.geckolib.core.animatable.model;

import software.bernie.geckolib.core.state.BoneSnapshot;

public interface CoreGeoBone {
    CoreGeoBone getParent();

    float getRotX();

    float getRotY();

    float getRotZ();

    float getPosX();

    float getPosY();

    float getPosZ();

    float getScaleX();

    float getScaleY();

    float getScaleZ();

    void setRotX(float value);

    void setRotY(float value);

    void setRotZ(float value);

    void setPosX(float value);

    void setPosY(float value);

    void setPosZ(float value);

    void setScaleX(float value);

    void setScaleY(float value);

    void setScaleZ(float value);

    float getPivotX();

    void setHidden(boolean hidden);

    void setChildrenHidden(boolean hideChildren);

    /** The rest pose from the geometry file. */
    BoneSnapshot getInitialSnapshot();
}
