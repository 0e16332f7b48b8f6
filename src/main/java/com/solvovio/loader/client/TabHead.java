package com.solvovio.loader.client;

import com.solvovio.loader.SolvovioLoader;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.core.state.BoneSnapshot;

/**
 * Replaces a player's head in the tab list, on this client, while they are running a Solvovio model.
 *
 * <p>The model's head is rendered once into a texture, and that player's skin entry in
 * {@link PlayerInfo} is pointed at it for the duration of the player-list render, then restored.
 *
 * <p>Models are taken from {@link ClientSync} (for other players) or the active model (for the local
 * player). Other players hidden by {@link SafetyManager} keep their vanilla head.
 */
@Mod.EventBusSubscriber(modid = "ailurusloader", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TabHead {
    private TabHead() {
    }

    private static final int HEAD = 64;
    /**
     * Eight times a 64-pixel skin. A skin's 8-pixel face at 8..15 lands at 64..127 here, exactly
     * HEAD pixels wide.
     */
    private static final int TEXTURE = 512;

    /** One rendered head per model. */
    private static final Map<LoadedPlayerModel, ResourceLocation> ICONS = new IdentityHashMap<>();

    /** Models whose head could not be rendered (no usable head bone, or the context was not ready yet).
     *  Not retried. */
    private static final Set<LoadedPlayerModel> FAILED = Collections.newSetFromMap(new IdentityHashMap<>());

    /** While the vanilla list is being drawn, the original skin of each swapped player, so that the
     *  {@code Post} event can put it back. */
    private static final Map<UUID, ResourceLocation> SWAPPED = new HashMap<>();

    /** {@link PlayerInfo}'s private skin map, found by type rather than by name. */
    private static Field skinMap;
    /**
     * The search runs once. If it found nothing or failed, skins() returns null from then on and
     * vanilla heads stay.
     */
    private static boolean skinMapSearched;

    // ---------------------------------------------------------------------------------------------
    // Swapping the head in
    // ---------------------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_LIST.id())) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.m_91403_() == null || !mc.f_91066_.f_92099_.m_90857_()) {
            return;
        }
        for (PlayerInfo info : mc.m_91403_().m_105142_()) {
            UUID id = info.m_105312_().getId();
            boolean self = id.equals(mc.f_91074_.m_20148_());
            LoadedPlayerModel model = self ? ModelLibrary.get().active() : ClientSync.remoteModel(id);
            // Players without a model, or whose model turns the tab head off, keep their vanilla
            // head.
            if (model == null || !model.config.tabHead) {
                continue;
            }
            // Only other players can be hidden by the safety settings.
            if (!self && SafetyManager.isHidden(id, model)) {
                continue;
            }
            ResourceLocation icon = iconFor(model, event.getGuiGraphics());
            if (icon == null) {
                continue;
            }
            Map<MinecraftProfileTexture.Type, ResourceLocation> skins = skins(info);
            if (skins == null) {
                // No usable skin map; leave the vanilla head.
                continue;
            }
            // The original is saved before it is overwritten. It may be null when there was no
            // skin entry, which Post undoes by removing the key.
            SWAPPED.put(id, skins.get(MinecraftProfileTexture.Type.SKIN));
            skins.put(MinecraftProfileTexture.Type.SKIN, icon);
        }
    }

    @SubscribeEvent
    public static void onOverlayPost(RenderGuiOverlayEvent.Post event) {
        // Nothing was swapped this frame, so there is nothing to restore.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_LIST.id()) || SWAPPED.isEmpty()) {
            return;
        }
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        if (connection != null) {
            for (PlayerInfo info : connection.m_105142_()) {
                UUID id = info.m_105312_().getId();
                if (!SWAPPED.containsKey(id)) {
                    continue;
                }
                Map<MinecraftProfileTexture.Type, ResourceLocation> skins = skins(info);
                ResourceLocation original = SWAPPED.get(id);
                if (skins != null) {
                    if (original == null) {
                        // There was no record of any skin at all — don't invent one.
                        skins.remove(MinecraftProfileTexture.Type.SKIN);
                    } else {
                        skins.put(MinecraftProfileTexture.Type.SKIN, original);
                    }
                }
            }
        }
        // Cleared even when the connection is gone, so every Pre starts from an empty record.
        SWAPPED.clear();
    }

    private static Map<MinecraftProfileTexture.Type, ResourceLocation> skins(PlayerInfo info) {
        try {
            if (!skinMapSearched) {
                skinMapSearched = true;
                // Takes the first declared field whose type is a Map.
                for (Field candidate : PlayerInfo.class.getDeclaredFields()) {
                    if (Map.class.isAssignableFrom(candidate.getType())) {
                        candidate.setAccessible(true);
                        skinMap = candidate;
                        break;
                    }
                }
            }
            return skinMap == null ? null : (Map<MinecraftProfileTexture.Type, ResourceLocation>) skinMap.get(info);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Nulled while skinMapSearched stays true, so one failure disables the swap for the
            // rest of the session.
            skinMap = null;
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Rendering the head
    // ---------------------------------------------------------------------------------------------

    private static ResourceLocation iconFor(LoadedPlayerModel model, GuiGraphics gui) {
        ResourceLocation icon = ICONS.get(model);
        // A cached icon is reused. A failed model returns null here without another render
        // attempt.
        if (icon != null || FAILED.contains(model)) {
            return icon;
        }
        try {
            ResourceLocation rendered = render(model, gui);
            if (rendered == null) {
                FAILED.add(model);
            } else {
                ICONS.put(model, rendered);
            }
            return rendered;
        } catch (RuntimeException e) {
            SolvovioLoader.LOGGER.warn("Could not draw the tab list head for {}", model.id, e);
            FAILED.add(model);
            // Rebind the main target in case ours was left bound.
            Minecraft.m_91087_().m_91385_().m_83947_(true);
            return null;
        }
    }

    private static ResourceLocation render(LoadedPlayerModel model, GuiGraphics gui) {
        EntityRendererProvider.Context context = SolvovioClient.rendererContext();
        // A non-empty configured head bone wins. Otherwise the vanilla bones' head name is used
        // when there is one.
        String name = !model.config.headBone.isEmpty() || model.vanillaBones == null
                ? model.config.headBone : model.vanillaBones.head();
        GeoBone head = name == null ? null : model.baked.getBone(name).orElse(null);
        if (context == null || head == null) {
            return null;
        }

        // Frame the head: this bone and everything below it, nothing else.
        float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        Set<GeoBone> kept = new HashSet<>();
        collect(head, kept, bounds);
        // No vertices anywhere under the head leaves min at MAX_VALUE above max at -MAX_VALUE.
        if (bounds[0] > bounds[3]) {
            return null;
        }
        float cx = (bounds[0] + bounds[3]) / 2f;
        float cy = (bounds[1] + bounds[4]) / 2f;
        float cz = (bounds[2] + bounds[5]) / 2f;
        // Fit the biggest axis with a small margin, so the head never touches the edge.
        float span = Math.max(bounds[3] - bounds[0], Math.max(bounds[4] - bounds[1], bounds[5] - bounds[2]));
        // For a span of 8 units, 64 / 8.8 ≈ 7.27 pixels per unit, so the head fills about 58 of 64
        // pixels. A span of 0 gives an infinite scale.
        float scale = HEAD / (span * 1.1f);

        Minecraft mc = Minecraft.m_91087_();
        gui.m_280262_();
        PreviewRenderer renderer = model.preview(context);
        // Hide every bone outside the head, remembering its visibility to restore afterwards.
        Map<GeoBone, boolean[]> visibility = new IdentityHashMap<>();
        for (GeoBone bone : model.baked.topLevelBones()) {
            hideOthers(bone, kept, visibility);
        }

        // Clear any pose left on the head and its ancestors by earlier animations, back to the
        // initial snapshot.
        for (GeoBone ancestor = head.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            reset(ancestor);
        }
        resetTree(head);

        TextureTarget scratch = new TextureTarget(HEAD, HEAD, true, Minecraft.f_91002_);
        // Skin-sized; only the face area gets pixels written into it below.
        NativeImage bigger = new NativeImage(TEXTURE, TEXTURE, true);
        try {
            // A fully transparent clear, so the background around the head stays see-through.
            scratch.m_83931_(0.0f, 0.0f, 0.0f, 0.0f);
            scratch.m_83954_(Minecraft.f_91002_);
            scratch.m_83947_(true);
            RenderSystem.backupProjectionMatrix();
            // Y runs downwards from 0 at the top. The view shift of -11000 below puts z = 0 at the
            // middle of the 1000..21000 depth range, so geometry within ±10000 of the pose origin
            // is not clipped.
            RenderSystem.setProjectionMatrix(
                    new Matrix4f().setOrtho(0.0f, HEAD, HEAD, 0.0f, 1000.0f, 21000.0f),
                    VertexSorting.f_276633_);
            PoseStack viewMatrix = RenderSystem.getModelViewStack();
            viewMatrix.m_85836_();
            viewMatrix.m_166856_();
            viewMatrix.m_252880_(0.0f, 0.0f, -11000.0f);
            RenderSystem.applyModelViewMatrix();

            PoseStack pose = new PoseStack();
            // The pose is applied last-to-first. Vertices are moved so the box centre is at the
            // origin, turned, scaled, then placed at the target centre (32, 32) in front of the
            // clear.
            pose.m_252880_((float) HEAD / 2, (float) HEAD / 2, 50.0f);
            pose.m_252931_(new Matrix4f().scaling(scale, scale, -scale));
            // A half turn about Z negates x and y, turning the model's upward y into the target's
            // downward y.
            pose.m_252781_(new Quaternionf().rotateZ((float) Math.PI));
            pose.m_252781_(Axis.f_252436_.m_252977_(0.0f));
            pose.m_252880_(-cx, -cy, -cz);

            Lighting.m_166384_();
            MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
            RenderType type = renderer.getRenderType(renderer.getAnimatable(), model.texture, buffers, 0.0f);
            // Full block and sky light, so the icon is not darkened by the world's lighting.
            int packedLight = LightTexture.m_109885_(15, 15);
            RenderSystem.runAsFancy(() -> renderer.reRender(
                    model.baked, pose, buffers, renderer.getAnimatable(), type, buffers.m_6299_(type),
                    0.0f, packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f));
            buffers.m_109911_();
            Lighting.m_84931_();
            viewMatrix.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();

            // Read the rendered head back and place it in the face area of the skin-sized texture.
            NativeImage headImage = new NativeImage(HEAD, HEAD, false);
            RenderSystem.bindTexture(scratch.m_83975_());
            headImage.m_85045_(0, false);
            headImage.m_85122_();
            for (int py = 0; py < HEAD; py++) {
                for (int px = 0; px < HEAD; px++) {
                    // Offsetting by HEAD puts the 64×64 render at 64..127 on both axes, over the
                    // face area.
                    bigger.m_84988_(HEAD + px, HEAD + py, headImage.m_84985_(px, py));
                }
            }
            headImage.close();
        } finally {
            // Runs even when drawing throws: the scratch target is freed, the main target rebound
            // and every bone's saved visibility put back.
            scratch.m_83930_();
            mc.m_91385_().m_83947_(true);
            visibility.forEach((bone, saved) -> {
                bone.setHidden(saved[0]);
                bone.setChildrenHidden(saved[1]);
            });
        }

        ResourceLocation location = new ResourceLocation("ailurusloader",
                "tab_head/" + model.geoId.m_135815_().replace('/', '_'));
        mc.m_91097_().m_118495_(location, new DynamicTexture(bigger));
        return location;
    }

    /**
     * Gathers the head bone and all its descendants, and grows the box over each vertex position.
     * Null quads are skipped.
     */
    private static void collect(GeoBone bone, Set<GeoBone> kept, float[] bounds) {
        kept.add(bone);
        for (GeoCube cube : bone.getCubes()) {
            for (GeoQuad quad : cube.quads()) {
                if (quad == null) {
                    continue;
                }
                for (GeoVertex v : quad.vertices()) {
                    bounds[0] = Math.min(bounds[0], v.position().x());
                    bounds[1] = Math.min(bounds[1], v.position().y());
                    bounds[2] = Math.min(bounds[2], v.position().z());
                    bounds[3] = Math.max(bounds[3], v.position().x());
                    bounds[4] = Math.max(bounds[4], v.position().y());
                    bounds[5] = Math.max(bounds[5], v.position().z());
                }
            }
        }
        for (GeoBone child : bone.getChildBones()) {
            collect(child, kept, bounds);
        }
    }

    private static void hideOthers(GeoBone bone, Set<GeoBone> kept, Map<GeoBone, boolean[]> visibility) {
        // Saved before anything changes, so the finally block restores each bone exactly as found.
        visibility.put(bone, new boolean[]{bone.isHidden(), bone.isHidingChildren()});
        // Each bone's visibility is set on its own, so child hiding is switched off.
        bone.setHidden(!kept.contains(bone));
        bone.setChildrenHidden(false);
        for (GeoBone child : bone.getChildBones()) {
            hideOthers(child, kept, visibility);
        }
    }

    /** Sets the whole subtree back to its rig pose. */
    private static void resetTree(GeoBone bone) {
        reset(bone);
        for (GeoBone child : bone.getChildBones()) {
            resetTree(child);
        }
    }

    private static void reset(GeoBone bone) {
        BoneSnapshot snapshot = bone.getInitialSnapshot();
        // A bone without an initial snapshot keeps whatever pose it has.
        if (snapshot == null) {
            return;
        }
        bone.updateRotation(snapshot.getRotX(), snapshot.getRotY(), snapshot.getRotZ());
        bone.updatePosition(snapshot.getOffsetX(), snapshot.getOffsetY(), snapshot.getOffsetZ());
        bone.updateScale(snapshot.getScaleX(), snapshot.getScaleY(), snapshot.getScaleZ());
    }
}
