package com.solvovio.loader.client.screen;

import com.solvovio.loader.client.SolvovioClient;
import com.solvovio.loader.client.LoadedPlayerModel;
import com.solvovio.loader.client.PreviewActor;
import com.solvovio.loader.client.PreviewRenderer;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * The shared model preview of the screens: renders the live player, turned by dragging and
 * zoomed by the wheel - or, when there is no player or world, a standalone render of the
 * selected model. Turntable, zoom and pan are shared by both routes.
 */
final class ModelPreview {
    private ModelPreview() {}

    // Pixels per model unit at zoom 1.
    private static final float BASE_SCALE = 40f;

    /**
     * Static state shared by every screen using the preview. It persists across screens until
     * reset or resetZoom.
     */
    private static float yaw = 0f;
    private static float zoom = 1f;
    // Pixels the draw origin is shifted. Zooming toward the cursor keeps the point under it
    // still; clamped so the figure can never be panned off the panel.
    private static float panX = 0f;
    private static float panY = 0f;

    static void drag(double dx) {
        // 0.8 per pixel. Dragging 100 px to the right lowers yaw by 80.
        yaw -= (float) dx * 0.8f;
    }
    /** Scrolls the zoom about the cursor. The panel's edges are passed so the figure cannot be
      * moved off it; {@code baseX}/{@code baseY} is the unshifted draw origin, from which the
      * clamp is measured. */
    static void zoom(double scrollDelta, double mouseX, double mouseY, int baseX, int baseY,
                     int left, int top, int right, int bottom) {
        float old = zoom;
        // Only the sign of the scroll counts: ×1.1 per notch up, ÷1.1 otherwise (zero included).
        // The result is clamped to 0.4..3.0.
        zoom = (float) Math.max(0.4, Math.min(3.0, zoom * (scrollDelta > 0 ? 1.1 : 1 / 1.1)));
        // The actual ratio after clamping, so at a limit r is 1 and the zoom step leaves the pan
        // unchanged.
        float r = zoom / old;
        float centreX = baseX + panX;
        float centreY = baseY + panY;
        // Scales the origin's distance from the cursor by r. For example, with baseX 100, panX 0,
        // mouse at 140 and zoom 1→1.1: 140 + (100−140)·1.1 = 96, so panX becomes −4.
        panX = (float) (mouseX + (centreX - mouseX) * r) - baseX;
        panY = (float) (mouseY + (centreY - mouseY) * r) - baseY;
        // At zoom 1 this is 36 px.
        float halfHeight = BASE_SCALE * 0.9f * zoom;
        // The origin stays within [left, right] horizontally and [top+halfHeight,
        // bottom+halfHeight] vertically.
        panX = Math.max(left - baseX, Math.min(right - baseX, panX));
        panY = Math.max(top + halfHeight - baseY, Math.min(bottom + halfHeight - baseY, panY));
    }
    /** Returns the zoom to 1 and recentres, keeping the current facing. */
    static void resetZoom() {
        zoom = 1;
        panX = 0;
        panY = 0;
    }
    /**
     * Unlike resetZoom, this also clears the turntable yaw.
     */
    static void reset() {
        yaw = 0;
        zoom = 1;
        panX = 0;
        panY = 0;
    }

    /** The screen's shared preview: the player when one is in a world, else the selected model alone. */
    static void render(GuiGraphics g, int x, int y, LoadedPlayerModel model) {
        Minecraft mc = Minecraft.m_91087_();
        // Rounded to whole pixels. Zoom 1.1 gives 44.
        int scale = Math.round(BASE_SCALE * zoom);
        x += Math.round(panX);
        y += Math.round(panY);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, -150);
        // The player route needs both a player and a world; otherwise the standalone model is
        // drawn.
        if (mc.f_91074_ != null && mc.f_91073_ != null) {
            renderPlayer(g, x, y, scale, mc.f_91074_);
        } else {
            renderAlone(g, x, y, scale, model);
        }
        g.m_280168_().m_85849_();
    }

    /** The model alone with no player. Shares the zoom and pan with {@link #render}. */
    static void renderIsolated(GuiGraphics g, int x, int y, LoadedPlayerModel model) {
        int scale = Math.round(BASE_SCALE * zoom);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, -150);
        renderAlone(g, x + Math.round(panX), y + Math.round(panY), scale, model);
        g.m_280168_().m_85849_();
    }

    /** Your player in the inventory-style draw. The rotations are forced (and restored) so dragging never turns you in-world. */
    private static void renderPlayer(GuiGraphics g, int x, int y, int scale, LocalPlayer player) {
        // All eight rotation values are saved first, because the draw below needs them overwritten
        // and they are put back afterwards.
        float bodyRot = player.f_20883_, bodyRotO = player.f_20884_;
        float headRot = player.f_20885_, headRotO = player.f_20886_;
        float yRot = player.m_146908_(), yRotO = player.f_19859_;
        float xRot = player.m_146909_(), xRotO = player.f_19860_;

        // yaw 0 gives angle 180; the same angle goes to PreviewActor.facing.
        float angle = 180f + yaw;
        PreviewActor.facing = angle;
        // Body and view yaw follow the turntable.
        player.f_20883_ = angle;
        player.f_20884_ = angle;
        player.m_146922_(angle);
        player.f_19859_ = angle;
        // Head faces the same way, level.
        player.f_20885_ = angle;
        player.f_20886_ = angle;
        player.m_146926_(0f);
        player.f_19860_ = 0f;

        InventoryScreen.m_280432_(g, x, y, scale,
                new Quaternionf().rotateZ((float) Math.PI),
                new Quaternionf(), player);

        // Restored only after the draw, so the player's in-world rotation ends unchanged.
        player.f_20883_ = bodyRot; player.f_20884_ = bodyRotO;
        player.f_20885_ = headRot; player.f_20886_ = headRotO;
        player.m_146922_(yRot); player.f_19859_ = yRotO;
        player.m_146926_(xRot); player.f_19860_ = xRotO;
    }

    /** Renders the selected model through its cached preview renderer; nothing without a model
      * or renderer context. */
    private static void renderAlone(GuiGraphics g, int x, int y, int scale, LoadedPlayerModel model) {
        EntityRendererProvider.Context ctx = SolvovioClient.rendererContext();
        // Returns without drawing when either is missing.
        if (model == null || ctx == null) return;
        PreviewRenderer renderer = model.preview(ctx);
        Minecraft mc = Minecraft.m_91087_();

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // Move to the draw origin, 50 forward, and scale with z flipped toward the viewer.
        pose.m_85837_(x, y, 50);
        pose.m_252931_(new Matrix4f().scaling(scale, scale, -scale));
        pose.m_252781_(new Quaternionf().rotateZ((float) Math.PI)); // flip upright
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        // The model's configured scale is applied last, after the flip and turn.
        pose.m_85841_(model.config.scale, model.config.scale, model.config.scale);

        Lighting.m_166384_();
        MultiBufferSource.BufferSource src = mc.m_91269_().m_110104_();
        // Full-bright light.
        RenderSystem.runAsFancy(() ->
                renderer.defaultRender(pose, renderer.getAnimatable(), src, null, null, 0f, mc.m_91296_(), 15728880));
        // The batch is drawn here, while the lighting set up above is still active and before the
        // pose is popped.
        src.m_109911_();
        g.m_280262_();
        pose.m_85849_();
        Lighting.m_84931_();
    }
}
