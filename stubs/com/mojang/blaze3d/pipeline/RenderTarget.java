// Stand-in for Mojang's RenderTarget: a framebuffer; no GL on the host, so drawing into it does nothing.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextTextureId = 1;

    private final int colorTextureId;

    protected RenderTarget() {
        synchronized (RenderTarget.class) {
            colorTextureId = nextTextureId++;
        }
    }

    /** bindWrite: nothing to bind on the host. */
    public void m_83947_(boolean setViewport) {
    }

    /** setClearColor: no-op. */
    public void m_83931_(float red, float green, float blue, float alpha) {
    }

    /** clear: no-op. */
    public void m_83954_(boolean clearError) {
    }

    /** getColorTextureId: a host-unique number standing for the colour texture. */
    public int m_83975_() {
        return colorTextureId;
    }

    /** destroyBuffers: no-op. */
    public void m_83930_() {
    }
}
