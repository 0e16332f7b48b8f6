/*
 * Draws a centred panel with a title, an optional row of icons, a message wrapped to the panel,
 * and two buttons, confirm and cancel. The message is wrapped once in m_7856_ and kept in lines.
 * Both the button placement and each frame's drawing use lines to size the panel. Confirm runs
 * onConfirm and then switches back to the parent, while cancel and m_7379_ only switch back.
 */
package com.solvovio.loader.client.screen;

import com.solvovio.loader.client.ContentWarning;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Confirmation dialog drawn with the {@code Theme} palette: a title, optional icons,
 * a wrapped message and confirm / cancel buttons.
 */
public class ConfirmScreen extends Screen {
    private static final int WIDTH = 300;
    private static final int BUTTON_W = 132;

    private final Screen parent;
    private final String title;
    private final String message;
    private final String confirmLabel;
    private final String cancelLabel;
    private final Runnable onConfirm;
    private final List<ResourceLocation> icons;
    private final int iconSize;
    /**
     * Starts empty, so the height formula gives a panel with no message lines until m_7856_ has
     * wrapped the message.
     */
    private List<FormattedCharSequence> lines = List.of();

    /**
     * The shorter constructors default to no icons and an icon size of 16.
     */
    public ConfirmScreen(Screen parent, String title, String message, String confirmLabel, String cancelLabel, Runnable onConfirm) {
        this(parent, title, message, confirmLabel, cancelLabel, onConfirm, List.of(), 16);
    }

    public ConfirmScreen(Screen parent, String title, String message, String confirmLabel, String cancelLabel,
                         Runnable onConfirm, List<ResourceLocation> icons) {
        this(parent, title, message, confirmLabel, cancelLabel, onConfirm, icons, 16);
    }

    public ConfirmScreen(Screen parent, String title, String message, String confirmLabel, String cancelLabel,
                         Runnable onConfirm, List<ResourceLocation> icons, int iconSize) {
        super(Component.m_237113_(title));
        this.parent = parent;
        this.title = title;
        this.message = message;
        this.confirmLabel = confirmLabel;
        this.cancelLabel = cancelLabel;
        this.onConfirm = onConfirm;
        this.icons = icons;
        this.iconSize = iconSize;
    }

    @Override
    protected void m_7856_() {
        // Wraps to WIDTH - 24 because text is drawn 12 pixels in from the panel's left edge, which
        // leaves the same margin on the right.
        lines = f_96547_.m_92923_(Component.m_237113_(message), WIDTH - 24);
        // Panel height is 40 above the text, 11 per line, 40 below for the buttons, plus the icon
        // row; e.g. three lines with 16-pixel icons give 40 + 33 + 40 + 22 = 135. The render
        // method repeats this formula, so both must change together or the buttons drift off the
        // panel.
        int panelH = 40 + lines.size() * 11 + 40 + (icons.isEmpty() ? 0 : iconSize + 6);
        int top = (f_96544_ - panelH) / 2;
        int rowY = top + panelH - 30;
        int lx = (f_96543_ - WIDTH) / 2;
        m_142416_(new Theme.ThemedButton(lx + 12, rowY, BUTTON_W, 20, Component.m_237113_(confirmLabel),
                b -> {
                    onConfirm.run();
                    f_96541_.m_91152_(parent);
                }));
        // The two 132-wide buttons sit at lx + 12 and lx + 156, so the second ends 12 pixels
        // before the panel's right edge.
        m_142416_(new Theme.ThemedButton(lx + WIDTH / 2 + 6, rowY, BUTTON_W, 20, Component.m_237113_(cancelLabel),
                b -> m_7379_()));
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        int panelH = 40 + lines.size() * 11 + 40 + (icons.isEmpty() ? 0 : iconSize + 6);
        int top = (f_96544_ - panelH) / 2;
        Theme.panel(g, (f_96543_ - WIDTH) / 2, top, WIDTH, panelH);
        g.m_280137_(f_96547_, title, f_96543_ / 2, top + 12, Theme.ACCENT);
        int y = top + 30;
        // Icons in a centred row above the message; each texture is drawn whole, scaled to the slot.
        if (!icons.isEmpty()) {
            int step = iconSize + 4;
            // Starts half the row's total width left of centre; e.g. three 16-pixel icons with
            // 4-pixel gaps span 56, so drawing begins 28 left of centre.
            int x = f_96543_ / 2 - ((iconSize * icons.size() + 4 * (icons.size() - 1)) / 2);
            for (ResourceLocation icon : icons) {
                int tex = ContentWarning.textureSize(icon);
                g.m_280411_(icon, x, y, iconSize, iconSize, 0, 0, tex, tex, tex, tex);
                x += step;
            }
            y += iconSize + 6;
        }
        for (FormattedCharSequence line : lines) {
            g.m_280649_(f_96547_, line, (f_96543_ - WIDTH) / 2 + 12, y, Theme.TEXT, false);
            y += 11;
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
