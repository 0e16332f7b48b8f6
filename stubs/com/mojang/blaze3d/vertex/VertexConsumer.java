// Stand-in for Mojang's VertexConsumer: receives the vertices of a draw; the host only counts them.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
                 int packedOverlay, int packedLight, float normalX, float normalY, float normalZ);
}
