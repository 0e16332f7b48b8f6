/*
 * Builds one widget per entry of the model's config toggles, stacked 24 pixels apart from y 36. A
 * slider toggle gets a slider; any other toggle gets a button showing its name and ON or OFF.
 * Changes go through ToggleLayers with the toggle's index, and a Done button is placed under the
 * last row.
 */
package com.solvovio.loader.client.screen;

import com.solvovio.loader.client.LoadedPlayerModel;
import com.solvovio.loader.client.PlayerModelConfig;
import com.solvovio.loader.client.ToggleLayers;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Per-layer ON/OFF toggles and sliders for a model, one row per configured toggle.
 */
public class LayerScreen extends Screen {
    private static final int WIDTH = 220;
    private static final int ROW = 24;

    private final LoadedPlayerModel model;

    public LayerScreen(LoadedPlayerModel model) {
        super(Component.m_237113_("Layers"));
        this.model = model;
    }

    @Override
    protected void m_7856_() {
        int lx = (f_96543_ - WIDTH) / 2;
        int y = 36;
        for (int i = 0; i < model.config.toggles.size(); i++) {
            // Copies i into an effectively final local so the lambdas below can capture this row's
            // index.
            int index = i;
            PlayerModelConfig.Toggle t = model.config.toggles.get(i);
            // Sliders apply locally while dragging; on release the value is committed and the model saved.
            if (t.slider) {
                m_142416_(new SolvovioScreen.Slider(lx, y, WIDTH, t.name, 0f, 1f, t.value,
                        v -> ToggleLayers.setSliderLocal(model, index, v, false),
                        () -> { ToggleLayers.setSliderLocal(model, index, t.value, true); model.save(); }));
            } else {
                m_142416_(new Theme.ThemedButton(lx, y, WIDTH, 20, label(t), b -> {
                    ToggleLayers.setLocal(model, index, !t.on);
                    // The label is rebuilt from t after setLocal, so it shows whatever on state
                    // that call left.
                    b.m_93666_(label(t));
                }));
            }
            y += ROW;
        }
        // Done sits 8 pixels below the last row but no lower than 30 from the bottom; e.g. three
        // toggles end at y 108, which puts Done at 116 on a screen taller than 146.
        m_142416_(new Theme.ThemedButton(f_96543_ / 2 - 50, Math.min(f_96544_ - 30, y + 8), 100, 20,
                Component.m_237113_("Done"), b -> m_7379_()));
    }

    private static Component label(PlayerModelConfig.Toggle t) {
        return Component.m_237113_(t.name + ": " + (t.on ? "ON" : "OFF"));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 16, Theme.TEXT);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
