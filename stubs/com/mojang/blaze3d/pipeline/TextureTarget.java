// Stand-in for Mojang's TextureTarget: an off-screen RenderTarget of a given size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    /** Host: the size it was made with. */
    public final int width;
    public final int height;

    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        this.width = width;
        this.height = height;
    }
}
