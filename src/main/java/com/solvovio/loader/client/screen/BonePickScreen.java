package com.solvovio.loader.client.screen;

import com.solvovio.loader.client.LoadedPlayerModel;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Multi-selection of the bones in one layer. Clicking a bone toggles it in the shared
 * {@code selected} list; "Done" (or closing) runs {@code onDone} and returns to the parent.
 */
public class BonePickScreen extends Screen {
    /**
     * Also used for the panel in render, which is drawn 6 px wider on each side than the list.
     */
    private static final int WIDTH = 260;

    private final Screen parent;
    private final List<LoadedPlayerModel.BoneEntry> bones;
    private final List<String> selected;
    private final Runnable onDone;
    private PickList list;
    private double savedScroll;
    private boolean restoreScroll;

    public BonePickScreen(Screen parent, List<LoadedPlayerModel.BoneEntry> bones, List<String> selected, Runnable onDone) {
        super(Component.m_237113_("Bones in this layer"));
        this.parent = parent;
        this.bones = bones;
        this.selected = selected;
        this.onDone = onDone;
    }

    @Override
    protected void m_7856_() {
        int lx = (f_96543_ - WIDTH) / 2;
        list = this.m_142416_(new PickList(f_96541_, lx, WIDTH, 36, f_96544_ - 40));
        for (LoadedPlayerModel.BoneEntry bone : bones) {
            // Labels and colours are fixed when the rows are built, so a toggle has to rebuild the
            // screen to show the new state.
            boolean on = selected.contains(bone.name());
            // Two spaces of indent per depth level, capped at 6 (12 spaces). Depth 9 indents the
            // same as depth 6.
            String label = "  ".repeat(Math.min(bone.depth(), 6)) + (on ? "● " : "   ") + bone.name();
            list.add(label, on ? Theme.ACCENT : Theme.TEXT, row -> {
                // remove returns false when the name was absent, so one click adds it and the next
                // removes it. The list never gets a duplicate from here. It is the caller's list,
                // changed in place.
                if (!selected.remove(bone.name())) {
                    selected.add(bone.name());
                }
                // Rebuild the list: remember the scroll position, restore it on the next frame render.
                savedScroll = list.m_93517_();
                restoreScroll = true;
                m_232761_();
            });
        }
        m_142416_(new Theme.ThemedButton(f_96543_ / 2 - 50, f_96544_ - 30, 100, 20, Component.m_237113_("Done"), b -> m_7379_()));
    }

    @Override
    public void m_7379_() {
        // There is no cancel. Changes are already in the shared list, and onDone runs before the
        // parent returns on both Done and close.
        onDone.run();
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Apply the scroll saved before the rebuild.
        if (restoreScroll) {
            list.m_93410_(savedScroll);
            restoreScroll = false;
        }
        m_280273_(g);
        Theme.panel(g, (f_96543_ - WIDTH) / 2 - 6, 28, WIDTH + 12, f_96544_ - 28 - 36);
        g.m_280137_(f_96547_, "Bones in this layer (" + selected.size() + ")", f_96543_ / 2, 14, Theme.TEXT);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

}
