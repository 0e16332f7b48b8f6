// Stand-in for Minecraft's AbstractTexture: something the TextureManager can hold under an id.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /** Frees what the texture holds; nothing by default. */
    @Override
    public void close() {
    }
}
