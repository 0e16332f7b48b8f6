// Stand-in for Minecraft's PartPose: a model part's offset in model pixels.
package net.minecraft.client.model.geom;

public final class PartPose {
    public final float f_171405_;
    public final float f_171406_;
    public final float f_171407_;

    /** Host: an offset with no rotation. */
    public PartPose(float x, float y, float z) {
        this.f_171405_ = x;
        this.f_171406_ = y;
        this.f_171407_ = z;
    }
}
