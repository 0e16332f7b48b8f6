/*
 * Draws the model preview with the source renderer's model and animatable, but skips the
 * renderer's lifecycle events. The constructor takes the model and animatable from the source
 * renderer once and builds a layer list holding a single EmissiveLayer; the getters hand these
 * back. Each event hook is empty except the pre-render hook, which always returns true.
 */
package com.solvovio.loader.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * A stripped-down renderer for the model preview.
 *
 * <p>It shares the source renderer's model and animatable, and its only
 * layer is an {@link EmissiveLayer}.</p>
 */
public class PreviewRenderer implements GeoRenderer<SolvovioAnimatable> {

    private final GeoModel<SolvovioAnimatable> geoModel;
    private final SolvovioAnimatable animatable;
    private final List<GeoRenderLayer<SolvovioAnimatable>> layers = new ArrayList<>();

    /**
     * Holding the source's animatable reference means the preview and the source renderer share
     * one animatable instance and its animation state.
     */
    PreviewRenderer(SolvovioPlayerRenderer source, LoadedPlayerModel model) {
        this.geoModel = source.getGeoModel();
        this.animatable = source.getAnimatable();
        this.layers.add(new EmissiveLayer(this, model));
    }

    @Override
    public GeoModel<SolvovioAnimatable> getGeoModel() {
        return this.geoModel;
    }

    @Override
    public SolvovioAnimatable getAnimatable() {
        return this.animatable;
    }

    @Override
    public List<GeoRenderLayer<SolvovioAnimatable>> getRenderLayers() {
        // Returns the live list, so anything added to it changes this renderer's layers.
        return this.layers;
    }

    // Render lifecycle events are not fired for the preview.

    @Override
    public void fireCompileRenderLayersEvent() {
    }

    @Override
    public boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
        // A constant true, so this hook can never veto a preview render.
        return true;
    }

    @Override
    public void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
    }

    @Override
    public void updateAnimatedTextureFrame(SolvovioAnimatable animatable) {
    }
}
