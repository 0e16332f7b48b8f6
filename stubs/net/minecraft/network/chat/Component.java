// Stand-in for Minecraft's Component: chat/GUI text; here just its plain string plus appended parts.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }

    /** getVisualOrderText: the text as a drawable sequence. */
    default FormattedCharSequence m_7532_() {
        String text = getString();
        return () -> text;
    }
}
