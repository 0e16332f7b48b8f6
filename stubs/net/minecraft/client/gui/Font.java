// Stand-in for Minecraft's Font: measures text (6 px a character, 4 for a space) and prints text drawn in the world.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public enum DisplayMode {
        NORMAL
    }

    /** Host: true while the console draws the unprinted frame of a tick, so world text and held items are drawn but not printed. */
    public static boolean quiet;

    private final StringSplitter splitter = new StringSplitter(this::m_92895_);

    /** width(String) */
    public int m_92895_(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += text.charAt(i) == ' ' ? 4 : 6;
        return w;
    }

    /** width(FormattedText) */
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** plainSubstrByWidth: the longest start of the text that fits the width. */
    public String m_92834_(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += text.charAt(i) == ' ' ? 4 : 6;
            if (w > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /** split: word-wraps the text into drawable lines. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : splitter.wrap(text.getString(), maxWidth)) out.add(() -> line);
        return out;
    }

    /** getSplitter */
    public StringSplitter m_92865_() {
        return splitter;
    }

    /** drawInBatch8xOutline: world text; the host prints it. */
    public void m_168645_(FormattedCharSequence text, float x, float y, int color, int outlineColor, Matrix4f matrix,
                          MultiBufferSource buffers, int packedLight) {
        if (!quiet) System.out.println("[world text] " + text.text());
    }

    /** drawInBatch(Component, …): world text; the host prints it. Returns the end x. */
    public int m_272077_(Component text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        if (!quiet) System.out.println("[world text] " + text.getString());
        return (int) x + m_92852_(text);
    }
}
