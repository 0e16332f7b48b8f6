// Stand-in for Mojang's TextureTarget: an off-screen RenderTarget of a given size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    /** The host draws no pixels, so the size is not kept. */
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
    }
}
