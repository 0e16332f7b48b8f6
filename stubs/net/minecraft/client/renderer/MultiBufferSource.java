// Stand-in for Minecraft's MultiBufferSource: hands out a vertex sink per RenderType; the host counts what is drawn.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Integer> counts = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            counts.putIfAbsent(type, 0);
            return (x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz) -> counts.merge(type, 1, Integer::sum);
        }

        /** endBatch: nothing is queued on the host, the counts stay until {@link #reset()}. */
        public void m_109911_() {
        }

        /** Host: vertices drawn per render type since the last reset, in first-use order. */
        public Map<RenderType, Integer> counts() {
            return counts;
        }

        /** Host: forgets the counts. */
        public void reset() {
            counts.clear();
        }
    }
}
