package com.solvovio.loader.client.screen;

import com.solvovio.loader.client.ContentWarning;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;

/** Builders for the two confirmation dialogs the UI shows before risky actions. */
public final class WarningScreens {

  public static final String ADULT_DISCLAIMER =
      "There are multiple users using SolvovioLoader in this instance. Are you sure you want to use"
          + " this model? Remember to use NSFW models only in adult spaces and never around"
          + " minors/underage SolvovioLoader users.";

  private WarningScreens() {}

  /** Confirmation before using an NSFW model. */
  public static ConfirmScreen adultDisclaimer(Screen parent, Runnable onConfirm) {
    // Always shows the HOLD_IT icon, whatever warnings the model carries.
    return new ConfirmScreen(
        parent,
        "Before you use this model",
        ADULT_DISCLAIMER,
        "Use model",
        "Cancel",
        onConfirm,
        List.of(ContentWarning.HOLD_IT),
        32);
  }

  /** Shown before the local player reveals a model the owner marked hidden. */
  public static ConfirmScreen contentWarning(Screen parent, int warnings, Runnable onConfirm) {
    // The same warnings value feeds both the text and the icons, so the two always agree.
    String message =
        "This model is marked as hidden by the owner for: "
            + ContentWarning.describe(warnings)
            + ". Are you sure you want to show this player's model?";
    return new ConfirmScreen(
        parent,
        "Content warning",
        message,
        "Show model",
        "Keep hidden",
        onConfirm,
        ContentWarning.icons(warnings));
  }
}
