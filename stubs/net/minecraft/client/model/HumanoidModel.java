// Stand-in for Minecraft's HumanoidModel: head, body, arms and legs posed in the plainest humanoid way.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float DEG = (float) (Math.PI / 180.0);
    private static final float PI = (float) Math.PI;

    public final ModelPart f_102808_ = new ModelPart(new PartPose(0, 0, 0));
    public final ModelPart f_102810_ = new ModelPart(new PartPose(0, 0, 0));
    public final ModelPart f_102811_ = new ModelPart(new PartPose(-5, 2, 0));
    public final ModelPart f_102812_ = new ModelPart(new PartPose(5, 2, 0));
    public final ModelPart f_102813_ = new ModelPart(new PartPose(-1.9f, 12, 0));
    public final ModelPart f_102814_ = new ModelPart(new PartPose(1.9f, 12, 0));
    public ArmPose f_102815_ = ArmPose.EMPTY;
    public ArmPose f_102816_ = ArmPose.EMPTY;
    public boolean f_102817_;

    /**
     * This pose covers walking, riding, held items, bow aiming, crouching and idle arm drift only:
     * unlike Minecraft's HumanoidModel, no swing or attack motion is applied, and swimming and
     * gliding get no pose of their own.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        ModelPart head = f_102808_, body = f_102810_, rightArm = f_102811_, leftArm = f_102812_;
        ModelPart rightLeg = f_102813_, leftLeg = f_102814_;
        for (ModelPart p : new ModelPart[] {head, body, rightArm, leftArm, rightLeg, leftLeg}) p.reset();

        head.f_104204_ = netHeadYaw * DEG;
        head.f_104203_ = headPitch * DEG;

        // Walk: arms swing opposite to the legs on their side.
        float phase = limbSwing * 0.6662f;
        rightArm.f_104203_ = (float) Math.cos(phase + PI) * 2.0f * limbSwingAmount * 0.5f;
        leftArm.f_104203_ = (float) Math.cos(phase) * 2.0f * limbSwingAmount * 0.5f;
        rightLeg.f_104203_ = (float) Math.cos(phase) * 1.4f * limbSwingAmount;
        leftLeg.f_104203_ = (float) Math.cos(phase + PI) * 1.4f * limbSwingAmount;

        if (f_102609_) {
            // Sitting: legs forward and apart, arms a little forward.
            rightArm.f_104203_ -= PI / 5;
            leftArm.f_104203_ -= PI / 5;
            rightLeg.f_104203_ = -1.4137f;
            rightLeg.f_104204_ = PI / 10;
            leftLeg.f_104203_ = -1.4137f;
            leftLeg.f_104204_ = -PI / 10;
        }

        // Holding an item lifts the arm a little; bow aiming raises both arms along the look.
        if (f_102816_ == ArmPose.BOW_AND_ARROW || f_102815_ == ArmPose.BOW_AND_ARROW) {
            rightArm.f_104203_ = leftArm.f_104203_ = -PI / 2 + head.f_104203_;
            rightArm.f_104204_ = head.f_104204_ - 0.1f;
            leftArm.f_104204_ = head.f_104204_ + 0.5f;
        } else {
            // Every pose other than EMPTY and BOW_AND_ARROW gets this same small lift, including
            // BLOCK, THROW_SPEAR, the crossbow poses and SPYGLASS, whereas Minecraft gives those
            // poses their own arm angles.
            if (f_102816_ != ArmPose.EMPTY) rightArm.f_104203_ = rightArm.f_104203_ * 0.5f - PI / 10;
            if (f_102815_ != ArmPose.EMPTY) leftArm.f_104203_ = leftArm.f_104203_ * 0.5f - PI / 10;
        }

        if (f_102817_) {
            // Crouching: lean forward, everything above the legs drops, legs move back.
            body.f_104203_ = 0.5f;
            rightArm.f_104203_ += 0.4f;
            leftArm.f_104203_ += 0.4f;
            head.f_104201_ += 4.2f;
            body.f_104201_ += 3.2f;
            rightArm.f_104201_ += 3.2f;
            leftArm.f_104201_ += 3.2f;
            rightLeg.f_104201_ += 0.2f;
            leftLeg.f_104201_ += 0.2f;
            rightLeg.f_104202_ += 4.0f;
            leftLeg.f_104202_ += 4.0f;
        }

        // Idle breathing: the arms drift slowly out and back.
        float bobZ = (float) Math.cos(ageInTicks * 0.09f) * 0.05f + 0.05f;
        float bobX = (float) Math.sin(ageInTicks * 0.067f) * 0.05f;
        rightArm.f_104205_ += bobZ;
        leftArm.f_104205_ -= bobZ;
        rightArm.f_104203_ += bobX;
        leftArm.f_104203_ -= bobX;
    }

    public enum ArmPose {
        EMPTY,
        ITEM,
        BLOCK,
        BOW_AND_ARROW,
        THROW_SPEAR,
        CROSSBOW_CHARGE,
        CROSSBOW_HOLD,
        SPYGLASS,
        TOOT_HORN,
        BRUSH
    }
}
