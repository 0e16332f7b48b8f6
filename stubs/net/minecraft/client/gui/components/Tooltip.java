// Stand-in for Minecraft's Tooltip: the text shown when hovering a widget.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private Tooltip() {
    }

    /** create: the host shows no tooltips, so the text is not kept. */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip();
    }
}
