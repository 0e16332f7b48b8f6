// Stand-in for Minecraft's EntityRendererProvider: only its Context, handed to renderer constructors.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider {
    /** The renderer construction context; opaque here. */
    class Context {
        /** Host: the one context the start hands out. */
        public Context() {
        }
    }
}
