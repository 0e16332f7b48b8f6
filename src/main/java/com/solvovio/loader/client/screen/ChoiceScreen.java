/*
 * Shows a scrolling list of string options, with an optional extra row for no value, and reports
 * the clicked one through onPick before switching back to the parent screen. Each row's handler
 * calls choose with its own string; the no-value row passes the empty string, so callers read ""
 * as none. As rows are added, the current value's row is drawn in the accent colour and passed to
 * m_6987_; when the current value is null or empty, the no-value row is passed instead. Cancel and
 * m_7379_ switch back without calling onPick, so the caller's value stays as it was.
 */
package com.solvovio.loader.client.screen;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Single-selection picker: a PickList picking a string.
 * Choosing passes the value back to the caller and returns to parent.
 */
public class ChoiceScreen extends Screen {
    private static final int WIDTH = 260;

    private final Screen parent;
    private final String title;
    private final List<String> options;
    private final String selected;
    private final String noneLabel;
    private final Consumer<String> onPick;

    public ChoiceScreen(Screen parent, String title, List<String> options, String selected, String noneLabel, Consumer<String> onPick) {
        super(Component.m_237113_(title));
        this.parent = parent;
        this.title = title;
        this.options = options;
        this.selected = selected;
        this.noneLabel = noneLabel;
        this.onPick = onPick;
    }

    @Override
    protected void m_7856_() {
        int lx = (f_96543_ - WIDTH) / 2;
        PickList list = this.m_142416_(new PickList(f_96541_, lx, WIDTH, 36, f_96544_ - 40));
        // Without a noneLabel there is no way to pick an empty value, and a null or empty selected
        // then marks no row.
        if (noneLabel != null) {
            PickList.Row none = list.add(noneLabel, Theme.TEXT_DIM, row -> choose(""));
            if (selected == null || selected.isEmpty()) {
                list.m_6987_(none);
            }
        }
        for (String id : options) {
            boolean on = id.equals(selected);
            PickList.Row row = list.add(id, on ? Theme.ACCENT : Theme.TEXT, r -> choose(id));
            if (on) {
                list.m_6987_(row);
            }
        }
        m_142416_(new Theme.ThemedButton(f_96543_ / 2 - 50, f_96544_ - 30, 100, 20, Component.m_237113_("Cancel"), b -> m_7379_()));
    }

    /**
     * onPick runs before the switch, so the parent already holds the new value when it is shown
     * again.
     */
    private void choose(String value) {
        onPick.accept(value);
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        Theme.panel(g, (f_96543_ - WIDTH) / 2 - 6, 28, WIDTH + 12, f_96544_ - 28 - 36);
        g.m_280137_(f_96547_, title, f_96543_ / 2, 14, Theme.TEXT);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
