// Replacement for GeckoLib's GeoBone: a baked bone with its cubes, children, rest pose and current pose.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3d;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.state.BoneSnapshot;

public class GeoBone implements CoreGeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private final float pivotX, pivotY, pivotZ;
    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden;
    private boolean childrenHidden;
    private final BoneSnapshot initialSnapshot;
    private final Vector3d worldPosition = new Vector3d();

    /**
     * Pivot in model pixels (X already mirrored into render axes); rest rotation in radians. The rest
     * pose is also saved as the initial snapshot.
     */
    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ,
                   float rotX, float rotY, float rotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        this.initialSnapshot = new BoneSnapshot(this);
    }

    public String getName() {
        return name;
    }

    @Override
    public GeoBone getParent() {
        return parent;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public List<GeoCube> getCubes() {
        return cubes;
    }

    /** The pivot in world coordinates, as of the last time this bone was drawn for an entity. */
    public Vector3d getWorldPosition() {
        return worldPosition;
    }

    @Override
    public BoneSnapshot getInitialSnapshot() {
        return initialSnapshot;
    }

    /** Puts rotation, position and scale back to the rest pose. */
    public void resetToInitial() {
        BoneSnapshot s = initialSnapshot;
        updateRotation(s.getRotX(), s.getRotY(), s.getRotZ());
        updatePosition(s.getOffsetX(), s.getOffsetY(), s.getOffsetZ());
        updateScale(s.getScaleX(), s.getScaleY(), s.getScaleZ());
    }

    public void updateRotation(float x, float y, float z) {
        rotX = x;
        rotY = y;
        rotZ = z;
    }

    public void updatePosition(float x, float y, float z) {
        posX = x;
        posY = y;
        posZ = z;
    }

    public void updateScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
    }

    @Override public float getRotX() { return rotX; }
    @Override public float getRotY() { return rotY; }
    @Override public float getRotZ() { return rotZ; }
    @Override public float getPosX() { return posX; }
    @Override public float getPosY() { return posY; }
    @Override public float getPosZ() { return posZ; }
    @Override public float getScaleX() { return scaleX; }
    @Override public float getScaleY() { return scaleY; }
    @Override public float getScaleZ() { return scaleZ; }
    @Override public void setRotX(float value) { rotX = value; }
    @Override public void setRotY(float value) { rotY = value; }
    @Override public void setRotZ(float value) { rotZ = value; }
    @Override public void setPosX(float value) { posX = value; }
    @Override public void setPosY(float value) { posY = value; }
    @Override public void setPosZ(float value) { posZ = value; }
    @Override public void setScaleX(float value) { scaleX = value; }
    @Override public void setScaleY(float value) { scaleY = value; }
    @Override public void setScaleZ(float value) { scaleZ = value; }
    @Override public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }

    public boolean isHidden() {
        return hidden;
    }

    /** Hides (or shows) the bone's own cubes and, like GeckoLib, its children too; setChildrenHidden after this overrides the latter. */
    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        this.childrenHidden = hidden;
    }

    public boolean isHidingChildren() {
        return childrenHidden;
    }

    @Override
    public void setChildrenHidden(boolean hideChildren) {
        this.childrenHidden = hideChildren;
    }
}
