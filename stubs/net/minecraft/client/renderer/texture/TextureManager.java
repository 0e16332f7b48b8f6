// Stand-in for Minecraft's TextureManager: textures by id; registering and releasing are printed.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** Host: the client's texture manager (Minecraft makes one). */
    public TextureManager() {
    }

    /** register: stores the texture under the id (closing a different one it replaces); prints {@code [texture] registered ID WxH}. */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
        String size = "?x?";
        if (texture instanceof DynamicTexture dynamic && dynamic.getPixels() != null) {
            NativeImage image = dynamic.getPixels();
            size = image.m_84982_() + "x" + image.m_85084_();
        }
        System.out.println("[texture] registered " + id + " " + size);
    }

    /** release: removes and closes the texture; prints {@code [texture] released ID} if it was registered. */
    public void m_118513_(ResourceLocation id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) {
            texture.close();
            System.out.println("[texture] released " + id);
        }
    }
}
