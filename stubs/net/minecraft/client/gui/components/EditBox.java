// Stand-in for Minecraft's EditBox: a one-line text field with a value, max length, hint and change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;
    private int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength: a longer value is cut. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    /** setValue: cut to the max length; the responder runs. */
    public void m_94144_(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        changed();
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setHint */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** Host: the hint, or null. */
    public Component hint() {
        return hint;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setTextColor */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int ty = m_252907_() + (m_93694_() - 8) / 2;
        if (value.isEmpty() && hint != null && !m_93696_()) {
            g.m_280056_(font, hint.getString(), m_252754_() + 4, ty, 0x707070, false);
        } else {
            g.m_280056_(font, font.m_92834_(value, m_5711_() - 8), m_252754_() + 4, ty, textColor, false);
        }
    }
}
