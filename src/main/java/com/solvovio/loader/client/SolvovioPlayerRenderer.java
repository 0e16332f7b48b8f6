package com.solvovio.loader.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.state.BoneSnapshot;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/**
 * Renders a player with the loaded custom model, using {@link SolvovioGeoModel}
 * for geometry and {@link SolvovioAnimatable} for animation state.
 *
 * <p>The local player's own entity is not drawn by this renderer; {@link
 * #m_6512_} filters it out.
 */
public class SolvovioPlayerRenderer extends GeoReplacedEntityRenderer<AbstractClientPlayer, SolvovioAnimatable> {

    private final LoadedPlayerModel model;
    /** True while drawing the first-person hand overlay (see {@link #renderFirstPersonArm}). */
    private boolean firstPersonPass;

    /**
     * The same LoadedPlayerModel feeds the geometry, the animatable, the glow layer and this
     * renderer, so they all read one config.
     */
    public SolvovioPlayerRenderer(EntityRendererProvider.Context ctx, LoadedPlayerModel model) {
        super(ctx, new SolvovioGeoModel(model), new SolvovioAnimatable(model));
        this.model = model;
        // shadow radius
        this.f_114477_ = 0.5f;
        // held items render on the bones configured as main/off hand
        addRenderLayer(new BlockAndItemGeoLayer<>(this, this::heldItemFor, (bone, anim) -> null));
        // emissive glow layer
        addRenderLayer(new EmissiveLayer(this, model));
    }

    /** The item held in the hand mapped to this bone, or null if the bone is no hand bone. */
    private ItemStack heldItemFor(GeoBone bone, SolvovioAnimatable animatable) {
        LoadedPlayerModel m = model;
        AbstractClientPlayer player = getCurrentEntity();
        // With no model or no entity being drawn, no bone gets an item.
        if (m == null || player == null) return null;
        // The isEmpty check keeps an unset hand bone from matching any bone. If both hands name
        // the same bone, the main-hand branch wins.
        if (!m.config.mainHandBone.isEmpty() && bone.getName().equals(m.config.mainHandBone)) {
            return player.m_21205_();
        }
        if (!m.config.offHandBone.isEmpty() && bone.getName().equals(m.config.offHandBone)) {
            return player.m_21206_();
        }
        return null;
    }

    @Override
    protected void applyRotations(SolvovioAnimatable animatable, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick) {
        if (firstPersonPass) return; // the hand overlay is not a body; keep it where the bones say
        super.applyRotations(animatable, poseStack, ageInTicks, rotationYaw, partialTick);
        LoadedPlayerModel m = model;
        AbstractClientPlayer player = getCurrentEntity();
        // Tilt is added on top of the rotation super already applied. It is skipped when autoTilt
        // is off or player.m_21255_() is true.
        if (m == null || !m.config.autoTilt || player == null || player.m_21255_()) return;
        float swimAmount = player.m_20998_(partialTick);
        // An amount of zero or less leaves the body upright.
        if (swimAmount <= 0.0F) return;
        // In water the target is -90 minus the view pitch, so pitch 20 gives -110. Out of water it
        // is a flat -90.
        float target = player.m_20069_() ? -90.0F - player.m_146909_() : -90.0F;
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(swimAmount, 0.0F, target)));
        // This shift happens after the rotation, so it moves along the tilted axes, and only in
        // the SWIMMING pose.
        if (player.m_20089_() == Pose.SWIMMING) poseStack.m_252880_(0.0F, -1.0F, 0.3F);
    }

    @Override
    public void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack,
                                    SolvovioAnimatable animatable, BakedGeoModel model, boolean isReRender,
                                    float partialTick, int packedLight, int packedOverlay) {
        LoadedPlayerModel m = this.model;
        // The config scale multiplies both axes, so scale 1.5 with widthScale 1 draws at 1.5.
        // Without a model the scale stays 1.
        float s = m == null ? 1.0F : m.config.scale;
        super.scaleModelForRender(widthScale * s, heightScale * s, poseStack, animatable, model, isReRender,
                partialTick, packedLight, packedOverlay);
    }

    /**
     * Draw the configured first-person hand bone and its descendants into the
     * first-person view, with every other bone hidden and the hand reset to its
     * rest pose. Returns false (nothing drawn) when the model has no such bone.
     */
    public boolean renderFirstPersonArm(PoseStack poseStack, MultiBufferSource buffers, int light,
                                        HumanoidArm arm) {
        LoadedPlayerModel m = model;
        // An empty name, or one the baked model lacks, means there is no hand. Nothing has been
        // changed when false is returned.
        GeoBone hand = m.config.firstPersonHandBone.isEmpty()
                ? null : m.baked.getBone(m.config.firstPersonHandBone).orElse(null);
        if (hand == null) return false;

        // hide everything except the hand subtree, remembering the previous flags
        Map<GeoBone, boolean[]> hiddenBefore = new HashMap<>();
        Set<GeoBone> keep = new HashSet<>();
        collectSubtree(hand, keep);
        // Flags for every bone in the tree are saved before any change, so the restore below
        // covers kept bones too.
        for (GeoBone top : m.baked.topLevelBones()) hideOthers(top, keep, hiddenBefore);
        // reset the hand's ancestors and the hand subtree to their initial snapshots
        for (GeoBone a = hand.getParent(); a != null; a = a.getParent()) resetPose(a);
        resetSubtree(hand);
        // also hide the bones the toggle layers currently switch off
        LocalPlayer mine = Minecraft.m_91087_().f_91074_;
        // This runs after hideOthers, so these bones stay hidden even inside the hand subtree.
        // Every bone's prior flags are already saved, so they are restored too.
        if (mine != null) for (String name : ToggleLayers.hiddenBones(m, mine.m_20148_())) {
            m.baked.getBone(name).ifPresent(b -> b.setHidden(true));
        }

        boolean right = arm == HumanoidArm.RIGHT;
        float side = right ? 1.0F : -1.0F;
        poseStack.m_85836_();
        // move to the arm's side, flip, apply the configured offset, then center on the hand's pivot
        poseStack.m_252880_(-side * 5.0F / 16.0F, 0.125F, 0.0F);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        // The X offset is mirrored by side, so one configured offset serves both arms.
        poseStack.m_252880_(side * m.config.handOffsetX, m.config.handOffsetY, m.config.handOffsetZ);
        // Pivots are in model units of 1/16 block, so a pivot Y of 24 moves the frame by -1.5.
        poseStack.m_252880_(-hand.getPivotX() / 16.0F, -hand.getPivotY() / 16.0F, -hand.getPivotZ() / 16.0F);

        float partialTick = Minecraft.m_91087_().m_91296_();
        // heldItemFor and the layers read this entity, so during the hand pass they see the local
        // player.
        currentEntity = Minecraft.m_91087_().f_91074_;
        // This is set before getRenderType and cleared in finally, so applyRotations skips the
        // body tilt only for this pass, even if reRender throws.
        firstPersonPass = true;
        // the render type comes from getRenderType, as for the regular body render
        RenderType type = getRenderType(getAnimatable(), m.texture, buffers, partialTick);
        try {
            reRender(m.baked, poseStack, buffers, getAnimatable(), type,
                    buffers.m_6299_(type), partialTick, light, OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            firstPersonPass = false;
        }
        // restore the frame and the bones' hidden flags
        poseStack.m_85849_();
        hiddenBefore.forEach((bone, flags) -> {
            bone.setHidden(flags[0]);
            bone.setChildrenHidden(flags[1]);
        });
        return true;
    }

    /** Collect {@code bone} and all its descendants. */
    private static void collectSubtree(GeoBone bone, Set<GeoBone> out) {
        out.add(bone);
        for (GeoBone child : bone.getChildBones()) collectSubtree(child, out);
    }

    /** Hide every bone not in {@code keep}, remembering prior flags for restore. */
    private static void hideOthers(GeoBone bone, Set<GeoBone> keep, Map<GeoBone, boolean[]> saved) {
        saved.put(bone, new boolean[]{bone.isHidden(), bone.isHidingChildren()});
        bone.setHidden(!keep.contains(bone));
        // The children flag is cleared so kept descendants of a hidden bone still draw. Each
        // bone's visibility then rests only on its own hidden flag.
        bone.setChildrenHidden(false); // hidden only if the bone itself is not kept
        for (GeoBone child : bone.getChildBones()) hideOthers(child, keep, saved);
    }

    /** Reset {@code bone} + descendants to their initial snapshots. */
    private static void resetSubtree(GeoBone bone) {
        resetPose(bone);
        for (GeoBone child : bone.getChildBones()) resetSubtree(child);
    }

    /** Reset one bone's rotation, position and scale to its initial snapshot. */
    private static void resetPose(GeoBone bone) {
        BoneSnapshot s = bone.getInitialSnapshot();
        // A bone without a snapshot keeps its current pose.
        if (s == null) return;
        bone.updateRotation(s.getRotX(), s.getRotY(), s.getRotZ());
        bone.updatePosition(s.getOffsetX(), s.getOffsetY(), s.getOffsetZ());
        bone.updateScale(s.getScaleX(), s.getScaleY(), s.getScaleZ());
    }

    @Override
    public boolean m_6512_(AbstractClientPlayer entity) {
        // the local player is never drawn here; everyone else follows the default check
        if (entity == Minecraft.m_91087_().f_91074_) return false;
        return super.m_6512_(entity);
    }
}
