/*
 * A scrolling list of 16-pixel rows, each with its own text colour, optional right-aligned icons
 * and a callback. add builds a Row bound to this list and appends it. A left click on a row plays
 * the click sound, marks the row via m_6987_, and then runs its callback. Each row's draw compares
 * itself with m_93511_ to choose between the selected and hover highlights. Callers keep the
 * returned Row so they can mark it themselves.
 */
package com.solvovio.loader.client.screen;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Pick list: full-width rows with a themed hover/selected highlight. */
final class PickList extends ObjectSelectionList<PickList.Row> {
    private final int rowWidth;

    PickList(Minecraft mc, int left, int width, int top, int bottom) {
        // Height is bottom - top and each row is 16 high; rowWidth leaves 12 pixels of the given
        // width unused by rows.
        super(mc, width, bottom - top, top, bottom, 16);
        this.rowWidth = width - 12;
        // Anchor to the exact horizontal span given by the caller.
        this.f_93393_ = left;
        this.f_93392_ = left + width;
        m_93488_(false);
        m_93496_(false);
    }

    @Override
    public int m_5759_() {
        return rowWidth;
    }

    @Override
    protected int m_5756_() {
        // Returns an x 6 pixels in from the right edge set in the constructor.
        return f_93392_ - 6;
    }

    Row add(String text, int color, Consumer<Row> onPick) {
        return add(text, color, onPick, List.of());
    }

    /** Rows may carry 16x16 icons laid out on the right edge. */
    Row add(String text, int color, Consumer<Row> onPick, List<ResourceLocation> icons) {
        Row row = new Row(this, text, color, onPick, icons);
        m_7085_(row);
        return row;
    }

    void clear() {
        m_93516_();
    }

    void scrollTo(Row row) {
        m_93494_(row);
    }

    static final class Row extends ObjectSelectionList.Entry<Row> {
        private final PickList list;
        private final String text;
        private final int color;
        private final Consumer<Row> onPick;
        private final List<ResourceLocation> icons;

        private Row(PickList list, String text, int color, Consumer<Row> onPick, List<ResourceLocation> icons) {
            this.list = list;
            this.text = text;
            this.color = color;
            this.onPick = onPick;
            this.icons = icons;
        }

        @Override
        public void m_6311_(GuiGraphics g, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
            if (list.m_93511_() == this) {
                // Selected and hovered rows share one colour; alpha 0xAA marks the selected row
                // more strongly than the 0x55 hover, and the box reaches 2 pixels past each side
                // and 1 above and below.
                g.m_280509_(x - 2, y - 1, x + width + 2, y + height + 1, 0xAA883513);
            } else if (hovered) {
                g.m_280509_(x - 2, y - 1, x + width + 2, y + height + 1, 0x55883513);
            }
            g.m_280056_(list.f_93386_.f_91062_, text, x + 2, y + 2, color, false);
            // 16x16 icons right-anchored on the row.
            int ix = x + width - 16 * icons.size();
            for (ResourceLocation icon : icons) {
                g.m_280411_(icon, ix, y, 16, 16, 0, 0, 16, 16, 16, 16);
                ix += 16;
            }
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // Only the left button picks; other buttons are not consumed.
            if (button != 0) return false;
            MenuSounds.play(MenuSounds.CLICK);
            list.m_6987_(this);
            onPick.accept(this);
            return true;
        }

        @Override
        public Component m_142172_() {
            return Component.m_237113_(text);
        }

    }
}
