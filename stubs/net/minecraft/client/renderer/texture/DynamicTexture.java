// Stand-in for Minecraft's DynamicTexture: a texture made from an in-memory image, which it owns.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** Host: the image (null once closed). */
    public NativeImage getPixels() {
        return pixels;
    }

    /** Closes the image. */
    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
