// Stand-in for Minecraft's ModelPart: one posable part (offset and rotation), no geometry.
package net.minecraft.client.model.geom;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_;
    public float f_104203_, f_104204_, f_104205_;
    private final PartPose initialPose;

    /** Host: a part resting at the given pose. */
    public ModelPart(PartPose initialPose) {
        this.initialPose = initialPose;
        reset();
    }

    public PartPose m_233566_() {
        return initialPose;
    }

    /** Host: back to the rest pose (offset as created, no rotation). */
    public void reset() {
        f_104200_ = initialPose.f_171405_;
        f_104201_ = initialPose.f_171406_;
        f_104202_ = initialPose.f_171407_;
        f_104203_ = f_104204_ = f_104205_ = 0;
    }
}
