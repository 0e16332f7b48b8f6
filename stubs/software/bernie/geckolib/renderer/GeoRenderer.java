// Replacement for GeckoLib's GeoRenderer: draws a baked model bone by bone into a vertex buffer, then its layers.
package software.bernie.geckolib.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Render steps: {@link #defaultRender} (scale, animate, draw, layers) and {@link #reRender} (draw the
 * current pose again). Bones are drawn depth-first, each with its position, pivot, rotation (Z, Y, X)
 * and scale applied through the PoseStack. A hidden bone skips its own cubes (and item layers); a bone
 * hiding its children skips them. {@code setHidden(true)} sets both, so it hides the whole subtree
 * unless {@code setChildrenHidden(false)} follows, as the mod's toggle layers and head/hand passes do.
 */
public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    T getAnimatable();

    void fireCompileRenderLayersEvent();

    boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                               float partialTick, int packedLight);

    void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                             float partialTick, int packedLight);

    void updateAnimatedTextureFrame(T animatable);

    default List<GeoRenderLayer<T>> getRenderLayers() {
        return List.of();
    }

    /** Which instance's controllers animate this draw. */
    default long getInstanceId(T animatable) {
        return System.identityHashCode(animatable);
    }

    default ResourceLocation getTextureLocation(T animatable) {
        return getGeoModel().getTextureResource(animatable);
    }

    default RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource,
                                     float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }

    /** Animates (when an animatable is given) and draws the model and its layers; null type/buffer are picked here. */
    default void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType,
                               VertexConsumer buffer, float yaw, float partialTick, int packedLight) {
        poseStack.m_85836_();
        int overlay = OverlayTexture.f_118083_;
        BakedGeoModel model = getGeoModel().getBakedModel(getGeoModel().getModelResource(animatable));
        if (renderType == null) renderType = getRenderType(animatable, getTextureLocation(animatable), bufferSource, partialTick);
        if (buffer == null) buffer = bufferSource.m_6299_(renderType);
        updateAnimatedTextureFrame(animatable);
        if (firePreRenderEvent(poseStack, model, bufferSource, partialTick, packedLight)) {
            scaleModelForRender(1, 1, poseStack, animatable, model, false, partialTick, packedLight, overlay);
            actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick,
                    packedLight, overlay, 1, 1, 1, 1);
            applyRenderLayers(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick,
                    packedLight, overlay);
            firePostRenderEvent(poseStack, model, bufferSource, partialTick, packedLight);
        }
        poseStack.m_85849_();
    }

    /** Draws the model again in its current pose (no animation, no layers). */
    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                          RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
                          int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        scaleModelForRender(1, 1, poseStack, animatable, model, true, partialTick, packedLight, packedOverlay);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    /** Scales the whole model (width on X and Z); a re-render keeps the scale already applied. */
    default void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack, T animatable,
                                     BakedGeoModel model, boolean isReRender, float partialTick, int packedLight,
                                     int packedOverlay) {
        if (!isReRender && (widthScale != 1 || heightScale != 1)) poseStack.m_85841_(widthScale, heightScale, widthScale);
    }

    /** Runs one animation frame (unless re-rendering), then draws every top-level bone. */
    default void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                                MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                float partialTick, int packedLight, int packedOverlay, float red, float green,
                                float blue, float alpha) {
        if (!isReRender && animatable != null) {
            AnimationState<T> state = new AnimationState<>(partialTick, false);
            getGeoModel().handleAnimations(animatable, getInstanceId(animatable), state);
        }
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                   MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                   float partialTick, int packedLight, int packedOverlay, float red, float green,
                                   float blue, float alpha) {
        poseStack.m_85836_();
        // Bone offsets are model pixels; X is mirrored like the baked geometry.
        poseStack.m_252880_(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        poseStack.m_252880_(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
        if (bone.getRotZ() != 0) poseStack.m_252781_(new Quaternionf().rotationZ(bone.getRotZ()));
        if (bone.getRotY() != 0) poseStack.m_252781_(new Quaternionf().rotationY(bone.getRotY()));
        if (bone.getRotX() != 0) poseStack.m_252781_(new Quaternionf().rotationX(bone.getRotX()));
        poseStack.m_85841_(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        trackBone(poseStack, bone, isReRender);
        poseStack.m_252880_(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
        if (!bone.isHidden()) renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        if (!isReRender && !bone.isHidden()) {
            for (GeoRenderLayer<T> layer : getRenderLayers()) {
                layer.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick,
                        packedLight, packedOverlay);
            }
        }
        if (!bone.isHidingChildren()) {
            for (GeoBone child : bone.getChildBones()) {
                renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender,
                        partialTick, packedLight, packedOverlay, red, green, blue, alpha);
            }
        }
        poseStack.m_85849_();
    }

    /** Called with the pose standing at the bone's pivot; renderers that track world positions hook in here. */
    default void trackBone(PoseStack poseStack, GeoBone bone, boolean isReRender) {
    }

    /** Sends each quad's four vertices, moved by the current pose, to the buffer. */
    default void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight,
                                   int packedOverlay, float red, float green, float blue, float alpha) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normals = poseStack.m_85850_().m_252943_();
        for (GeoCube cube : bone.getCubes()) {
            for (GeoQuad quad : cube.quads()) {
                if (quad == null) continue;
                Vector3f n = normals.transform(new Vector3f(quad.normal()));
                for (GeoVertex vertex : quad.vertices()) {
                    Vector4f p = pose.transform(new Vector4f(vertex.position(), 1f));
                    buffer.m_5954_(p.x, p.y, p.z, red, green, blue, alpha, vertex.texU(), vertex.texV(),
                            packedOverlay, packedLight, n.x, n.y, n.z);
                }
            }
        }
    }

    default void applyRenderLayers(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                                   MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                                   int packedLight, int packedOverlay) {
        for (GeoRenderLayer<T> layer : getRenderLayers()) {
            layer.render(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick, packedLight,
                    packedOverlay);
        }
    }
}
