// Part of the console host (no Minecraft class): the player's mouse and keyboard on the open screen, for the console's screen, click, scroll, type, slide and esc commands.
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenDriver {
    private ScreenDriver() {
    }

    /** Renders the screen once (mouse nowhere, partial tick 1) and returns what it drew. */
    public static GuiGraphics render(Screen screen) {
        GuiGraphics g = new GuiGraphics();
        if (screen != null) screen.m_88315_(g, -1, -1, 1.0f);
        return g;
    }

    /** Renders the screen once and prints it: title, a line per widget or list row, then the strings drawn. */
    public static void print(Screen screen) {
        print(screen, 0);
    }

    private static void print(Screen screen, int depth) {
        if (screen == null) {
            System.out.println("screen: none");
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        boolean wasOpen = mc.f_91080_ == screen;
        GuiGraphics g = render(screen);
        // A screen may leave while rendering (the menu closes once its slide ends): show what is open now.
        if (wasOpen && mc.f_91080_ != screen && depth < 3) {
            print(mc.f_91080_, depth + 1);
            return;
        }
        System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.title().getString() + "\"");
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractSelectionList<?> list) {
                for (int i = 0; i < list.entries().size(); i++) {
                    boolean selected = list.m_93511_() == list.entries().get(i);
                    System.out.println("row \"" + rowText(list, i) + "\"" + (selected ? " [selected]" : ""));
                }
            } else if (child instanceof AbstractWidget w) {
                String line;
                if (w instanceof EditBox box) {
                    line = "edit \"" + hint(box) + "\" = \"" + box.m_94155_() + "\"";
                } else {
                    String kind = w instanceof AbstractSliderButton ? "slider" : w instanceof AbstractButton ? "button" : "widget";
                    line = kind + " \"" + label(w) + "\"";
                }
                System.out.println(line + (w.f_93623_ && w.f_93624_ ? "" : " [off]"));
            }
        }
        for (String s : g.strings()) System.out.println("text \"" + s + "\"");
        for (String s : g.notes()) System.out.println(s);
    }

    /** Clicks (press and release, left button) the centre of the first visible widget or list row whose label contains TEXT. */
    public static void click(Screen screen, String text) {
        if (screen == null) {
            System.out.println("screen: none");
            return;
        }
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractSelectionList<?> list) {
                for (int i = 0; i < list.entries().size(); i++) {
                    if (!rowText(list, i).contains(text)) continue;
                    int rowH = list.itemHeight() - 4;
                    // Scroll the row into view first, centring it as the game's centerScrollOn does.
                    if (list.rowTop(i) < list.listTop() || list.rowTop(i) + rowH > list.listBottom()) {
                        list.m_93410_(i * list.itemHeight() + list.itemHeight() / 2.0
                                - (list.listBottom() - list.listTop()) / 2.0);
                    }
                    press(screen, list.rowLeft() + list.m_5759_() / 2, list.rowTop(i) + rowH / 2);
                    return;
                }
            } else if (child instanceof AbstractWidget w && w.f_93624_ && label(w).contains(text)) {
                press(screen, w.m_252754_() + w.m_5711_() / 2, w.m_252907_() + w.m_93694_() / 2);
                return;
            }
        }
        System.out.println("no widget \"" + text + "\"");
    }

    /** Turns the mouse wheel by DELTA at the screen's centre, or at (X, Y) when given. */
    public static void scroll(Screen screen, double delta, Double x, Double y) {
        if (screen == null) {
            System.out.println("screen: none");
            return;
        }
        double mx = x != null ? x : screen.f_96543_ / 2.0;
        double my = y != null ? y : screen.f_96544_ / 2.0;
        screen.m_6050_(mx, my, delta);
    }

    /** Focuses the visible edit box whose hint or label contains LABEL and replaces its value with TEXT (its responder runs). */
    public static void type(Screen screen, String label, String text) {
        if (screen == null) {
            System.out.println("screen: none");
            return;
        }
        for (GuiEventListener child : screen.children()) {
            if (child instanceof EditBox box && box.f_93624_
                    && (hint(box).contains(label) || label(box).contains(label))) {
                screen.setFocused(box);
                box.m_94144_(text);
                return;
            }
        }
        System.out.println("no widget \"" + label + "\"");
    }

    /** Drags the visible slider whose label contains LABEL from its handle to VALUE (0..1 of its travel) and releases it. */
    public static void slide(Screen screen, String label, double value) {
        if (screen == null) {
            System.out.println("screen: none");
            return;
        }
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractSliderButton s && s.f_93624_ && label(s).contains(label)) {
                double travel = s.m_5711_() - 8;
                double from = s.m_252754_() + 4 + s.value() * travel;
                double to = s.m_252754_() + 4 + Math.max(0, Math.min(1, value)) * travel;
                double y = s.m_252907_() + s.m_93694_() / 2;
                screen.m_6375_(from, y, 0);
                screen.m_7979_(to, y, 0, to - from, 0);
                screen.m_6348_(to, y, 0);
                return;
            }
        }
        System.out.println("no widget \"" + label + "\"");
    }

    /** Presses Escape on the screen. */
    public static void esc(Screen screen) {
        if (screen != null) screen.m_7933_(256, 0, 0);
    }

    private static void press(Screen screen, double x, double y) {
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
    }

    private static String label(AbstractWidget w) {
        return w.m_6035_() == null ? "" : w.m_6035_().getString();
    }

    private static String hint(EditBox box) {
        return box.hint() != null ? box.hint().getString() : label(box);
    }

    /** A row's text: the strings it draws when rendered on its own. */
    private static String rowText(AbstractSelectionList<?> list, int index) {
        GuiGraphics g = new GuiGraphics();
        list.entries().get(index).m_6311_(g, index, list.rowTop(index), list.rowLeft(), list.m_5759_(),
                list.itemHeight() - 4, -1, -1, false, 1.0f);
        return String.join(" ", g.strings());
    }
}
