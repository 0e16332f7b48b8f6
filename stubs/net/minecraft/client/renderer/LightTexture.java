// Stand-in for Minecraft's LightTexture: packs block and sky light into one int as vanilla does.
package net.minecraft.client.renderer;

public class LightTexture {
    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
