// Stand-in for Minecraft's AbstractSelectionList: a scrolling column of same-height rows with one selected row.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>>
        implements GuiEventListener, Renderable, NarratableEntry {
    /** minecraft */
    protected final Minecraft f_93386_;
    private final int itemHeight;
    private final int width;
    private final int y0, y1;
    /** x1 (right edge) */
    protected int f_93392_;
    /** x0 (left edge) */
    protected int f_93393_;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private E selected;
    private boolean scrolling;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93386_ = minecraft;
        this.width = width;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
        this.f_93393_ = 0;
        this.f_93392_ = width;
    }

    /** getRowWidth */
    public int m_5759_() {
        return 220;
    }

    /** getScrollbarPosition */
    protected int m_5756_() {
        return width / 2 + 124;
    }

    /** addEntry */
    protected int m_7085_(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    /** clearEntries */
    protected void m_93516_() {
        entries.clear();
        selected = null;
        m_93410_(0);
    }

    /** centerScrollOn */
    protected void m_93494_(E entry) {
        m_93410_(entries.indexOf(entry) * itemHeight + itemHeight / 2.0 - (y1 - y0) / 2.0);
    }

    /** setRenderBackground: nothing to draw on the host. */
    public void m_93488_(boolean render) {
    }

    /** setRenderTopAndBottom: nothing to draw on the host. */
    public void m_93496_(boolean render) {
    }

    /** getSelected */
    public E m_93511_() {
        return selected;
    }

    /** setSelected */
    public void m_6987_(E entry) {
        this.selected = entry;
    }

    /** getScrollAmount */
    public double m_93517_() {
        return scrollAmount;
    }

    /** setScrollAmount: kept within 0..max scroll. */
    public void m_93410_(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, maxScroll()));
    }

    private int maxScroll() {
        return Math.max(0, entries.size() * itemHeight - (y1 - y0 - 4));
    }

    /** Host: the rows, in order. */
    public List<E> entries() {
        return entries;
    }

    /** Host: the top y of row INDEX at the current scroll (the row is drawn itemHeight - 4 tall). */
    public int rowTop(int index) {
        return y0 + 4 - (int) scrollAmount + index * itemHeight;
    }

    /** Host: the left x of the rows. */
    public int rowLeft() {
        return f_93393_ + width / 2 - m_5759_() / 2 + 2;
    }

    /** Host: the row pitch. */
    public int itemHeight() {
        return itemHeight;
    }

    /** Host: the list's top edge (y0). */
    public int listTop() {
        return y0;
    }

    /** Host: the list's bottom edge (y1). */
    public int listBottom() {
        return y1;
    }

    private E entryAt(double mouseX, double mouseY) {
        int half = m_5759_() / 2;
        int center = f_93393_ + width / 2;
        int contentY = (int) Math.floor(mouseY - y0) + (int) scrollAmount - 4;
        int index = contentY / itemHeight;
        boolean inside = mouseX < m_5756_() && mouseX >= center - half && mouseX <= center + half;
        return inside && contentY >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Only the rows are drawn here, and their strings are kept out of the recorded list;
        // Minecraft's list also draws its background, edges and scrollbar.
        E hovered = m_5953_(mouseX, mouseY) ? entryAt(mouseX, mouseY) : null;
        int left = rowLeft();
        g.beginWidget();
        try {
            for (int i = 0; i < entries.size(); i++) {
                int top = rowTop(i);
                if (top + itemHeight >= y0 && top <= y1) {
                    E e = entries.get(i);
                    e.m_6311_(g, i, top, left, m_5759_(), itemHeight - 4, mouseX, mouseY, e == hovered, partialTick);
                }
            }
        } finally {
            g.endWidget();
        }
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseY >= y0 && mouseY <= y1 && mouseX >= f_93393_ && mouseX <= f_93392_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Unlike Minecraft, a click that an entry handles does not make that entry the focused
        // child or start dragging it.
        scrolling = button == 0 && maxScroll() > 0 && mouseX >= m_5756_() && mouseX < m_5756_() + 6;
        if (!m_5953_(mouseX, mouseY)) return false;
        E entry = entryAt(mouseX, mouseY);
        if (entry != null && entry.m_6375_(mouseX, mouseY, button)) return true;
        return scrolling;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Minecraft passes the release on to the focused entry; this stub does not.
        scrolling = false;
        return false;
    }

    /** Dragging the scrollbar moves the list by the bar's travel. */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Unlike Minecraft, the drag is not passed to an entry first, and dragging with the
        // pointer above or below the list does not jump the scroll to its top or bottom.
        if (button != 0 || !scrolling) return false;
        int view = y1 - y0;
        int content = Math.max(1, entries.size() * itemHeight);
        int bar = Math.max(32, Math.min(view - 8, view * view / content));
        m_93410_(scrollAmount + dragY * Math.max(1, maxScroll()) / Math.max(1, view - bar));
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        m_93410_(scrollAmount - delta * itemHeight / 2.0);
        return true;
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        /** render(g, index, top, left, width, height, mouseX, mouseY, hovered, partialTick) */
        public abstract void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovered, float partialTick);
    }
}
