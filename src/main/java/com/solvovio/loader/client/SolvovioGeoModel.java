package com.solvovio.loader.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/**
 * GeckoLib model backed by one loaded player model.
 */
public class SolvovioGeoModel extends GeoModel<SolvovioAnimatable> {

    /**
     * Returned as the model and texture location when no model is set.
     */
    private static final ResourceLocation NONE = new ResourceLocation("ailurusloader", "none");

    /** Per-entity physics state, keyed by entity id. Cleared when the baked model changes. */
    private final Map<Integer, PlayerPhysics> physics = new HashMap<>();

    private final LoadedPlayerModel model;
    private BakedGeoModel lastBaked;

    public SolvovioGeoModel(LoadedPlayerModel model) {
        this.model = model;
    }

    @Override
    public ResourceLocation getModelResource(SolvovioAnimatable animatable) {
        LoadedPlayerModel m = model;
        return m == null ? NONE : m.geoId;
    }

    @Override
    public ResourceLocation getTextureResource(SolvovioAnimatable animatable) {
        LoadedPlayerModel m = model;
        return m == null ? NONE : m.texture;
    }

    @Override
    public ResourceLocation getAnimationResource(SolvovioAnimatable animatable) {
        // Animations are looked up under the same location as the geometry.
        return getModelResource(animatable);
    }

    /**
     * Returns the model's baked geometry regardless of the location passed
     * in, repointing the animation processor and resetting physics whenever
     * the baked model changes.
     */
    @Override
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        LoadedPlayerModel m = model;
        // Fails at once rather than rendering with no geometry.
        if (m == null) throw new IllegalStateException("No SolvovioLoader model is active");
        // The check is by identity, so any new baked object repoints the processor and restarts
        // physics from fresh state for every entity.
        if (m.baked != lastBaked) {
            getAnimationProcessor().setActiveModel(m.baked);
            lastBaked = m.baked;
            physics.clear();
        }
        return m.baked;
    }

    @Override
    public Animation getAnimation(SolvovioAnimatable animatable, String name) {
        LoadedPlayerModel m = model;
        // Yields null for a name the model doesn't have.
        return m == null ? null : m.animations.get(name);
    }

    /**
     * Bones named in the config may be absent from a given geo file; they are
     * skipped instead of crashing.
     */
    @Override
    public boolean crashIfBoneMissing() {
        return false;
    }

    /**
     * Per frame: applies vanilla motion, head tracking, driven animations,
     * the editor scrub, slider layers and physics, commits them to the bones,
     * then applies the toggle layers.
     */
    @Override
    public void setCustomAnimations(SolvovioAnimatable animatable, long instanceId,
                                    AnimationState<SolvovioAnimatable> state) {
        LoadedPlayerModel m = model;
        if (m == null) return;
        Object entity = state.getData(DataTickets.ENTITY);
        // Without a player, only toggle layers and the editor scrub are applied, using the preview
        // actor's layer state.
        if (!(entity instanceof AbstractClientPlayer player)) {
            // No player entity: pose as the preview actor
            ToggleLayers.applyFor(m, PreviewActor.ID,
                    name -> getAnimationProcessor().getBone(name));
            String scrub = SolvovioClient.scrubAnimation;
            Animation scrubbed = scrub == null ? null : m.animations.get(scrub);
            if (scrubbed != null) {
                // The scrub tick is clamped to the animation's length; 120 on a 100-long animation
                // samples 100, and -5 samples 0.
                DrivenSampler.apply(scrubbed,
                        Math.max(0, Math.min(SolvovioClient.scrubTick, scrubbed.length())),
                        name -> getAnimationProcessor().getBone(name));
            }
            // Toggle layers were applied before this flush, unlike the player path, where they
            // come after it.
            Additive.flush(getAnimationProcessor().getRegisteredBones());
            return;
        }

        Function<String, CoreGeoBone> boneLookup = name -> getAnimationProcessor().getBone(name);
        boolean previewing = SolvovioClient.isPreviewing(player);
        // While previewing, vanilla motion, head tracking and driven animations are all skipped.
        if (!previewing && m.usesVanillaMotion()) {
            VanillaMotion.apply(player, state.getPartialTick(), m.vanillaBones, boneLookup);
        }
        // Head tracking only applies when vanilla motion isn't driving the model
        boolean vanilla = !previewing && m.usesVanillaMotion();
        if (m.config.headTracking && !previewing && !vanilla) {
            // An empty headBone setting falls straight through to the vanilla-mapped head bone.
            String headName = m.config.headBone.isEmpty() ? null : m.config.headBone;
            var head = headName == null ? null : boneLookup.apply(headName);
            // fall back to the vanilla-mapped head bone
            if (head == null && m.vanillaBones != null && m.vanillaBones.head() != null) {
                head = boneLookup.apply(m.vanillaBones.head());
            }
            EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
            if (head != null && data != null) {
                // Degrees to radians by π/180; a 90° yaw becomes about 1.571.
                Additive.rot(head, data.headPitch() * 0.017453292F,
                        data.netHeadYaw() * 0.017453292F, 0f);
            }
        }
        // data-driven animations, sampled at a time derived from the player
        if (!previewing) {
            for (PlayerModelConfig.Driven d : m.config.driven) {
                Animation animation = m.animations.get(d.animation);
                // Driven entries whose animation is missing from the model are skipped.
                if (animation == null) continue;
                DrivenSampler.apply(animation,
                        DrivenSampler.timeFor(d, player, state.getPartialTick(), animation.length()),
                        boneLookup);
            }
        }
        // editor scrub holds the local player at the scrubbed tick
        String scrubName = SolvovioClient.scrubAnimation;
        // Only the local player is held at the scrub tick; others keep their own poses.
        if (scrubName != null && player == Minecraft.m_91087_().f_91074_) {
            Animation held = m.animations.get(scrubName);
            if (held != null) {
                DrivenSampler.apply(held,
                        Math.max(0, Math.min(SolvovioClient.scrubTick, held.length())),
                        boneLookup);
            }
        }
        // slider layers sample their loop animation at the slider's position
        UUID sliderOwner = previewing ? PreviewActor.ID : player.m_20148_();
        for (int i = 0; i < m.config.toggles.size(); i++) {
            PlayerModelConfig.Toggle t = m.config.toggles.get(i);
            Animation animation = t.slider ? m.animations.get(t.loopAnimation) : null;
            if (animation != null) {
                // Example: a 40-long loop with the slider at 0.25 is sampled at 10.
                DrivenSampler.apply(animation, animation.length() * ToggleLayers.sliderValue(m, sliderOwner, i),
                        boneLookup);
            }
        }
        // keep the per-entity physics map bounded
        if (physics.size() > 64) physics.clear();
        physics.computeIfAbsent(player.m_19879_(), id -> new PlayerPhysics())
                .apply(player, state.getPartialTick(), m, boneLookup);
        // commit the sources + physics into the bones
        Additive.flush(getAnimationProcessor().getRegisteredBones());
        // Runs after the flush, so toggle layers act on the committed bones.
        ToggleLayers.apply(m, player, boneLookup);
    }
}
