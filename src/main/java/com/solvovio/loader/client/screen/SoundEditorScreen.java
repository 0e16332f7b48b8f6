/*
 * Edits the sound frames attached to one animation of a loaded player model. It works on the live
 * list held in the model's config, so every add, remove, sort or field change alters the config
 * directly. Drag callbacks call applySoundFrames for an immediate effect, while releases and
 * structural edits also save through commit. The preview is driven by three shared fields in
 * SolvovioClient: scrubbing sets scrubAnimation and scrubTick with previewAnimation null, and
 * playing swaps the two animation fields. m_7856_ lays out every widget from the current frames
 * and selection, so callbacks that change either call m_232761_ afterwards.
 */
package com.solvovio.loader.client.screen;

import com.solvovio.loader.client.SolvovioClient;
import com.solvovio.loader.client.ChatSounds;
import com.solvovio.loader.client.LoadedPlayerModel;
import com.solvovio.loader.client.PlayerModelConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animation.Animation;

/** Sound editor for one animation: a bone list, the sound frames, a timeline and a live model preview. */
public class SoundEditorScreen extends Screen {

  /**
   * Starting widths only; m_7856_ recomputes both from the screen width.
   */
  private int leftW = 150;
  private int rightW = 190;

  private final Screen parent;
  private final LoadedPlayerModel model;
  private final String animation;
  /**
   * The same list object stored in model.config.animationSounds, not a copy, so edits here are
   * edits to the config.
   */
  private final List<PlayerModelConfig.SoundFrame> frames;

  private final float lengthTicks;
  /**
   * Index into frames, or -1 when no frame is selected; the bone list and the editor block both
   * depend on it.
   */
  private int selected = -1;
  /**
   * True while previewAnimation drives the preview; any scrubTo sets it back to false.
   */
  private boolean playing;

  /**
   * Computed in m_7856_ and shared with rendering and the mouse handlers, so all of them agree on
   * the preview rectangle.
   */
  private int previewLeft, previewRight, previewTop, previewBottom;
  private int timelineX, timelineW, timelineY;

  public SoundEditorScreen(Screen parent, LoadedPlayerModel model, String animation) {
    super(Component.m_237113_("Edit sounds"));
    this.parent = parent;
    this.model = model;
    this.animation = animation;
    Animation anim = model.animations.get(animation);
    // An unknown animation gets length 0, so the time clamps pin every tick to 0 and no timeline
    // markers are drawn.
    // A length that rounds up as a float steps down one, so no tick set here lies past the end.
    double exact = anim == null ? 0 : anim.length();
    float length = (float) exact;
    this.lengthTicks = length > exact ? Math.nextDown(length) : length;
    // An animation with no sounds yet gets an empty list registered in the config here, before any
    // frame is added.
    this.frames = model.config.animationSounds.computeIfAbsent(animation, k -> new ArrayList<>());
    ModelPreview.resetZoom();
    // Starts in scrub mode at tick 0, with no animation playing.
    SolvovioClient.previewAnimation = null;
    SolvovioClient.scrubAnimation = animation;
    SolvovioClient.scrubTick = 0;
  }

  @Override
  public boolean m_7043_() {
    return false;
  }

  /**
   * Clamps the shared tick to the animation: with length 24, a scrubTick of 30 reads as 24 and -1
   * reads as 0.
   */
  private float now() {
    return (float) Math.max(0, Math.min(SolvovioClient.scrubTick, lengthTicks));
  }

  /**
   * Every manual time change goes through here, so it also stops playback and restores scrub mode.
   */
  private void scrubTo(float tick) {
    playing = false;
    SolvovioClient.previewAnimation = null;
    SolvovioClient.scrubAnimation = animation;
    SolvovioClient.scrubTick = Math.max(0, Math.min(tick, lengthTicks));
  }

  /**
   * Pushes the frames to the model and then persists them.
   */
  private void commit() {
    model.applySoundFrames();
    model.save();
  }

  private int soundLabelY = -100;

  @Override
  protected void m_7856_() {
    // The menu's m_7861_ clears the scrub set in the constructor when this screen replaces it.
    if (!playing) SolvovioClient.scrubAnimation = animation;
    // Column widths follow the screen width within fixed bounds. At width 600, leftW is 120 and
    // rightW is 190 (600/3 = 200, capped). At width 400 they are 90 and 133.
    leftW = Math.max(90, Math.min(150, f_96543_ / 5));
    rightW = Math.max(130, Math.min(190, f_96543_ / 3));
    // Guards frames.get below against a selection left over from a longer list.
    if (selected >= frames.size()) selected = -1;

    // At width 600, leftW is 120, so the preview spans x 138 to 392 (600 - 190 - 18).
    previewLeft = 10 + leftW + 8;
    previewRight = f_96543_ - rightW - 18;
    previewTop = 28;
    timelineY = f_96544_ - 50;
    previewBottom = timelineY - 12;

    // Stays negative unless the sound box is laid out below, which keeps rendering from drawing
    // its label.
    soundLabelY = -100;

    PickList bones = m_142416_(new PickList(f_96541_, 10, leftW, 28, f_96544_ - 34));
    PlayerModelConfig.SoundFrame current = selected >= 0 ? frames.get(selected) : null;
    for (LoadedPlayerModel.BoneEntry bone : model.bones) {
      boolean used = false;
      // A bone is marked with a dot when any frame plays from it.
      for (PlayerModelConfig.SoundFrame f : frames) used |= bone.name().equals(f.bone);
      boolean chosen = current != null && bone.name().equals(current.bone);
      // Indents two spaces per depth level, capped at six levels.
      String indent = "  ".repeat(Math.min(bone.depth(), 6));
      String text = indent + (used ? "\u25CF " : "") + bone.name();
      PickList.Row row =
          bones.add(
              f_96547_.m_92834_(text, leftW - 14),
              chosen ? Theme.ACCENT : (used ? Theme.TEXT : Theme.TEXT_DIM),
              b -> {
                // With no frame selected, clicking a bone does nothing. Otherwise clicking the
                // frame's current bone clears it back to "", and any other bone replaces it.
                if (current == null) return;
                current.bone = bone.name().equals(current.bone) ? "" : bone.name();
                commit();
                m_232761_();
              });
      if (chosen) bones.m_6987_(row);
    }

    m_142416_(
        new Theme.ThemedButton(10, f_96544_ - 28, leftW, 20, Component.m_237113_("Done"), b -> m_7379_()));

    // ----- Right column -----
    int rx = f_96543_ - rightW - 10;
    // Width for paired controls: rightW 190 gives 93 each, and 93 + 4 + 93 fills the column.
    int half = rightW / 2 - 2;
    // Height of the block under the list. It is 20 for the add button alone; with a frame selected
    // it is 24 + 24 + 32 + 24 + 24 + 20 = 148, the sum of the row steps below.
    int block = current == null ? 20 : 148;
    int blockTop = f_96544_ - 8 - block;
    // The frame list never ends above y 58, so it keeps at least 30 px on short screens.
    int listBottom = Math.max(58, blockTop - 4);

    PickList list = m_142416_(new PickList(f_96541_, rx, rightW, 28, listBottom));
    for (int i = 0; i < frames.size(); i++) {
      int idx = i;
      PlayerModelConfig.SoundFrame f = frames.get(i);
      String label =
          String.format(
              Locale.ROOT, "%.2fs  %s", f.tick / 20f, f.sound.isEmpty() ? "(no sound)" : f.sound);
      PickList.Row row =
          list.add(
              f_96547_.m_92834_(label, rightW - 14),
              f.sound.isEmpty() ? Theme.TEXT_DIM : Theme.TEXT,
              b -> {
                selected = idx;
                scrubTo(f.tick);
                m_232761_();
              });
      if (i == selected) list.m_6987_(row);
    }

    int y = blockTop;
    m_142416_(
        new Theme.ThemedButton(
            rx,
            y,
            rightW,
            20,
            Component.m_237113_("Add sound frame at " + String.format(Locale.ROOT, "%.2fs", now() / 20f)),
            b -> {
              // Frame count is capped at MAX_SOUND_FRAMES; further clicks are ignored.
              if (frames.size() >= PlayerModelConfig.MAX_SOUND_FRAMES) return;
              PlayerModelConfig.SoundFrame fresh = new PlayerModelConfig.SoundFrame();
              fresh.tick = now();
              frames.add(fresh);
              // Keeps frames ordered by time; the selection then follows the new frame to its
              // sorted position.
              frames.sort(Comparator.comparingDouble(x -> x.tick));
              selected = frames.indexOf(fresh);
              commit();
              m_232761_();
            }));
    y += 24;

    if (current != null) {
      final PlayerModelConfig.SoundFrame f = current;
      m_142416_(
          new SolvovioScreen.Slider(
              rx,
              y,
              rightW,
              "Time (s)",
              0,
              Math.max(0.05f, lengthTicks / 20f),
              f.tick / 20f,
              v -> {
                // Rounded to hundredths of a second: 1.234 becomes 1.23 s, which is tick 24.6. The
                // rounding can pass the end, so the tick is held at the animation's length.
                float secs = Math.round(v * 100f) / 100f;
                f.tick = Math.min(secs * 20f, lengthTicks);
                scrubTo(f.tick);
                // During the drag the frame is only applied; sorting and saving wait for release,
                // so the order stays fixed while dragging.
                model.applySoundFrames();
              },
              () -> {
                frames.sort(Comparator.comparingDouble(x -> x.tick));
                selected = frames.indexOf(f);
                commit();
                m_232761_();
              }));
      y += 24;

      soundLabelY = y;
      // Placed 10 px below soundLabelY, leaving room for the label that rendering draws there.
      EditBox soundBox = new EditBox(f_96547_, rx, y + 10, rightW, 18, Component.m_237113_("Sound"));
      soundBox.m_94199_(100);
      soundBox.m_94144_(f.sound);
      soundBox.m_257771_(Component.m_237113_("minecraft:block.note_block.bell"));
      soundBox.m_94151_(text -> {
        String id = text.trim();
        // An empty id is accepted as "no sound". An id for which m_135820_ returns null leaves the
        // frame holding its last valid value and only turns the text red. Typing never saves; the
        // value is written on the next commit or on close.
        boolean bad = !id.isEmpty() && ResourceLocation.m_135820_(id) == null;
        if (!bad) {
          f.sound = id;
          model.applySoundFrames();
        }
        soundBox.m_94202_(bad ? 0xFF5555 : 0xE0E0E0);
      });
      m_142416_(soundBox);
      y += 32;

      m_142416_(
          new Theme.ThemedButton(
              rx,
              y,
              rightW,
              20,
              Component.m_237113_(
                  f.bone.isEmpty() ? "From: the player" : f_96547_.m_92834_("From: " + f.bone + " (clear)", rightW - 8)),
              b -> {
                // An empty bone is what the label above shows as "the player".
                f.bone = "";
                commit();
                m_232761_();
              }));
      y += 24;

      m_142416_(
          new SolvovioScreen.Slider(
              rx,
              y,
              half,
              "Vol",
              0,
              2,
              f.volume,
              v -> {
                // Volume ranges from 0 to 2 and is rounded to hundredths; saving happens only on
                // release.
                f.volume = Math.round(v * 100f) / 100f;
                model.applySoundFrames();
              },
              this::commit));
      m_142416_(
          new SolvovioScreen.Slider(
              rx + half + 4,
              y,
              half,
              "Pitch",
              0.5f,
              2,
              f.pitch,
              v -> {
                // Pitch ranges from 0.5 to 2 with the same rounding and release-time save as
                // volume.
                f.pitch = Math.round(v * 100f) / 100f;
                model.applySoundFrames();
              },
              this::commit));
      y += 24;

      m_142416_(
          new Theme.ThemedButton(
              rx,
              y,
              half,
              20,
              Component.m_237113_("Test sound"),
              b -> ChatSounds.playUi(f.sound, f.volume, f.pitch)));
      Theme.ThemedButton delete =
          new Theme.ThemedButton(
              rx + half + 4,
              y,
              half,
              20,
              Component.m_237113_("Delete"),
              b -> {
                frames.remove(f);
                selected = -1;
                commit();
                m_232761_();
              });
      // Makes this button play MenuSounds.DELETE instead of the click.
      delete.deleteSound = true;
      m_142416_(delete);
    }

    // ----- Timeline below the preview, play button on top of it -----
    timelineX = previewLeft;
    timelineW = previewRight - previewLeft;
    m_142416_(
        new SolvovioScreen.Slider(
            timelineX,
            timelineY,
            timelineW,
            "Frame",
            0,
            Math.max(0.05f, lengthTicks / 20f),
            now() / 20f,
            v -> scrubTo(Math.round(v * 100f) / 100f * 20f),
            // Rebuilt on release, as the step buttons are, so a drag that stopped playback shows Play.
            () -> m_232761_()));

    m_142416_(
        new Theme.ThemedButton(
            timelineX,
            timelineY + 24,
            18,
            20,
            Component.m_237113_("<"),
            b -> {
              // Steps one tick back; scrubTo clamps at 0 and stops playback.
              scrubTo(now() - 1f);
              m_232761_();
            }));
    m_142416_(
        new Theme.ThemedButton(
            timelineX + 18 + 4,
            timelineY + 24,
            18,
            20,
            Component.m_237113_(">"),
            b -> {
              scrubTo(now() + 1f);
              m_232761_();
            }));
    // Centred over the preview: it is 56 px wide and shifted left by half its width.
    m_142416_(
        new Theme.ThemedButton(
            (previewLeft + previewRight) / 2 - 28,
            previewTop + 4,
            56,
            20,
            Component.m_237113_(playing ? "Pause" : "Play"),
            b -> {
              // Pausing freezes at the clamped current tick and returns to scrub mode.
              if (playing) {
                scrubTo(now());
              } else {
                playing = true;
                // Clearing scrubAnimation hands the preview over to previewAnimation.
                SolvovioClient.scrubAnimation = null;
                SolvovioClient.previewAnimation = animation;
              }
              m_232761_();
            }));
  }

  @Override
  public void m_7379_() {
    // Clears both shared fields so the preview does not stay on this animation after leaving, then
    // saves before returning to the parent.
    SolvovioClient.scrubAnimation = null;
    SolvovioClient.previewAnimation = null;
    model.save();
    f_96541_.m_91152_(parent);
  }

  @Override
  public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    g.m_280588_(previewLeft, previewTop, previewRight, previewBottom);
    // The model is anchored at the preview's horizontal centre, 20 px above its bottom; zooming
    // uses the same anchor.
    ModelPreview.render(g, (previewLeft + previewRight) / 2, previewBottom - 20, model);
    g.m_280618_();

    Theme.panel(g, 6, 24, leftW + 8, f_96544_ - 24 - 4);
    Theme.panel(g, f_96543_ - rightW - 14, 24, rightW + 8, f_96544_ - 24 - 4);

    // Shows only the part after the last dot, so "animation.player.wave" shows as "wave". A name
    // with no dot is shown whole, because -1 + 1 is 0.
    g.m_280137_(
        f_96547_, "Edit sounds: " + animation.substring(animation.lastIndexOf('.') + 1),
        f_96543_ / 2, 10, Theme.TEXT);

    int border = Theme.PANEL_BORDER;
    // Four 1 px strips frame the preview rectangle just outside its edges.
    g.m_280509_(previewLeft - 1, previewTop - 1, previewRight + 1, previewTop, border);
    g.m_280509_(previewLeft - 1, previewBottom, previewRight + 1, previewBottom + 1, border);
    g.m_280509_(previewLeft - 1, previewTop, previewLeft, previewBottom, border);
    g.m_280509_(previewRight, previewTop, previewRight + 1, previewBottom, border);

    // Skips the markers at length 0, where the division below would be by zero.
    if (lengthTicks > 0) {
      for (int i = 0; i < frames.size(); i++) {
        // Markers are inset 4 px at each end: tick 12 of 24 on a timeline 258 wide lands 4 +
        // round(0.5 × 250) = 129 px from timelineX.
        int mx = timelineX + 4 + Math.round((frames.get(i).tick / lengthTicks) * (timelineW - 8));
        g.m_280509_(mx, timelineY - 8, mx + 2, timelineY - 1, i == selected ? Theme.ACCENT : Theme.TEXT);
      }
    }

    String time =
        String.format(
            Locale.ROOT,
            "%.2fs / %.2fs  (tick %d)",
            now() / 20f,
            lengthTicks / 20f,
            Math.round(now()));
    // Starts right after the two 18 px step buttons and their gaps, 48 px from timelineX.
    g.m_280056_(f_96547_, time, timelineX + 18 + 4 + 18 + 8, timelineY + 30, Theme.TEXT_DIM, false);

    if (soundLabelY >= 0) {
      g.m_280056_(f_96547_, "Sound (like /playsound)", f_96543_ - rightW - 10, soundLabelY, Theme.TEXT_DIM, false);
    }
    // Widgets are drawn last, on top of the preview and panels.
    super.m_88315_(g, mouseX, mouseY, partialTick);
  }

  private boolean inPreview(double x, double y) {
    return x >= previewLeft && x <= previewRight && y >= previewTop && y <= previewBottom;
  }

  @Override
  public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
    // Widgets such as the sliders get the drag first; only an unclaimed left-button drag inside
    // the preview reaches ModelPreview.
    if (super.m_7979_(mouseX, mouseY, button, dragX, dragY)) return true;
    if (button == 0 && inPreview(mouseX, mouseY)) {
      ModelPreview.drag(dragX);
      return true;
    }
    return false;
  }

  @Override
  public boolean m_6050_(double mouseX, double mouseY, double delta) {
    // Scrolling inside the preview zooms around the model anchor within the preview bounds;
    // scrolling elsewhere goes to the widgets, such as the lists.
    if (inPreview(mouseX, mouseY)) {
      ModelPreview.zoom(
          delta,
          mouseX,
          mouseY,
          (previewLeft + previewRight) / 2,
          previewBottom - 20,
          previewLeft,
          previewTop,
          previewRight,
          previewBottom);
      return true;
    }
    return super.m_6050_(mouseX, mouseY, delta);
  }
}
