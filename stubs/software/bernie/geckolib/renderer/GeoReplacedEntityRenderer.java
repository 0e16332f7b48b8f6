// Replacement for GeckoLib's GeoReplacedEntityRenderer: renders an entity with a GeckoLib model in place of its own.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws an entity with a GeckoLib model instead of its usual renderer. The entry render call
 * stores the entity and its starting pose, then runs the default render. Each pass turns the body
 * to the entity's yaw; the main pass also animates one frame, records the model in LAST_RENDERED
 * and stores each bone's world position.
 */
public class GeoReplacedEntityRenderer<E extends Entity, T extends GeoAnimatable> extends EntityRenderer<E>
        implements GeoRenderer<T> {

    /** Host hook: entity UUID to the model as last drawn for it (its bones keep that pose), for {@code pose NAME}. */
    public static final Map<UUID, BakedGeoModel> LAST_RENDERED = new ConcurrentHashMap<>();

    protected final GeoModel<T> model;
    protected final T animatable;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected E currentEntity;
    /** The pose at the start of the entity's render: bone world positions are measured from it. */
    protected Matrix4f entityRenderTranslations = new Matrix4f();

    public GeoReplacedEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model, T animatable) {
        super(renderManager);
        this.model = model;
        this.animatable = animatable;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public T getAnimatable() {
        return animatable;
    }

    public E getCurrentEntity() {
        return currentEntity;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return renderLayers;
    }

    public GeoReplacedEntityRenderer<E, T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    @Override
    public long getInstanceId(T animatable) {
        return currentEntity != null ? currentEntity.m_19879_() : GeoRenderer.super.getInstanceId(animatable);
    }

    /**
     * Fires nothing in this stub, whereas GeckoLib posts its compile-render-layers event here so
     * other mods can add layers.
     */
    @Override
    public void fireCompileRenderLayersEvent() {
    }

    @Override
    public boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                                      float partialTick, int packedLight) {
        // Always returns true without firing an event, so nothing can cancel the render; GeckoLib
        // fires its pre-render event and stops when a listener cancels it.
        return true;
    }

    @Override
    public void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                                    float partialTick, int packedLight) {
    }

    /**
     * Empty here, so animated textures never advance; GeckoLib updates the current frame of an
     * animated texture here.
     */
    @Override
    public void updateAnimatedTextureFrame(T animatable) {
    }

    /** Renders {@code entity} with the model: animate it, draw it, then the layers. */
    @Override
    public void m_7392_(E entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        this.currentEntity = entity;
        this.entityRenderTranslations = new Matrix4f(poseStack.m_85850_().m_252922_());
        defaultRender(poseStack, animatable, bufferSource, null, null, entityYaw, partialTick, packedLight);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * With an entity: body rotation (every pass, re-renders too), then on the main pass one animation frame
     * with the entity's data, then the bones.
     */
    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                               MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                               float partialTick, int packedLight, int packedOverlay, float red, float green,
                               float blue, float alpha) {
        E entity = currentEntity;
        if (entity == null) {
            GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender,
                    partialTick, packedLight, packedOverlay, red, green, blue, alpha);
            return;
        }
        poseStack.m_85836_();
        LivingEntity living = entity instanceof LivingEntity l ? l : null;
        Entity vehicle = entity.m_20159_() ? entity.m_20202_() : null;
        boolean sitting = vehicle != null && vehicle.shouldRiderSit();
        float bodyYaw = living != null ? rotLerp(partialTick, living.f_20884_, living.f_20883_)
                : rotLerp(partialTick, entity.f_19859_, entity.m_146908_());
        float headYaw = living != null ? rotLerp(partialTick, living.f_20886_, living.f_20885_) : bodyYaw;
        float headPitch = entity.f_19860_ + partialTick * (entity.m_146909_() - entity.f_19860_);
        applyRotations(animatable, poseStack, entity.f_19797_ + partialTick, bodyYaw, partialTick);

        if (!isReRender) {
            float limbSwingAmount = 0;
            if (living != null && !sitting) {
                limbSwingAmount = Math.min(1, living.f_267362_.m_267711_(partialTick));
            }
            double dx = entity.m_20185_() - entity.f_19854_;
            double dz = entity.m_20189_() - entity.f_19856_;
            boolean moving = Math.abs(limbSwingAmount) > 0.15f || (!sitting && dx * dx + dz * dz > 1.0E-4);
            AnimationState<T> state = new AnimationState<>(partialTick, moving);
            state.setData(DataTickets.ENTITY, entity);
            state.setData(DataTickets.ENTITY_MODEL_DATA,
                    new EntityModelData(-wrapDegrees(headYaw - bodyYaw), -headPitch));
            getGeoModel().handleAnimations(animatable, getInstanceId(animatable), state);
            LAST_RENDERED.put(entity.m_20148_(), model);
        }
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    /** Turns the model to the entity's body yaw. */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw,
                                  float partialTick) {
        // Only the body yaw is applied; GeckoLib's version also tips over dying entities and turns
        // sleeping ones.
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180f - rotationYaw)));
    }

    /** On the main entity pass, records the bone pivot in world coordinates. */
    @Override
    public void trackBone(PoseStack poseStack, GeoBone bone, boolean isReRender) {
        E entity = currentEntity;
        if (isReRender || entity == null) return;
        Matrix4f local = new Matrix4f(entityRenderTranslations).invert().mul(poseStack.m_85850_().m_252922_());
        Vector3f pivot = local.transformPosition(new Vector3f());
        bone.getWorldPosition().set(entity.m_20185_() + pivot.x, entity.m_20186_() + pivot.y, entity.m_20189_() + pivot.z);
    }

    private static float rotLerp(float partialTick, float from, float to) {
        return from + partialTick * wrapDegrees(to - from);
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360f;
        if (wrapped >= 180f) wrapped -= 360f;
        if (wrapped < -180f) wrapped += 360f;
        return wrapped;
    }
}
