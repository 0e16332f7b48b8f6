/*
 * Poses the vanilla player model from a player's current motion and copies each posed part's
 * change from its rest pose onto the matching bones of a converted model. Bones.find maps bone
 * names to the six body parts up front. Each apply call then fetches the player's renderer model,
 * sets its pose flags and both arm poses, and runs the two posing calls. It then hands each part
 * to copy, which writes through Additive, while armPose chooses each hand's pose from the held
 * item.
 */
package com.solvovio.loader.client;

import java.util.Locale;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/**
 * Live vanilla idle/walk motion for a converted model.
 *
 * The vanilla player model is posed for the player, and each part's rotation and offset from its
 * rest pose is applied additively to the matching bone of the converted model.
 */
final class VanillaMotion {
    private VanillaMotion() {}

    /** Bone names matching each vanilla body part; {@code find} returns null unless both arms and both legs are found. */
    record Bones(String head, String body, String rightArm, String leftArm, String rightLeg, String leftLeg) {
        /**
         * Names are lowercased and stripped of every non-letter before matching, so "Left-Leg" and
         * "left_leg2" both become "leftleg". The first bone found for a part wins and later
         * matches are ignored.
         */
        static Bones find(Iterable<String> names) {
            String head = null, body = null, ra = null, la = null, rl = null, ll = null;
            for (String name : names) {
                String n = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
                switch (n) {
                    case "head" -> { if (head == null) head = name; }
                    case "body", "torso" -> { if (body == null) body = name; }
                    case "rightarm", "armright", "rarm" -> { if (ra == null) ra = name; }
                    case "leftarm", "armleft", "larm" -> { if (la == null) la = name; }
                    case "rightleg", "legright", "rleg" -> { if (rl == null) rl = name; }
                    case "leftleg", "legleft", "lleg" -> { if (ll == null) ll = name; }
                    default -> {}
                }
            }
            // Only the four limbs are required; head or body may stay null, and copy then skips
            // that part.
            return ra == null || la == null || rl == null || ll == null ? null
                : new Bones(head, body, ra, la, rl, ll);
        }
    }

    static void apply(AbstractClientPlayer player, float partialTick, Bones names, Function<String, CoreGeoBone> lookup) {
        EntityRenderer<? extends Player> renderer = Minecraft.m_91087_().m_91290_()
            .getSkinMap().get(player.m_108564_());
        // If the renderer found for the player's skin entry is not a PlayerRenderer, no bone is
        // touched.
        if (!(renderer instanceof PlayerRenderer playerRenderer)) return;

        PlayerModel<AbstractClientPlayer> model = playerRenderer.m_7200_();
        float limbSwing = player.f_267362_.m_267590_(partialTick);
        // The swing amount is capped at 1 so the limbs never swing further than the vanilla
        // maximum.
        float limbSwingAmount = Math.min(1.0f, player.f_267362_.m_267711_(partialTick));
        float age = player.f_19797_ + partialTick;
        float bodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        float headYaw = Mth.m_14189_(partialTick, player.f_20886_, player.f_20885_);
        // The head yaw is taken relative to the body and wrapped. Under the same m_20159_ check
        // that gates the sitting flag below, it is clamped to -85..85.
        float netHeadYaw = Mth.m_14177_(headYaw - bodyYaw);
        if (player.m_20159_()) netHeadYaw = Mth.m_14036_(netHeadYaw, -85.0f, 85.0f);
        float pitch = Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_());

        model.f_102610_ = false; // not young: always pose as an adult model
        model.f_102609_ = player.m_20159_() && player.m_20202_() != null && player.m_20202_().shouldRiderSit();
        model.f_102608_ = player.m_21324_(partialTick);
        model.f_102817_ = player.m_6047_();
        // Arm poses are assigned by side, not by hand. With the main arm on the left, the main
        // hand's pose goes to the left arm.
        boolean rightMain = player.m_5737_() == HumanoidArm.RIGHT;
        model.f_102816_ = armPose(player, rightMain ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        model.f_102815_ = armPose(player, rightMain ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);

        // Both posing calls must run after the flags and arm poses above are set, and before the
        // parts are copied.
        model.m_6839_(player, limbSwing, limbSwingAmount, partialTick);
        model.m_6973_(player, limbSwing, limbSwingAmount, age, netHeadYaw, pitch);

        copy(model.f_102808_, names.head(), lookup);
        copy(model.f_102810_, names.body(), lookup);
        copy(model.f_102811_, names.rightArm(), lookup);
        copy(model.f_102812_, names.leftArm(), lookup);
        copy(model.f_102813_, names.rightLeg(), lookup);
        copy(model.f_102814_, names.leftLeg(), lookup);
    }

    /**
     * X and Y rotations are negated and Z is kept. Position is the offset from the rest pose with
     * Y negated: a part resting at y=2 and posed at y=3 gives a bone offset of -1.
     */
    private static void copy(ModelPart part, String boneName, Function<String, CoreGeoBone> lookup) {
        if (boneName == null) return;
        CoreGeoBone bone = lookup.apply(boneName);
        if (bone == null) return;
        PartPose rest = part.m_233566_();
        // Flip X/Y rotation and the Y offset into GeckoLib's axes; offsets are relative to the rest pose.
        Additive.rot(bone, -part.f_104203_, -part.f_104204_, part.f_104205_);
        Additive.pos(bone, part.f_104200_ - rest.f_171405_,
            -(part.f_104201_ - rest.f_171406_), part.f_104202_ - rest.f_171407_);
    }

    /**
     * An empty stack gives EMPTY. When this hand matches m_7655_ and m_21212_ is positive, the
     * stack's use animation chooses the pose, with unlisted kinds falling back to ITEM.
     */
    private static HumanoidModel.ArmPose armPose(AbstractClientPlayer player,
                                                 InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) return HumanoidModel.ArmPose.EMPTY;
        if (player.m_7655_() == hand && player.m_21212_() > 0) {
            UseAnim anim = stack.m_41780_();
            return switch (anim) {
                case BLOCK -> HumanoidModel.ArmPose.BLOCK;
                case BOW -> HumanoidModel.ArmPose.BOW_AND_ARROW;
                case SPEAR -> HumanoidModel.ArmPose.THROW_SPEAR;
                case CROSSBOW -> HumanoidModel.ArmPose.CROSSBOW_CHARGE;
                case SPYGLASS -> HumanoidModel.ArmPose.SPYGLASS;
                case TOOT_HORN -> HumanoidModel.ArmPose.TOOT_HORN;
                case BRUSH -> HumanoidModel.ArmPose.BRUSH;
                default -> HumanoidModel.ArmPose.ITEM;
            };
        }
        // A crossbow for which m_40932_ holds keeps the hold pose; any other item is ITEM.
        if (stack.m_41720_() instanceof CrossbowItem && CrossbowItem.m_40932_(stack)) {
            return HumanoidModel.ArmPose.CROSSBOW_HOLD;
        }
        return HumanoidModel.ArmPose.ITEM;
    }
}
