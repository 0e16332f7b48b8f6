// Stand-in for Minecraft's GuiGraphics: the GUI draw context; it records the strings drawn, other draws do nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> strings = new ArrayList<>();
    private final List<String> notes = new ArrayList<>();
    private int widgetDepth;

    /** Host: a fresh recording context. */
    public GuiGraphics() {
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
    }

    /** drawString(Font, String, …) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        record(text);
        return x + font.m_92895_(text);
    }

    /** drawCenteredString(Font, String, …) */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        record(text);
    }

    /** drawCenteredString(Font, Component, …) */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        record(text.getString());
    }

    /** drawString(Font, FormattedCharSequence, …) */
    public void m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        record(text.text());
    }

    /** blit(texture, x, y, width, height, u, v, regionW, regionH, texW, texH) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** flush */
    public void m_280262_() {
    }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    /** disableScissor */
    public void m_280618_() {
    }

    private void record(String text) {
        if (widgetDepth == 0 && !text.isEmpty()) strings.add(text);
    }

    /** Host: widgets and list rows draw between begin/end; their strings are not recorded (the host lists them itself). */
    public void beginWidget() {
        widgetDepth++;
    }

    /** Host: see {@link #beginWidget()}. */
    public void endWidget() {
        widgetDepth--;
    }

    /** Host: the strings drawn so far, in order. */
    public List<String> strings() {
        return strings;
    }

    /** Host: other things drawn that the host reports, such as {@code [draw] NAME …} lines. */
    public List<String> notes() {
        return notes;
    }
}
