package com.solvovio.loader.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * Shared GUI palette and primitives so all of Solvovio's screens look and feel alike: translucent dark
 * panels, bordered buttons, and an accent colour for selection. Pure client-side.
 */
final class Theme {
  private Theme() {}

  // Buttons.
  static final int BASE = 0xFF883513;
  static final int BASE_HOVER = 0xFFA8461B;
  static final int BASE_SELECTED = 0xFFC2581F;
  static final int BASE_DISABLED = 0xFF4A2412;
  static final int BORDER = 0xFFD98B57;

  // Panels.
  static final int PANEL = 0xD0200C05;
  static final int PANEL_BORDER = 0xFF883513;

  // Text.
  static final int TEXT = 0xF7E8D8;
  static final int TEXT_DIM = 0xB89A85;
  static final int ACCENT = 0xF2B36B;
  static final int ERROR = 0xFF7A6A;

  /** Draws a 1px bordered filled rectangle. */
  static void box(GuiGraphics g, int x, int y, int w, int h, int fill, int border) {
    // The border is filled as the whole rectangle, then the fill is drawn 1 px inset over it, so w
    // and h need to be at least 2 for any fill to show.
    g.m_280509_(x, y, x + w, y + h, border);
    g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, fill);
  }

  /** A translucent panel backdrop with a border. */
  static void panel(GuiGraphics g, int x, int y, int w, int h) {
    box(g, x, y, w, h, PANEL, PANEL_BORDER);
  }

  /** A flat button with state colours, a lighter border on hover or selection, and SFX. */
  static final class ThemedButton extends Button {
    boolean selectedLook;
    /** When true this button plays the "delete" SFX on click instead of the normal click. */
    boolean deleteSound;

    ThemedButton(int x, int y, int w, int h, Component message, OnPress onPress) {
      super(x, y, w, h, message, onPress, f_252438_);
    }

    @Override
    public void m_7435_(SoundManager manager) {
      // Replaces the default click sound; the passed manager is not used.
      MenuSounds.play(deleteSound ? MenuSounds.DELETE : MenuSounds.CLICK);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
      int fill;
      // Fill priority: selected, then disabled, then hovered, then base.
      if (selectedLook) {
        fill = BASE_SELECTED;
      } else if (!this.f_93623_) {
        fill = BASE_DISABLED;
      } else if (this.m_198029_()) {
        fill = BASE_HOVER;
      } else {
        fill = BASE;
      }
      // An idle border uses the base colour, so the border only shows on hover or selection.
      int border = (selectedLook || this.m_198029_()) ? BORDER : BASE;
      box(g, this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), fill, border);

      Font font = Minecraft.m_91087_().f_91062_; // Minecraft.getInstance().font
      // Disabled buttons get dim text unless they are shown as selected.
      int color = (this.f_93623_ || selectedLook) ? TEXT : TEXT_DIM;
      int maxW = this.m_5711_() - 6;
      // The label is trimmed to the width minus 6 px, leaving 3 px on each side.
      String fitted = font.m_92834_(this.m_6035_().getString(), maxW);
      g.m_280137_(
          font,
          fitted,
          this.m_252754_() + this.m_5711_() / 2,
          this.m_252907_() + (this.m_93694_() - 8) / 2,
          color);
    }
  }
}
