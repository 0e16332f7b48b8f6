// Stand-in for Mojang's Lighting: GL lighting presets; nothing to set up on the host.
package com.mojang.blaze3d.platform;

public class Lighting {
    private Lighting() {
    }

    /** setupForEntityInInventory: no-op. */
    public static void m_166384_() {
    }

    /** setupFor3DItems: no-op. */
    public static void m_84931_() {
    }
}
