// Stand-in for Mojang's RenderSystem: GL state calls are no-ops on the host; fancy rendering runs at once.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();

    private RenderSystem() {
    }

    public static void backupProjectionMatrix() {
    }

    public static void setProjectionMatrix(Matrix4f projection, VertexSorting sorting) {
    }

    public static void restoreProjectionMatrix() {
    }

    /** The one model-view pose stack. */
    public static PoseStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static void applyModelViewMatrix() {
    }

    /** Runs the drawing synchronously (there is no fancy/fast graphics switch on the host). */
    public static void runAsFancy(Runnable drawing) {
        drawing.run();
    }

    public static void bindTexture(int texture) {
    }

    public static void enableBlend() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
