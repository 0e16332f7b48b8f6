/*
 * Adds an extra pass to the player model's GeckoLib render: if the loaded model has an emissive
 * texture, the same baked model is drawn again with that texture at full packed light, keeping the
 * pass's partial tick and overlay, with no colour tint.
 */
package com.solvovio.loader.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Re-renders the model with its emissive texture at full brightness, so those parts read as lit.
 */
public class EmissiveLayer extends GeoRenderLayer<SolvovioAnimatable> {

    /**
     * The emissive texture is looked up through this on every render call, not copied in the
     * constructor.
     */
    private final LoadedPlayerModel model;

    public EmissiveLayer(GeoRenderer<SolvovioAnimatable> renderer, LoadedPlayerModel model) {
        super(renderer);
        this.model = model;
    }

    @Override
    public void render(PoseStack poseStack, SolvovioAnimatable animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        // Models with no emissive texture get no extra pass.
        if (model.emissive == null) return;

        // This one render type both picks the vertex buffer from bufferSource and is passed to
        // reRender, so the two stay matched.
        RenderType emissiveType = RenderType.m_110488_(model.emissive);
        // 15728880 = full-bright packed light
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, emissiveType,
                bufferSource.m_6299_(emissiveType), partialTick, 15728880,
                packedOverlay, 1f, 1f, 1f, 1f);
    }
}
