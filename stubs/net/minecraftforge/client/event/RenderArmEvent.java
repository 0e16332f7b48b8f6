// Stand-in for Forge's RenderArmEvent: the first-person arm is about to be drawn; cancelling hides vanilla's arm.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.eventbus.api.Event;

/**
 * Holds no player, unlike Forge's event, which also gives the client player whose arm is drawn.
 */
public class RenderArmEvent extends Event {
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;
    private final int packedLight;
    private final HumanoidArm arm;

    public RenderArmEvent(PoseStack poseStack, MultiBufferSource buffers, int packedLight, HumanoidArm arm) {
        this.poseStack = poseStack;
        this.buffers = buffers;
        this.packedLight = packedLight;
        this.arm = arm;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public MultiBufferSource getMultiBufferSource() {
        return buffers;
    }

    public int getPackedLight() {
        return packedLight;
    }

    public HumanoidArm getArm() {
        return arm;
    }
}
