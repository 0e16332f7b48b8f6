/*
 * Builds and runs a tabbed in-game editor for the active player model's configuration. It has a
 * fixed left list, a scrolling right column of controls and a live model preview between them.
 * Most edits follow one cycle: a click changes the PlayerModelConfig, calls saveModel, then
 * rebuilds the screen. The rebuild runs the setup method again, which clears the per-build
 * bookkeeping and calls the builder for the current tab. Builders add right-column controls
 * through the right* helpers, which record each one as an Item at an offset kept in rightY; each
 * frame renderScrolled clamps the scroll and then moves and clips those items. The whole panel
 * slides in on open and out on close, and clicks and scrolls are swallowed while it moves.
 */
package com.solvovio.loader.client.screen;

import com.solvovio.loader.SolvovioPaths;
import com.solvovio.loader.client.SolvovioClient;
import com.solvovio.loader.client.AnimSlot;
import com.solvovio.loader.client.ChatSounds;
import com.solvovio.loader.client.ChatText;
import com.solvovio.loader.client.ClientSync;
import com.solvovio.loader.client.ContentWarning;
import com.solvovio.loader.client.EmoteManager;
import com.solvovio.loader.client.LoadedPlayerModel;
import com.solvovio.loader.client.ModelLibrary;
import com.solvovio.loader.client.PlayerModelConfig;
import com.solvovio.loader.client.PreviewActor;
import com.solvovio.loader.client.SafetyManager;
import com.solvovio.loader.client.SafetyProfile;
import com.solvovio.loader.client.ToggleLayers;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * The main menu. One tab at a time: models, animations, bones, emotes or safety.
 * The player model stands in the middle of the screen the whole time, and the
 * buttons are placed either side of it so nothing is drawn over it.
 *
 * The controls change with the tab, so we keep a list of how each one was
 * built and move all of them to match how far the panel is scrolled every frame.
 */
public class SolvovioScreen extends Screen {

    /**
     * Short aliases for the theme colours, used as the colour of list rows and right-column
     * labels.
     */
    private static final int WHITE = Theme.TEXT, GREY = Theme.TEXT_DIM, ACCENT = Theme.ACCENT,
            RED = Theme.ERROR;

    /**
     * Tabs in header order. The setup method sizes one header button per constant from its label,
     * and a constant without a case in the builder switch there would build an empty tab.
     */
    private enum Tab {
        MODELS("Models"), ANIMATIONS("Animations"), BONES("Bone Management"), EMOTES("Emotes"), SAFETY("Safety");

        final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    /**
     * Lives on the screen instance, so it survives rebuilds. Only switchTab changes it, and the
     * setup method reads it to pick a builder and to mark the selected header button.
     */
    private Tab tab = Tab.MODELS;
    private String selectedBone;     // physics tab, picked in the bone list
    /**
     * Column geometry, set in the setup method from the current screen size. The left list is 150
     * px wide at x 10, the right column is 190 px wide and ends 10 px from the right edge, and
     * both run from y 52 down to 34 px above the screen bottom.
     */
    private int leftX, leftW, rightX, rightW, top, bottom;
    private int rightY;              // next free line in the right-hand column

    public SolvovioScreen() {
        super(Component.m_237113_("SolvovioLoader"));
    }

    /**
     * Looked up again on every call, so after a select or reload in ModelLibrary every builder and
     * the preview see the new model; null means no custom model is loaded.
     */
    private LoadedPlayerModel model() {
        return ModelLibrary.get().active();
    }

    @Override
    public boolean m_7043_() {
        return false; // the game keeps running while the menu is open
    }

    /**
     * Runs on first open and again on every rebuild. It recomputes the column geometry, empties
     * the per-build bookkeeping so widgets from the previous build are no longer moved or
     * restored, and lays out the header tabs and the footer buttons. It then hands off to one tab
     * builder, which fills the lists and the right column.
     */
    @Override
    protected void m_7856_() {
        // The flag is a field, so rebuilds after a tab or setting change don't replay the open
        // sound; a new screen instance starts with it false.
        if (!openSoundPlayed) {
            openSoundPlayed = true;
            MenuSounds.play(MenuSounds.OPEN);
        }
        leftX = 10;
        leftW = 150;
        rightW = 190;
        rightX = f_96543_ - rightW - 10;
        top = 52;
        bottom = f_96544_ - 34;
        // rightY is the offset of the next right-column row below viewTop, so every build restarts
        // it at zero before the helpers append rows.
        rightY = 0;

        // After a rebuild the old widgets are gone, and clearing these stops trackListScroll and
        // renderScrolled from touching them. listScroll is not cleared, which is how saved list
        // positions survive a rebuild. viewTop goes back to top, and builders that draw a header
        // above the column push it down again.
        activeLists.clear();
        restoreScroll.clear();
        viewTop = top;
        scrolled.clear();
        labels.clear();

        // Centres the tab row. The total is each label's width plus 16 px padding, plus 4 px
        // between neighbours (16 px for five tabs), and tx starts at half of the width that is
        // left over.
        int gap = 4;
        int total = gap * (Tab.values().length - 1);
        for (Tab t : Tab.values()) total += f_96547_.m_92895_(t.label) + 16;
        int tx = (f_96543_ - total) / 2;
        for (Tab t : Tab.values()) {
            int tabW = f_96547_.m_92895_(t.label) + 16;
            Theme.ThemedButton b = new Theme.ThemedButton(tx, 22, tabW, 20, Component.m_237113_(t.label),
                    btn -> switchTab(t));
            // The current tab's button gets the selected look and is made inactive, so clicking it
            // cannot start a save and rebuild for the tab already shown.
            b.f_93623_ = t != tab;
            b.selectedLook = t == tab;
            m_142416_(b);
            tx += tabW + gap;
        }

        // Done goes through the close method, so the menu slides out instead of vanishing at once.
        m_142416_(new Theme.ThemedButton(f_96543_ / 2 - 50, f_96544_ - 28, 100, 20, Component.m_237113_("Done"),
                btn -> m_7379_()));

        // Reset zoom only exists when there is a model to preview. Its width is the preview gap
        // minus 8, clamped to 36..80 px, and it is centred under the model. For example, a 60 px
        // gap gives 52 px and the short label, because the long label needs at least 70 px.
        if (model() != null) {
            int w = Math.max(36, Math.min(80, previewRight() - previewLeft() - 8));
            Theme.ThemedButton resetZoom = new Theme.ThemedButton(previewBaseX() - w / 2, f_96544_ - 54, w, 20,
                    Component.m_237113_(w >= 70 ? "Reset zoom" : "Reset"), b -> ModelPreview.resetZoom());
            resetZoom.m_257544_(Tooltip.m_257550_(Component.m_237113_("Reset the preview zoom")));
            m_142416_(resetZoom);
        }

        // Leaving the Animations tab drops any preview.
        if (tab != Tab.ANIMATIONS) {
            SolvovioClient.previewAnimation = null;
            SolvovioClient.scrubAnimation = null;
        }

        // Exactly one builder runs per build, starting from the fresh geometry and the empty
        // scrolled list set up above.
        switch (tab) {
            case MODELS -> buildModels();
            case ANIMATIONS -> buildAnimations();
            case BONES -> buildBoneManagement();
            case EMOTES -> buildEmotes();
            case SAFETY -> buildSafety();
            default -> { }
        }
    }

    /** Saves the current edits, then rebuilds the screen for the picked tab. */
    private void switchTab(Tab t) {
        // Saving first writes the edits of the tab being left before the rebuild. Scroll goes back
        // to 0 because the new tab's column has a different height.
        saveModel();
        tab = t;
        scroll = 0;
        m_232761_();
    }

    /**
     * Writes the active model's config to disk. Most edit handlers call it, so edits don't depend
     * on the screen closing normally; it does nothing when there is no model.
     */
    private void saveModel() {
        LoadedPlayerModel m = model();
        if (m != null) m.save();
    }

    /**
     * Teardown when the screen goes away. It clears the scrubbed preview and the preview facing,
     * saves before sharing so other clients receive the saved state, then drops the animation
     * preview.
     */
    @Override
    public void m_7861_() {
        SolvovioClient.scrubAnimation = null;
        PreviewActor.facing = null;
        saveModel();
        ClientSync.uploadLocal();   // share the saved model
        ToggleLayers.sendCurrent(); // and send the current layer states
        SolvovioClient.previewAnimation = null;
    }

    // =====================================================================
    // Models
    // =====================================================================

    // Keeps each list where you scrolled when settings change and the list is
    // rebuilt: lists are keyed by what they show and every newList registers
    // to get its scroll back on the next frame.
    private final Map<String, Double> listScroll = new HashMap<>();
    /**
     * Lists created in the current build, keyed by what they show ("models", "anims", "emotes",
     * "bones", "players"); rebuilt from scratch on each build.
     */
    private final Map<String, PickList> activeLists = new LinkedHashMap<>();
    /**
     * Keys of lists that were just created and still need their saved scroll applied;
     * trackListScroll empties it on the next frame.
     */
    private final Set<String> restoreScroll = new HashSet<>();

    /**
     * Creates a list, adds it as a widget, files it under its key and queues a scroll restore. A
     * second list with the same key in one build replaces the first in activeLists.
     */
    private PickList newList(String key, int x, int w, int top, int bottom) {
        PickList list = m_142416_(new PickList(f_96541_, x, w, top, bottom));
        activeLists.put(key, list);
        restoreScroll.add(key);
        return list;
    }

    /**
     * Called at the start of every frame. Restoring must come before recording: a new list starts
     * at scroll 0, and recording first would overwrite the saved value with that 0. After
     * restoring, the current scroll of every live list is stored, so the map always holds the last
     * frame's positions.
     */
    private void trackListScroll() {
        for (String key : restoreScroll) {
            PickList list = activeLists.get(key);
            Double saved = listScroll.get(key);
            if (list != null && saved != null) list.m_93410_(saved);
        }
        restoreScroll.clear();
        activeLists.forEach((key, list) -> listScroll.put(key, list.m_93517_()));
    }

    /**
     * Fixed-position 20 px button outside the scrolling column. It is not added to scrolled, so
     * the panel scroll never moves it.
     */
    private Button button(String label, int x, int y, int w, Button.OnPress onPress) {
        return m_142416_(new Theme.ThemedButton(x, y, w, 20, Component.m_237113_(label), onPress));
    }

    /**
     * The vanilla row selects null, meaning no custom model. Every row saves the current model
     * first, so edits are written to the model being left before the selection changes.
     */
    private void buildModels() {
        PickList list = newList("models", leftX, leftW, top, bottom - 30);
        String active = ModelLibrary.get().activeId();
        PickList.Row activeRow = list.add("(Vanilla skin)", active == null ? ACCENT : WHITE,
                r -> { saveModel(); ModelLibrary.get().select(null); m_232761_(); });
        // Preselects the row of the entry in use, so the list shows what is active.
        if (active == null) list.m_6987_(activeRow);
        for (String id : ModelLibrary.get().available()) {
            PickList.Row row = list.add(id, id.equals(active) ? ACCENT : WHITE, r -> {
                saveModel(); // keep edits on the model you left...
                // Switching to a model marked as sexual asks first while others are around.
                boolean adultModel = (ModelLibrary.peekWarnings(id)
                        & ContentWarning.SEXUAL.bit) != 0;
                // The disclaimer appears only when the model has the sexual warning bit,
                // otherUserCount is above zero, and the model is not already active. In that case
                // the model is selected only from the disclaimer's confirm callback, and this row
                // returns without rebuilding.
                if (adultModel && ClientSync.otherUserCount() > 0 && !id.equals(ModelLibrary.get().activeId())) {
                    f_96541_.m_91152_(WarningScreens.adultDisclaimer(this,
                            () -> ModelLibrary.get().select(id)));
                    return;
                }
                ModelLibrary.get().select(id); // ...and before the new one loads
                m_232761_();
            });
            if (id.equals(active)) list.m_6987_(row);
        }
        // Refresh only rebuilds, which makes the list read ModelLibrary.available() again; Open
        // folder asks the platform to open the models directory.
        button("Refresh list", leftX, bottom - 24, leftW / 2 - 2, b -> m_232761_());
        button("Open folder", leftX + leftW / 2 + 2, bottom - 24, leftW / 2 - 2,
                b -> Util.m_137581_().m_137644_(SolvovioPaths.models().toFile()));

        LoadedPlayerModel m = model();
        if (m == null) return;
        // leave room for the model's status lines at the top of the column
        viewTop = top + 48;
        // Saves before reloading, so config edits are on disk before the model is read back.
        rightButton("Reload from disk", b -> {
            saveModel();
            ModelLibrary.get().reloadActive();
            m_232761_();
        });

        PlayerModelConfig c = m.config;
        // Scale snaps to steps of 0.05: a slider value of 1.23 gives round(24.6) = 25, which is
        // 1.25.
        rightSlider("Scale", 0.25f, 3.0f, c.scale, 1.0f, v -> c.scale = Math.round(v * 20) / 20f);
        rightToggle("Head tracking", c.headTracking, v -> c.headTracking = v);
        rightToggle("Swim tilt", c.autoTilt, v -> c.autoTilt = v);
        rightToggle("Head in tab list", c.tabHead, v -> c.tabHead = v);
        rightToggle("Minecraft-style movement", c.vanillaMotion, v -> c.vanillaMotion = v);
        // Explains whether vanilla-style limb motion applies: the model may lack standard limb
        // bones, may have no movement animations so vanilla motion is active, or may have movement
        // animations set so it is off.
        rightLabel(m.vanillaBones == null ? "No standard arm/leg bones found."
                        : (m.usesVanillaMotion() ? "Active: no movement animations set." : "Off: movement animations are set."),
                GREY);
        rightEdit("Head bone", c.headBone, v -> c.headBone = v.trim());
        rightEdit("Bone for main-hand item", c.mainHandBone, v -> c.mainHandBone = v.trim());
        rightEdit("Bone for off-hand item", c.offHandBone, v -> c.offHandBone = v.trim());

        rightGap(6);
        rightLabel("Content warning for this model:", GREY);
        rightLabel("Marked models are hidden from others", GREY);
        rightLabel("by default, and show up in their Safety tab.", GREY);
        // One icon toggle per warning. Each flips only its own bit in the contentWarnings mask
        // without a rebuild; for example, turning GORE on ORs in its bit and leaves the other bits
        // unchanged.
        for (ContentWarning w : ContentWarning.values()) {
            String shortLabel = switch (w) {
                case SEXUAL -> "Sexual / suggestive";
                case GORE -> "Gore / heavy blood";
                case PHOBIA -> "Triggers / phobias";
            };
            rightIconToggle(w.icon, shortLabel, (c.contentWarnings & w.bit) != 0, v -> {
                if (v) c.contentWarnings |= w.bit;
                else c.contentWarnings &= ~w.bit;
            });
        }
    }

    // =====================================================================
    // Animations
    // =====================================================================

    private void buildAnimations() {
        // Without a model this tab has only the header buttons, and drawStatus shows the hint to
        // pick a model first.
        LoadedPlayerModel m = model();
        if (m == null) return;
        PlayerModelConfig c = m.config;
        // Drops a selection that the current model no longer has, for example after a model
        // switch, so later lookups never use a missing animation name.
        if (selectedAnim != null && !m.has(selectedAnim)) selectedAnim = null;

        // The list stops 54 px above the column bottom to leave room for two rows of buttons under
        // it.
        PickList list = newList("anims", leftX, leftW, top, bottom - 54);
        for (String name : m.animationNames) {
            String tags = tagsFor(m, name);
            // Each row shows the short name plus its tag markers, cut to the list width minus 14
            // px; a row with any tag is drawn in ACCENT.
            String text = f_96547_.m_92834_(shortName(name) + tags, leftW - 14);
            PickList.Row row = list.add(text, tags.isEmpty() ? WHITE : ACCENT, r -> {
                selectedAnim = name;
                selectedPartLayer = -1;
                SolvovioClient.scrubAnimation = null;
                SolvovioClient.previewAnimation = name;
                m_232761_();
            });
            if (name.equals(selectedAnim)) list.m_6987_(row);
        }

        // Part-hiding layers, edited in place
        boolean anyPart = false;
        // Part layers are toggles without a loop animation; toggles that loop an animation are
        // edited from that animation's page instead. The heading row is added once, before the
        // first part layer.
        for (int i = 0; i < c.toggles.size(); i++) {
            if (!c.toggles.get(i).loopAnimation.isEmpty()) continue;
            if (!anyPart) {
                list.add("-- Part layers --", GREY, r -> { });
                anyPart = true;
            }
            // The index is captured for the click handler. It stays correct because every change
            // to the toggle list is followed by a rebuild.
            int index = i;
            PlayerModelConfig.Toggle layer = c.toggles.get(i);
            PickList.Row row = list.add(f_96547_.m_92834_("◆ " + layer.name, leftW - 14),
                    layer.on ? ACCENT : WHITE, r -> {
                        selectedPartLayer = index;
                        selectedAnim = null;
                        SolvovioClient.previewAnimation = null;
                        m_232761_();
                    });
            // Highlights the row only when no animation is selected, the same condition that opens
            // the part layer editor.
            if (index == selectedPartLayer && selectedAnim == null) list.m_6987_(row);
        }

        // Adds a layer named after the new count (with two toggles present it is "Layer 3"), turns
        // it on by default, selects it and saves. The handler checks MAX_TOGGLES again because the
        // button's active state is only set when the tab is built.
        Button newPart = button("New part layer", leftX, bottom - 48, leftW, b -> {
            if (c.toggles.size() >= PlayerModelConfig.MAX_TOGGLES) return;
            PlayerModelConfig.Toggle fresh = new PlayerModelConfig.Toggle();
            fresh.name = "Layer " + (c.toggles.size() + 1);
            fresh.defaultOn = true;
            c.toggles.add(fresh);
            selectedPartLayer = c.toggles.size() - 1;
            selectedAnim = null;
            SolvovioClient.previewAnimation = null;
            saveModel();
            m_232761_();
        });
        newPart.f_93623_ = c.toggles.size() < PlayerModelConfig.MAX_TOGGLES;
        button("Auto-fill slots", leftX, bottom - 24, leftW / 2 - 2, b -> {
            m.autoAssign();
            saveModel();
            m_232761_();
        });
        button("Stop preview", leftX + leftW / 2 + 2, bottom - 24, leftW / 2 - 2,
                b -> SolvovioClient.previewAnimation = null);

        // The part layer editor opens only if the index is still in range and that toggle is still
        // a part layer. A stale index, left after a delete or a model switch, falls through to the
        // hint.
        if (selectedAnim == null && selectedPartLayer >= 0
                && selectedPartLayer < c.toggles.size()
                && c.toggles.get(selectedPartLayer).loopAnimation.isEmpty()) {
            buildPartLayer(m, selectedPartLayer);
            return;
        }
        if (selectedAnim == null) {
            rightLabel("Click an animation to preview it", GREY);
            rightLabel("and decide what it is used for.", GREY);
            return;
        }

        String anim = selectedAnim;
        viewTop = top + 26;    // below the selection header
        rightLabel("Use for:", GREY);
        // One switch per slot. Turning a slot on points it at this animation and replaces whatever
        // it held; turning it off removes the mapping only if it still points here.
        for (AnimSlot slot : AnimSlot.values()) {
            boolean on = anim.equals(c.animations.get(slot.id));
            rightSwitch(slot.label, on, v -> {
                if (v) c.animations.put(slot.id, anim);
                else if (anim.equals(c.animations.get(slot.id))) c.animations.remove(slot.id);
            });
        }

        rightGap(6);
        // Intros and outros are stored per animation name; an empty pick removes the entry through
        // setOrRemove.
        rightButton("Intro: " + animLabel(c.animationIntros.get(anim)), b ->
                pickAnimation("Intro for " + shortName(anim), c.animationIntros.get(anim), "(none)",
                        v -> setOrRemove(c.animationIntros, anim, v)));
        rightButton("Outro: " + animLabel(c.animationOutros.get(anim)), b ->
                pickAnimation("Outro for " + shortName(anim), c.animationOutros.get(anim), "(none)",
                        v -> setOrRemove(c.animationOutros, anim, v)));

        rightGap(6);
        PlayerModelConfig.RandomAnim random = randomFor(c, anim);
        // Turning Random on adds an entry only while fewer than MAX_RANDOM exist, otherwise the
        // click just rebuilds. Turning it off removes every entry for this animation.
        rightSwitch("Random", random != null, v -> {
            if (v) {
                if (c.randomAnims.size() < PlayerModelConfig.MAX_RANDOM) {
                    PlayerModelConfig.RandomAnim fresh = new PlayerModelConfig.RandomAnim();
                    fresh.animation = anim;
                    c.randomAnims.add(fresh);
                }
            } else c.randomAnims.removeIf(r -> anim.equals(r.animation));
        });
        if (random != null) {
            rightLabel("Plays now and then by itself.", GREY);
            // Wait times snap to 0.1 s. Raising the minimum pulls the maximum up with it: a slider
            // value of 3.04 gives a minimum of 3.0, and a maximum of 2.5 is then raised to 3.0.
            // The max slider instead clamps itself up to the current minimum.
            rightSlider("Min wait (s)", 0.2f, 60f, random.minSeconds, 3f, v -> {
                random.minSeconds = Math.round(v * 10) / 10f;
                if (random.maxSeconds < random.minSeconds) random.maxSeconds = random.minSeconds;
            });
            rightSlider("Max wait (s)", 0.2f, 120f, random.maxSeconds, 8f, v ->
                    random.maxSeconds = Math.max(random.minSeconds, Math.round(v * 10) / 10f));
        } else if (c.randomAnims.size() >= PlayerModelConfig.MAX_RANDOM) {
            rightLabel("Up to 4 random animations.", GREY);
        }

        rightGap(6);
        // layerIndex is looked up once per build. The removal below relies on the rebuild that
        // follows each switch to keep the index current.
        int layerIndex = layerOf(c, anim);
        rightSwitch("Toggle layer", layerIndex >= 0, v -> {
            if (v) {
                // A new loop layer is only added under MAX_TOGGLES. It is named after the
                // animation and starts off, both now and by default.
                if (c.toggles.size() < PlayerModelConfig.MAX_TOGGLES) {
                    PlayerModelConfig.Toggle fresh = new PlayerModelConfig.Toggle();
                    fresh.name = shortName(anim);
                    fresh.loopAnimation = anim;
                    fresh.on = false;
                    fresh.defaultOn = false;
                    c.toggles.add(fresh);
                }
            } else if (layerIndex >= 0) {
                c.toggles.remove(layerIndex);
                ToggleLayers.sendCurrent(); // tell the server the layer is gone
            }
        });
        if (layerIndex >= 0) {
            PlayerModelConfig.Toggle t = c.toggles.get(layerIndex);
            // Switching between on/off and slider mode clears the layer's bones and sets its live
            // value to the default, then informs the server.
            rightSwitch("Slider layer", t.slider, v -> {
                t.slider = v;
                t.bones.clear();
                ToggleLayers.setSliderLocal(m, layerIndex, t.defaultValue, true);
                ToggleLayers.sendCurrent(); // let the server know the layer changed
            });
            if (!t.slider) {
                rightLabel("The animation loops while the layer is on.", GREY);
                rightLabel("Intro and Outro above start and finish it.", GREY);
            }
            layerControls(m, t, layerIndex);
        }

        // Driven
        rightGap(6);
        PlayerModelConfig.Driven d = drivenFor(c, anim);
        // Driven entries have no cap here; turning the switch off removes every entry for this
        // animation.
        rightSwitch("Driven by a value", d != null, v -> {
            if (v) {
                PlayerModelConfig.Driven fresh = new PlayerModelConfig.Driven();
                fresh.animation = anim;
                c.driven.add(fresh);
            } else c.driven.removeIf(x -> anim.equals(x.animation));
        });
        if (d != null) {
            PlayerModelConfig.Driver[] drivers = PlayerModelConfig.Driver.values();
            rightButton("Driver: " + d.driver.label, b -> {
                // Cycles to the next driver and wraps around: with three drivers, index 2 goes to
                // (2 + 1) % 3 = 0.
                d.driver = drivers[(d.driver.ordinal() + 1) % drivers.length];
                saveModel();
                m_232761_();
            });
            rightSwitch("Flip direction", d.flip, v -> d.flip = v);
            rightWrapped(d.driver == PlayerModelConfig.Driver.HEALTH
                    ? "Start of the animation is full health; each lost point moves one tick further in, up to 20."
                    : "The middle of the animation is looking straight ahead. Further in is right or down, earlier is left or up.",
                    GREY);
        }
        rightGap(6);
        // The label below covers three cases: this animation is global, the cap has been reached,
        // or there is still room.
        boolean global = c.globalAnimations.contains(anim);
        rightSwitch("Global (always playing)", global, v -> {
            if (v) {
                if (c.globalAnimations.size() < PlayerModelConfig.MAX_GLOBAL
                        && !c.globalAnimations.contains(anim)) {
                    c.globalAnimations.add(anim);
                }
            } else c.globalAnimations.remove(anim);
        });
        rightLabel(global ? "Loops all the time, over everything else."
                : (c.globalAnimations.size() >= PlayerModelConfig.MAX_GLOBAL
                        ? "Up to 4 global animations." : "On: loops all the time (blinking, breathing)."), GREY);
        rightGap(6);
        rightButton("Edit sounds...", b -> {
            saveModel();
            f_96541_.m_91152_(new SoundEditorScreen(this, m, anim));
        });
        // Counts the sound frames stored for this animation. A missing entry counts as zero and
        // hides the line; one frame reads "sound frame", more read "sound frames".
        int soundCount = c.animationSounds.getOrDefault(anim, List.of()).size();
        if (soundCount > 0) rightLabel(soundCount + " sound frame" + (soundCount == 1 ? "" : "s") + " on this animation.", GREY);
    }

    /**
     * Animation picked in the list. The click handlers clear selectedPartLayer's role here by
     * setting one selection and nulling the other, so the two don't both drive the editor.
     */
    private String selectedAnim;
    private int selectedPartLayer = -1; // index into c.toggles, for a custom layer

    /**
     * Index of the first toggle that loops the given animation, or -1 when none does.
     */
    private static int layerOf(PlayerModelConfig c, String animation) {
        for (int i = 0; i < c.toggles.size(); i++) {
            if (animation.equals(c.toggles.get(i).loopAnimation)) return i;
        }
        return -1;
    }

    /** How the Key row reads: slot 0 means unbound, 1..8 is "Layer key N". */
    private static String keyLabel(int slot) {
        return slot == 0 ? "none" : "Layer key " + slot;
    }

    /**
     * Shared by loop layers and part layers. Slider layers get a live slider and a start value,
     * both rounded to hundredths (0.456 becomes 0.46). On/off layers get a live switch and a
     * default, plus a whole-number priority when they loop an animation. Only on/off layers are
     * offered bone hiding.
     */
    private void layerControls(LoadedPlayerModel m, PlayerModelConfig.Toggle t, int index) {
        if (t.slider) {
            rightSlider("Slider", 0f, 1f, t.value, t.defaultValue,
                    v -> ToggleLayers.setSliderLocal(m, index, Math.round(v * 100) / 100f, false));
            rightSlider("Starts at", 0f, 1f, t.defaultValue, 0f,
                    v -> t.defaultValue = Math.round(v * 100) / 100f);
            rightLabel("The animation is shown at the slider position.", GREY);
            rightLabel("Its key flips the slider between 0 and 1.", GREY);
        } else {
            rightSwitch("Layer is on", t.on, v -> ToggleLayers.setLocal(m, index, v));
            rightSwitch("Starts " + (Boolean.TRUE.equals(t.defaultOn) ? "ON" : "OFF"),
                    Boolean.TRUE.equals(t.defaultOn), v -> t.defaultOn = v);
            if (!t.loopAnimation.isEmpty()) {
                rightSlider("Priority", 0f, 10f, t.priority, 0f, v -> t.priority = Math.round(v));
                rightLabel("Higher priority plays last and wins on shared parts.", GREY);
            }
        }
        rightButton("Key: " + keyLabel(t.keySlot), b -> {
            // Key slots cycle through 0..8 and wrap, so slot 8 goes to 0, which keyLabel shows as
            // none.
            t.keySlot = (t.keySlot + 1) % 9;
            saveModel();
            m_232761_();
        });
        if (t.keySlot > 0) rightLabel("Set it in Options > Controls.", GREY);
        if (t.slider) return;
        rightButton("Bones: " + t.bones.size() + " (edit)",
                b -> f_96541_.m_91152_(new BonePickScreen(this, m.bones, t.bones, this::saveModel)));
        if (!t.bones.isEmpty()) rightLabel("Hidden whenever the layer is off.", GREY);
    }

    /**
     * Editor for a toggle without a loop animation; buildAnimations has already checked that the
     * index is in range.
     */
    private void buildPartLayer(LoadedPlayerModel m, int index) {
        PlayerModelConfig c = m.config;
        PlayerModelConfig.Toggle t = c.toggles.get(index);
        viewTop = top + 26;
        // An empty field stores the name "Layer"; any other text is stored trimmed.
        rightEdit("Name", t.name, v -> t.name = v.isEmpty() ? "Layer" : v.trim());
        layerControls(m, t, index);
        rightGap(4);
        rightButton("On animation: " + animLabel(t.onAnimation),
                b -> pickAnimation("Plays when switched on", t.onAnimation, "(none)",
                        v -> t.onAnimation = v));
        rightButton("Off animation: " + animLabel(t.offAnimation),
                b -> pickAnimation("Plays when switched off", t.offAnimation, "(none)",
                        v -> t.offAnimation = v));
        rightLabel("Parts stay until the off animation ends.", GREY);
        rightGap(6);
        // Removing shifts the later toggles down by one, so the selection is cleared rather than
        // left pointing at a different layer.
        Button delete = rightButton("Delete layer", b -> {
            c.toggles.remove(index);
            selectedPartLayer = -1;
            saveModel();
            ToggleLayers.sendCurrent(); // tell the server the layer is gone
            m_232761_();
        });
        ((Theme.ThemedButton) delete).deleteSound = true;
    }

    /**
     * Unlike rightToggle, a switch rebuilds after each click, so controls that depend on its value
     * appear or disappear. It passes the negation of the value captured at build time; that stays
     * correct because the rebuild captures the new value.
     */
    private void rightSwitch(String label, boolean value, Consumer<Boolean> onChange) {
        rightButton(label + ": " + (value ? "ON" : "OFF"), b -> {
            onChange.accept(!value);
            saveModel();
            m_232761_();
        });
    }

    /**
     * First driven entry for the animation, or null when there is none.
     */
    private static PlayerModelConfig.Driven drivenFor(PlayerModelConfig c, String animation) {
        for (PlayerModelConfig.Driven d : c.driven) if (animation.equals(d.animation)) return d;
        return null;
    }

    private static PlayerModelConfig.RandomAnim randomFor(PlayerModelConfig c, String animation) {
        for (PlayerModelConfig.RandomAnim r : c.randomAnims) if (animation.equals(r.animation)) return r;
        return null;
    }

    /** Short markers for the list: assigned slots, ~ random, G global, D driven. */
    private static String tagsFor(LoadedPlayerModel m, String name) {
        // Builds the marker suffix. Slot labels collapse to the first one plus a count, so an
        // animation used by three slots shows " [X +2]", where X is the first slot's label; " ~",
        // " G" and " D" follow when they apply. An animation with no tags gives an empty string.
        List<String> slots = new ArrayList<>();
        for (AnimSlot slot : AnimSlot.values()) {
            if (name.equals(m.config.animations.get(slot.id))) slots.add(slot.label);
        }
        StringBuilder sb = new StringBuilder();
        if (!slots.isEmpty()) {
            sb.append(" [").append(slots.get(0))
                    .append(slots.size() > 1 ? " +" + (slots.size() - 1) : "").append("]");
        }
        if (randomFor(m.config, name) != null) sb.append(" ~");
        if (m.config.globalAnimations.contains(name)) sb.append(" G");
        if (drivenFor(m.config, name) != null) sb.append(" D");
        return sb.toString();
    }

    /** "Take 001" rather than "newAnimation.Take 001". */
    private static String shortName(String animationName) {
        // Keeps the text after the last dot. With no dot, or a dot as the last character, the name
        // comes back unchanged, so "idle." stays "idle.".
        int dot = animationName.lastIndexOf('.');
        return dot >= 0 && dot < animationName.length() - 1 ? animationName.substring(dot + 1) : animationName;
    }

    /**
     * Null and empty both read "none".
     */
    private static String animLabel(String name) {
        return name == null || name.isEmpty() ? "none" : shortName(name);
    }

    /**
     * Opens a picker over the current model's animation names with this screen as its parent; the
     * pick is applied through onPick and then saved.
     */
    private void pickAnimation(String title, String current, String noneLabel,
                               Consumer<String> onPick) {
        LoadedPlayerModel m = model();
        if (m == null) return;
        f_96541_.m_91152_(new ChoiceScreen(this, title, m.animationNames, current, noneLabel, v -> {
            onPick.accept(v);
            saveModel();
        }));
    }

    /**
     * An empty value removes the key; any other value replaces it.
     */
    private static void setOrRemove(Map<String, String> map, String key, String value) {
        if (value.isEmpty()) map.remove(key); else map.put(key, value);
    }

    // =====================================================================
    // Emotes
    // =====================================================================

    private int selectedEmote = -1;
    /**
     * Which Bone Management page shows: chatPage wins over handPage, and both false means the
     * Physics page.
     */
    private boolean handPage, chatPage;
    private UUID selectedPlayer; // the Safety tab's clicked player, by id
    /**
     * Length of the open and close slide, in milliseconds.
     */
    private static final long SLIDE_MS = 280;

    private void buildEmotes() {
        LoadedPlayerModel m = model();
        if (m == null) return;
        List<PlayerModelConfig.Emote> emotes = m.config.emotes;
        // Clamps a selection that is out of range after emotes were removed; with an empty list it
        // becomes -1.
        if (selectedEmote >= emotes.size()) selectedEmote = emotes.size() - 1;

        PickList list = newList("emotes", leftX, leftW, top, bottom - 30);
        for (int i = 0; i < emotes.size(); i++) {
            int index = i;
            PickList.Row row = list.add(emotes.get(i).name,
                    emotes.get(i).animation.isEmpty() ? GREY : WHITE, r -> {
                        selectedEmote = index;
                        m_232761_();
                    });
            if (i == selectedEmote) list.m_6987_(row);
        }
        button("New emote", leftX, bottom - 24, leftW / 2 - 2, b -> {
            // At most 32 emotes. The new one gets the lowest free "Emote N" name and becomes the
            // selection.
            if (emotes.size() >= 32) return;
            PlayerModelConfig.Emote fresh = new PlayerModelConfig.Emote();
            fresh.name = uniqueEmoteName(emotes);
            emotes.add(fresh);
            selectedEmote = emotes.size() - 1;
            saveModel();
            m_232761_();
        });
        Button delete = button("Delete", leftX + leftW / 2 + 2, bottom - 24, leftW / 2 - 2, b -> {
            // Stops any playing emote before removing. If the last row was deleted, the selection
            // moves back one: deleting index 2 of 3 gives min(2, 1) = 1, and deleting the only
            // emote gives -1.
            if (selectedEmote < 0 || selectedEmote >= emotes.size()) return;
            EmoteManager.stopLocal();
            emotes.remove(selectedEmote);
            selectedEmote = Math.min(selectedEmote, emotes.size() - 1);
            saveModel();
            m_232761_();
        });
        // Delete is inactive with no selection; the handler still checks the range itself.
        delete.f_93623_ = selectedEmote >= 0;
        ((Theme.ThemedButton) delete).deleteSound = true;

        if (selectedEmote < 0) {
            rightLabel("Emotes and poses play an animation on demand.", GREY);
            rightLabel("Add one with New emote. Press B in game to play.", GREY);
            return;
        }
        PlayerModelConfig.Emote e = emotes.get(selectedEmote);
        rightEdit("Name", e.name, v -> e.name = v.isEmpty() ? "Emote" : v.trim());
        // The main animation picker gets no none label, unlike the intro and outro pickers.
        rightButton("Animation: " + animLabel(e.animation), b ->
                pickAnimation("Emote animation", e.animation, null, v -> e.animation = v));
        rightButton("Intro: " + animLabel(e.start), b ->
                pickAnimation("Intro (plays first)", e.start, "(none)", v -> e.start = v));
        rightButton("Outro: " + animLabel(e.end), b ->
                pickAnimation("Outro (plays when it ends)", e.end, "(none)", v -> e.end = v));
        rightToggle("Hold until stopped", e.hold, v -> e.hold = v);
        rightToggle("Stop when I move", e.stopOnMove, v -> e.stopOnMove = v);
        rightGap(6);
        // Saves first, so the emote plays with the current edits.
        rightButton("Play", b -> {
            saveModel();
            EmoteManager.playLocal(e.name);
        });
        rightButton("Stop", b -> EmoteManager.stopLocal());
    }

    /**
     * Returns the lowest "Emote N" that is free: with "Emote 1" and "Emote 3" present it returns
     * "Emote 2". The loop ends because the list is finite.
     */
    private static String uniqueEmoteName(List<PlayerModelConfig.Emote> emotes) {
        for (int n = 1; ; n++) {
            String name = "Emote " + n;
            boolean taken = false;
            for (PlayerModelConfig.Emote e : emotes) taken |= e.name.equals(name);
            if (!taken) return name;
        }
    }

    // =====================================================================
    // Bone Management
    // =====================================================================

    private void buildBoneManagement() {
        LoadedPlayerModel m = model();
        if (m == null) return;
        PlayerModelConfig c = m.config;

        // Three page buttons share the column width with 4 px gaps: (190 - 8) / 3 = 60 px each.
        int third = (rightW - 8) / 3;
        Button physicsPage = button("Physics", rightX, top, third, b -> {
            handPage = false;
            chatPage = false;
            m_232761_();
        });
        Button handPageButton = button("1st person", rightX + third + 4, top, third, b -> {
            handPage = true;
            chatPage = false;
            m_232761_();
        });
        Button chatPageButton = button("Chat text", rightX + 2 * (third + 4), top, third, b -> {
            chatPage = true;
            m_232761_();
        });
        // The button of the page being shown is made inactive and marked selected.
        Button current = chatPage ? chatPageButton : (handPage ? handPageButton : physicsPage);
        current.f_93623_ = false;
        ((Theme.ThemedButton) current).selectedLook = true;
        viewTop = top + 28;

        // One bone list serves all three pages; what a click does depends on the page.
        PickList bones = newList("bones", leftX, leftW, top, bottom - 6);
        for (LoadedPlayerModel.BoneEntry bone : m.bones) {
            // A bone is marked when it is the chat text source, the first person hand bone, or has
            // physics, depending on the page.
            boolean marked = chatPage ? bone.name().equals(c.chatText.bone)
                    : handPage ? bone.name().equals(c.firstPersonHandBone)
                    : c.physics.containsKey(bone.name());
            // Indents two spaces per depth level, capped at 6 levels (12 spaces), so deep trees
            // still fit the list.
            String text = "  ".repeat(Math.min(bone.depth(), 6)) + (marked ? "● " : "") + bone.name();
            PickList.Row row = bones.add(text, marked ? ACCENT : WHITE, r -> {
                if (chatPage) {
                    // On the chat and hand pages, clicking the marked bone clears it back to empty
                    // and any other bone takes its place. On the physics page the click only
                    // selects the bone for editing.
                    c.chatText.bone = bone.name().equals(c.chatText.bone) ? "" : bone.name();
                    saveModel();
                } else if (handPage) {
                    c.firstPersonHandBone = bone.name().equals(c.firstPersonHandBone) ? "" : bone.name();
                    saveModel();
                } else selectedBone = bone.name();
                m_232761_();
            });
            if (!handPage && !chatPage && bone.name().equals(selectedBone)) bones.m_6987_(row);
        }

        if (chatPage) {
            buildChatText(m);
            return;
        }
        if (handPage) {
            buildFirstPerson(m);
            return;
        }
        buildPhysics(m);
    }

    private void buildChatText(LoadedPlayerModel m) {
        PlayerModelConfig.ChatText t = m.config.chatText;
        // While chat text is off, only the switch and a short explanation are shown.
        rightSwitch("Chat text", t.enabled, v -> t.enabled = v);
        if (!t.enabled) {
            rightLabel("Shows your chat messages as bouncing", GREY);
            rightLabel("letters over you, for everyone with", GREY);
            rightLabel("the mod.", GREY);
            return;
        }
        rightSwitch("Local only (not sent to chat)", t.localOnly, v -> t.localOnly = v);
        rightButton("Test it", b -> {
            saveModel();
            if (f_96541_.f_91074_ != null) ChatText.show(f_96541_.f_91074_.m_20148_(), m, "Hello! This is how my chat looks.");
        });

        rightGap(4);
        rightLabel("Comes from (click a bone):", GREY);
        rightLabel(t.bone.isEmpty() ? "above the head" : t.bone, t.bone.isEmpty() ? GREY : ACCENT);
        if (!t.bone.isEmpty()) {
            rightButton("Back to above the head", b -> {
                t.bone = "";
                saveModel();
                m_232761_();
            });
        }
        rightGap(4);
        rightButton("Appears: " + t.reveal.label, b -> {
            PlayerModelConfig.ChatText.Reveal[] all = PlayerModelConfig.ChatText.Reveal.values();
            t.reveal = all[(t.reveal.ordinal() + 1) % all.length];
            saveModel();
            m_232761_();
        });

        rightGap(4);
        rightHex("Text color (hex)", t.textColor, "#D5E7EB", v -> t.textColor = v);
        rightHex("Outline color (hex, blank = shadow)", t.outlineColor, "", v -> t.outlineColor = v);
        rightSwitch("Gradient", t.gradient, v -> t.gradient = v);
        if (t.gradient) {
            rightHex("Gradient color (hex)", t.gradientColor, "#FF8FD0", v -> t.gradientColor = v);
            rightSlider("Gradient speed", 0f, 5f, t.gradientSpeed, 1f, v ->
                    t.gradientSpeed = Math.round(v * 10) / 10f);
        }
        rightToggle("Bold", t.bold, v -> t.bold = v);
        rightToggle("Italic", t.italic, v -> t.italic = v);

        rightGap(4);
        rightSlider("Size", 0.3f, 3f, t.scale, 1f, v -> t.scale = Math.round(v * 100) / 100f);
        rightSlider("Height", -2f, 4f, t.heightOffset, 0f, v -> t.heightOffset = Math.round(v * 100) / 100f);
        rightSlider("Letters per second", 2f, 60f, t.lettersPerSecond, 20f,
                v -> t.lettersPerSecond = Math.round(v));
        rightSlider("Stays (seconds)", 0f, 15f, t.staySeconds, 2f, v -> t.staySeconds = Math.round(v * 10) / 10f);
        rightSlider("Bobbing", 0f, 3f, t.bob, 1f, v -> t.bob = Math.round(v * 10) / 10f);
        rightSlider("Line length", 10f, 80f, t.wrap, 35f, v -> t.wrap = Math.round(v));

        rightGap(4);
        rightLabel("Sound per letter (name or pick one):", GREY);
        // Free-text sound field; ChatSounds.idForLabel turns the typed text into a sound id.
        EditBox soundBox = new EditBox(f_96547_, rightX, 0, rightW, 18, Component.m_237113_("Sound"));
        soundBox.m_94199_(100);
        soundBox.m_94144_(ChatSounds.labelFor(t.sound));
        soundBox.m_257771_(Component.m_237113_("e.g. minecraft:block.note_block.bell"));
        soundBox.m_94151_(text -> {
            String id = ChatSounds.idForLabel(text.trim());
            // Text that does not parse as a resource id turns the box red and leaves the stored
            // sound as it was. An empty id is accepted and means no sound.
            boolean bad = !id.isEmpty() && ResourceLocation.m_135820_(id) == null;
            if (!bad) t.sound = id;
            soundBox.m_94202_(bad ? 0xFF5555 : 0xE0E0E0);
        });
        flow(soundBox, 18);
        rightGap(2);
        // Lists ChatSounds.PRESETS by label. A pick is stored as its id, saved, and previewed
        // unless the empty choice was made.
        rightButton("Pick a preset...", b -> {
            List<String> names = new ArrayList<>();
            for (ChatSounds.Preset p : ChatSounds.PRESETS) names.add(p.label());
            f_96541_.m_91152_(new ChoiceScreen(this, "Letter sounds", names,
                    ChatSounds.labelFor(t.sound), "(no sound)", v -> {
                        t.sound = ChatSounds.idForLabel(v);
                        saveModel();
                        if (!v.isEmpty()) ChatSounds.preview(t);
                    }));
        });
        // Volume, pitch, variation and "Every N letters" are hidden when no sound is set; "Every N
        // letters" rounds to whole letters.
        if (!t.sound.isEmpty()) {
            rightSlider("Sound volume", 0f, 1f, t.soundVolume, 0.6f, v ->
                    t.soundVolume = Math.round(v * 100) / 100f);
            rightSlider("Sound pitch", 0.5f, 2f, t.soundPitch, 1f, v ->
                    t.soundPitch = Math.round(v * 100) / 100f);
            rightSlider("Pitch variation", 0f, 0.5f, t.soundVariation, 0.1f, v ->
                    t.soundVariation = Math.round(v * 100) / 100f);
            rightSlider("Every N letters", 1f, 8f, t.soundEvery, 2f, v -> t.soundEvery = Math.round(v));
        }

        rightGap(6);
        rightLabel("Preset voices: Deltarune by Toby Fox.", GREY);
        rightGap(6);
        rightLabel("Markup: **bold** *italic* __underline__", GREY);
        rightLabel("~~strike~~ !shaky!", GREY);
        rightLabel("Local only: your messages stay with you.", GREY);
        rightLabel("Bind Toggle Local Chat Text in Controls.", GREY);
        rightLabel("Based on fishText by Moss_Otter (MIT).", GREY);
    }

    /** Hex color field; text that isn't a valid color turns red and is not applied. */
    private void rightHex(String hint, String value, String blank, Consumer<String> onChange) {
        rightLabel(hint, GREY);
        EditBox box = new EditBox(f_96547_, rightX, 0, rightW, 18, Component.m_237113_(hint));
        // Seven characters fit a "#" plus six hex digits.
        box.m_94199_(7);
        box.m_94144_(value);
        box.m_94151_(s -> {
            // hexOr gives a cleaned colour or null. Blank input is accepted only when the field's
            // blank default is empty, as for the outline colour; for the text colour a blank box
            // turns red and keeps the old value.
            String clean = LoadedPlayerModel.hexOr(s, null);
            if (clean != null) {
                box.m_94202_(0xE0E0E0);
                onChange.accept(clean);
            } else if (s.isBlank() && blank.isEmpty()) {
                box.m_94202_(0xE0E0E0);
                onChange.accept("");
            } else {
                box.m_94202_(0xFF5555);
            }
        });
        flow(box, 18);
        rightGap(6);
    }

    /**
     * Hand offsets snap to hundredths within -1..1; the hand bone itself is picked in the left
     * list.
     */
    private void buildFirstPerson(LoadedPlayerModel m) {
        PlayerModelConfig c = m.config;
        String hand = c.firstPersonHandBone;
        rightLabel("Hand group (click a bone):", GREY);
        rightLabel(hand.isEmpty() ? "none - vanilla arm" : hand, hand.isEmpty() ? GREY : ACCENT);

        rightGap(4);
        rightSlider("Hand X", -1f, 1f, c.handOffsetX, 0f, v -> c.handOffsetX = Math.round(v * 100) / 100f);
        rightSlider("Hand Y", -1f, 1f, c.handOffsetY, 0f, v -> c.handOffsetY = Math.round(v * 100) / 100f);
        rightSlider("Hand Z", -1f, 1f, c.handOffsetZ, 0f, v -> c.handOffsetZ = Math.round(v * 100) / 100f);

        rightGap(8);
        // Eye height snaps to hundredths within 0.5..3.0. The reset button restores
        // VANILLA_EYE_HEIGHT and rebuilds so the slider shows it.
        rightSlider("Eye height", 0.5f, 3.0f, c.firstPersonEyeHeight, PlayerModelConfig.VANILLA_EYE_HEIGHT, v -> {
            c.firstPersonEyeHeight = Math.round(v * 100) / 100f;
            if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6210_(); // apply right away
        });
        rightButton("Reset eye height", b -> {
            c.firstPersonEyeHeight = PlayerModelConfig.VANILLA_EYE_HEIGHT;
            if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6210_();
            saveModel();
            m_232761_();
        });
    }

    private static String modeName(PlayerModelConfig.PhysicsBone.Mode mode) {
        return switch (mode) {
            case SPRING -> "Spring";
            case HANG -> "Hang";
            case FLOP -> "Flop (ears)";
            case TRAIL -> "Trail behind";
        };
    }

    private static String modeHint(PlayerModelConfig.PhysicsBone.Mode mode) {
        return switch (mode) {
            case SPRING -> "Bounces with movement";
            case HANG -> "Points down, swings (hair, cape)";
            case FLOP -> "Points up, flops back (ears)";
            case TRAIL -> "Points back, streams (tails)";
        };
    }

    private void buildPhysics(LoadedPlayerModel m) {
        PlayerModelConfig c = m.config;
        // Also catches a selection that was valid for a different model.
        if (selectedBone == null || !m.hasBone(selectedBone)) {
            rightLabel("Select a bone on the left.", GREY);
        } else {
            rightLabel(selectedBone, WHITE);
            PlayerModelConfig.PhysicsBone p = c.physics.get(selectedBone);

            rightButton(p == null ? "Physics: OFF" : "Physics: ON", b -> {
                // remove returns null when the bone had no physics, so a single call both turns
                // physics off and detects that it was off; in that case a new entry with the
                // preset applied is added.
                if (c.physics.remove(selectedBone) == null) {
                    PlayerModelConfig.PhysicsBone fresh = new PlayerModelConfig.PhysicsBone();
                    fresh.applyPreset();
                    c.physics.put(selectedBone, fresh);
                }
                saveModel();
                m_232761_();
            });

            if (p != null) {
                // Cycling the type applies that type's preset again, which replaces any tuned
                // values on this bone.
                rightButton("Type: " + modeName(p.mode), b -> {
                    PlayerModelConfig.PhysicsBone.Mode[] modes = PlayerModelConfig.PhysicsBone.Mode.values();
                    p.mode = modes[(p.mode.ordinal() + 1) % modes.length];
                    p.applyPreset();
                    saveModel();
                    m_232761_();
                });
                rightLabel(modeHint(p.mode), GREY);

                rightGap(2);
                // A throwaway entry with the same mode supplies the preset values used as the
                // reset targets, so ↺ returns stiffness, damping and gravity to this mode's
                // preset.
                PlayerModelConfig.PhysicsBone d = new PlayerModelConfig.PhysicsBone();
                d.mode = p.mode;
                d.applyPreset();
                rightSlider("Strength", 0f, 3f, p.strength, 1f, v -> p.strength = v);
                rightSlider("Stiffness", 5f, 120f, p.stiffness, d.stiffness, v -> p.stiffness = v);
                rightSlider("Damping", 0.5f, 20f, p.damping, d.damping, v -> p.damping = v);
                rightSlider("Gravity", 0f, 2f, p.gravity, d.gravity, v -> p.gravity = v);
                rightSlider("Max swing (deg)", 5f, 120f, p.limit, 60f, v -> p.limit = v);
                rightSwitch("React to animation", p.reactToAnimation, v -> p.reactToAnimation = v);
                rightLabel("Also swings when an animation moves it or what it hangs from.", GREY);

                rightGap(6);
                // Toggled in place, then rebuilt so its two sliders appear or disappear.
                rightButton("Squash & stretch: " + (p.squashStretch ? "ON" : "OFF"), b -> {
                    p.squashStretch = !p.squashStretch;
                    saveModel();
                    m_232761_();
                });
                if (p.squashStretch) {
                    rightSlider("Squash amount", 0.02f, 0.5f, p.squashAmount, 0.15f, v -> p.squashAmount = v);
                    rightSlider("Squash strength", 0f, 3f, p.squashStrength, 1f, v -> p.squashStrength = v);
                }
            }
        }

        rightGap(10);
        rightLabel("If bones swing the wrong way:", GREY);
        // These flips apply to the whole model, so they show whether or not a bone is selected.
        rightButton("Flip forward/back: " + (c.flipPhysicsForward ? "ON" : "OFF"), b -> {
            c.flipPhysicsForward = !c.flipPhysicsForward;
            saveModel();
            m_232761_();
        });
        rightButton("Flip left/right: " + (c.flipPhysicsSide ? "ON" : "OFF"), b -> {
            c.flipPhysicsSide = !c.flipPhysicsSide;
            saveModel();
            m_232761_();
        });
    }

    private void buildSafety() {
        // Collects every tab-list player except the local one; without a connection or a local
        // player the list stays empty.
        ClientPacketListener connection = f_96541_.m_91403_();
        List<PlayerInfo> others = new ArrayList<>();
        if (connection != null && f_96541_.f_91074_ != null) {
            for (PlayerInfo info : connection.m_105142_()) {
                if (!info.m_105312_().getId().equals(f_96541_.f_91074_.m_20148_())) others.add(info);
            }
        }
        // Sorted by name with case ignored, so the order holds steady across rebuilds.
        others.sort((first, second) ->
                first.m_105312_().getName().compareToIgnoreCase(second.m_105312_().getName()));

        SafetyProfile profile = SafetyManager.profile();
        rightLabel("Safety profile", WHITE);
        // Cycles to the next safety profile and rebuilds, so the tags and the status refresh.
        rightButton("Profile: " + profile.label, b -> {
            SafetyManager.setProfile(SafetyManager.profile().next());
            m_232761_();
        });
        rightWrapped(profile.description, GREY);
        rightWrapped("Models you hide yourself stay hidden, whatever your profile is.", ACCENT);

        rightGap(8);
        PickList list = newList("players", leftX, leftW, top, bottom - 6);
        for (PlayerInfo info : others) {
            UUID id = info.m_105312_().getId();
            LoadedPlayerModel theirs = ClientSync.remoteModel(id);
            String tags = "";
            // The colour shows each player's state: GREY without a received model, ACCENT with
            // one, and RED when that model has any content warning.
            int color = theirs != null ? ACCENT : GREY;
            if (theirs != null && theirs.config.contentWarnings != 0) color = RED;   // they warn about themselves
            if (theirs != null && SafetyManager.isHidden(id, theirs)) tags += " (hidden)";
            // Each warning icon takes 16 px from the name, so the name is cut to leftW - 14 - 16
            // px per icon.
            List<ResourceLocation> warnIcons = theirs == null ? List.of()
                    : ContentWarning.icons(theirs.config.contentWarnings);
            PickList.Row row = list.add(f_96547_.m_92834_(
                    info.m_105312_().getName() + tags, leftW - 14 - 16 * warnIcons.size()), color,
                    r -> {
                selectedPlayer = id; // by id: the list can reorder between ticks
                m_232761_();
            }, warnIcons);
            if (id.equals(selectedPlayer)) list.m_6987_(row);
        }

        if (others.isEmpty()) {
            rightLabel("No other players here.", GREY);
            return;
        }
        // Looks for the selected player among those still present; if they have left, the hint is
        // shown instead.
        PlayerInfo chosen = null;
        for (PlayerInfo info : others) if (info.m_105312_().getId().equals(selectedPlayer)) chosen = info;
        if (chosen == null) {
            rightLabel("Select a player to see their model", GREY);
            rightLabel("and choose whether to show it.", GREY);
            return;
        }

        UUID id = chosen.m_105312_().getId();
        rightLabel(chosen.m_105312_().getName(), WHITE);
        LoadedPlayerModel theirs = ClientSync.remoteModel(id);
        // With no received model, the column only says whether the player uses the loader at all.
        if (theirs == null) {
            rightLabel(ClientSync.isUser(id) ? "Uses SolvovioLoader, no custom model." : "Not using SolvovioLoader.", GREY);
            return;
        }

        rightGap(2);
        rightLabel("Cubes: " + theirs.cubeCount, WHITE);
        rightLabel("Bones: " + theirs.bones.size(), WHITE);
        rightLabel("Animations: " + theirs.animations.size(), WHITE);
        rightLabel("File size: " + formatSize(theirs.bundleBytes), WHITE);

        rightGap(4);
        int warnings = theirs.config.contentWarnings;
        if (warnings == 0) {
            rightLabel("No content warning.", GREY);
        } else {
            rightLabel("Content warning from the owner:", RED);
            for (ContentWarning w : ContentWarning.values()) {
                if ((warnings & w.bit) != 0) rightIconLabel(w.icon, w.label, RED);
            }
        }

        boolean hidden = SafetyManager.isHidden(id, theirs);
        rightLabel("Status: " + (hidden ? "hidden" : "visible"), hidden ? RED : ACCENT);
        rightGap(2);
        if (hidden) {
            // Showing a self-warned model asks first when a warning is still needed.
            rightButton("Show this model", b -> {
                // When a warning is still needed, the model is shown only from the warning
                // screen's confirm callback; otherwise it is shown at once and the screen
                // rebuilds.
                if (SafetyManager.needsWarning(id, theirs)) {
                    f_96541_.m_91152_(WarningScreens.contentWarning(this,
                            warnings, () -> SafetyManager.show(id, warnings)));
                } else {
                    SafetyManager.show(id, warnings);
                    m_232761_();
                }
            });
        } else {
            rightButton("Hide this model", b -> {
                SafetyManager.hide(id);
                m_232761_();
            });
        }
    }

    /**
     * Below 1 MiB the size is shown in whole kilobytes, otherwise in megabytes with one decimal:
     * 512000 bytes gives 500 KB and 1536000 gives 1.5 MB. Zero or negative sizes read unknown.
     */
    private static String formatSize(int bytes) {
        if (bytes <= 0) return "unknown";
        if (bytes < 1024 * 1024) return String.format(Locale.ROOT, "%.0f KB", bytes / 1024.0);
        return String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    // =====================================================================
    // Layout
    // =====================================================================

    /** Adds a widget to the scrolling right column and moves the next line below it. */
    private <W extends AbstractWidget> W flow(W widget, int height) {
        // Registers the widget for input and records it at the current rightY; renderScrolled
        // moves it to its real y every frame, which is why these widgets are created at y 0. Each
        // widget moves the column down by its height plus 4 px.
        m_7787_(widget);
        scrolled.add(new Item(widget, null, 0, rightY, height, null));
        rightY += height + 4;
        return widget;
    }

    private void rightLabel(String text, int color) {
        // Text rows are 10 px tall and take 13 px of column space.
        scrolled.add(new Item(null, text, color, rightY, 10, null));
        rightY += 13;
    }

    /** An icon then its text, for the content-warning rows: [icon] Gore / heavy blood. */
    private void rightIconLabel(ResourceLocation icon, String text, int color) {
        // Icon rows are 16 px tall and take 18 px.
        scrolled.add(new Item(null, text, color, rightY, 16, icon));
        rightY += 18;
    }

    /** An icon followed by an ON/OFF button for the label. */
    private void rightIconToggle(ResourceLocation icon, String label, boolean value,
                                 Consumer<Boolean> onChange) {
        // The one-element array lets the click handler flip its own state without a rebuild. The
        // icon is recorded as its own item at the same rightY before flow moves on, so it sits
        // left of the button, which starts 20 px in.
        boolean[] state = {value};
        scrolled.add(new Item(null, null, 0, rightY, 20, icon));
        Theme.ThemedButton b = new Theme.ThemedButton(rightX + 20, 0, rightW - 20, 20,
                toggleText(label, value), btn -> {
            state[0] = !state[0];
            btn.m_93666_(toggleText(label, state[0]));
            onChange.accept(state[0]);
            saveModel();
        });
        flow(b, 20);
    }

    /** Text wrapped to the column width, one label per line. */
    private void rightWrapped(String text, int color) {
        // Splits the text at the column width and adds each piece as a label, so a long text takes
        // 13 px per line.
        for (FormattedText line : f_96547_.m_92865_().m_92432_(text, rightW, Style.f_131099_)) {
            rightLabel(line.getString(), color);
        }
    }

    private void rightGap(int pixels) {
        rightY += pixels;
    }

    /**
     * Full-width 20 px button placed in the scrolling column.
     */
    private Button rightButton(String label, Button.OnPress onPress) {
        return flow(new Theme.ThemedButton(rightX, 0, rightW, 20, Component.m_237113_(label), onPress), 20);
    }

    private void rightSlider(String label, float min, float max, float value, float defaultValue,
                             Consumer<Float> onChange) {
        // The slider is 24 px narrower than the column, leaving room for a 20 px reset button
        // after a 4 px gap. onFinish is saveModel, so a drag saves once on release rather than on
        // every change.
        Slider slider = new Slider(rightX, 0, rightW - 24, label, min, max, value, onChange, this::saveModel);
        Theme.ThemedButton reset = new Theme.ThemedButton(rightX + rightW - 20, 0, 20, 20,
                Component.m_237113_("↺"), b -> {
                    slider.reset(defaultValue);
                    saveModel();
                });
        // The reset button is recorded at the same rightY before flow moves on, so it shares the
        // slider's row.
        m_7787_(reset);
        scrolled.add(new Item(reset, null, 0, rightY, 20, null));
        flow(slider, 20);
    }

    /** ON/OFF gets written into the button so you know what it does before you look at its colour. */
    private void rightToggle(String label, boolean value, Consumer<Boolean> onChange) {
        // Changes the value in place: the label is rewritten and the config is updated and saved
        // without a rebuild, so nothing else in the column moves.
        boolean[] state = {value};
        Button b = rightButton("", btn -> {
            state[0] = !state[0];
            btn.m_93666_(toggleText(label, state[0]));
            onChange.accept(state[0]);
            saveModel();
        });
        // rightButton needs a label before the handler exists, so the button is made with empty
        // text and its real text is set here.
        b.m_93666_(toggleText(label, value));
    }

    private static Component toggleText(String label, boolean on) {
        return Component.m_237113_(label + ": " + (on ? "ON" : "OFF"));
    }

    /**
     * Labelled text field limited to 64 characters. Every keystroke goes straight to onChange, and
     * the edit is written later by the next saveModel call.
     */
    private void rightEdit(String hint, String value, Consumer<String> onChange) {
        rightLabel(hint, GREY);
        EditBox box = new EditBox(f_96547_, rightX, 0, rightW, 18, Component.m_237113_(hint));
        box.m_94199_(64);
        box.m_94144_(value);
        box.m_94151_(onChange);
        flow(box, 18);
        rightGap(6);
    }

    // =====================================================================
    // Rendering
    // =====================================================================

    private record Item(AbstractWidget widget, String text, int color, int baseY, int h, ResourceLocation icon) { }

    /**
     * Fixed-position text drawn after the widgets; the list is cleared on each build.
     */
    private record Label(String text, int x, int y, int color) { }

    private final List<Label> labels = new ArrayList<>();

    /**
     * Everything in the right column for the current build, in build order; each baseY is measured
     * from viewTop before scrolling.
     */
    private final List<Item> scrolled = new ArrayList<>();
    /**
     * Top of the scrolling area. Builders push it down to leave space for the header lines that
     * drawStatus draws.
     */
    private int viewTop;
    /**
     * Pixel offset of the right column; renderScrolled clamps it to 0..maxScroll every frame.
     */
    private double scroll;
    private static final int ACCENT_NOTE = ACCENT;

    /**
     * The column ends 2 px above the list bottoms.
     */
    private int viewBottom() {
        return bottom - 2;
    }

    private void renderContents(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // List positions are restored and recorded before anything is drawn.
        trackListScroll();
        LoadedPlayerModel m = model();
        if (m != null) {
            // The preview is clipped to the gap between the columns. The clip edges add
            // slideOffset so they stay with the panel while it slides.
            g.m_280588_(previewLeft(), previewTop() + slideOffset, previewRight(), previewBottom() + slideOffset);
            ModelPreview.render(g, previewBaseX(), previewBaseY(), m);
            g.m_280618_();
        }

        // Side panels
        Theme.panel(g, leftX - 4, top - 4, leftW + 8, f_96544_ - 32 - (top - 4));
        // Both panels run from 4 px above the content down to 32 px above the screen bottom.
        Theme.panel(g, rightX - 4, top - 4, rightW + 8, f_96544_ - 32 - (top - 4));

        drawTitle(g);
        // The fixed widgets draw here. The right column is drawn afterwards by renderScrolled, on
        // top of the panel background.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        for (Label l : labels) g.m_280056_(f_96547_, l.text, l.x, l.y, l.color, false);
        drawStatus(g);

        // The column that scrolls: whatever controls the current tab made,
        // moved to where it belongs and cut off at the bottom.
        renderScrolled(g, mouseX, mouseY, partialTick);
    }

    /** Draw everything that lives in the right column, once it has scrolled to where it belongs. */
    private void renderScrolled(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (scrolled.isEmpty()) return;
        int vTop = viewTop, vBottom = viewBottom();
        int content = 0;
        // The content height is the lowest item bottom. With a 150 px view and 300 px of content,
        // maxScroll is 150.
        for (Item item : scrolled) content = Math.max(content, item.baseY + item.h);
        int maxScroll = Math.max(0, content - (vBottom - vTop));
        // Clamped here because scrollPanel only bounds the top; this also pulls scroll back when a
        // rebuild makes the column shorter.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // Clips to the column plus the scrollbar strip, shifted by slideOffset like the preview
        // clip.
        g.m_280588_(rightX - 2, vTop + slideOffset, rightX + rightW + 3, vBottom + slideOffset);
        for (Item item : scrolled) {
            // Screen y is the column top plus the item's offset minus the scroll: an item at baseY
            // 40 with scroll 30 lands 10 px below viewTop.
            int y = vTop + item.baseY - (int) scroll;
            // touches means any overlap with the view, fullyInside means complete containment.
            // With a view of 100..200, a 20 px item at y 190 touches but is not inside, so it is
            // drawn yet ignores clicks; at y 210 it is hidden as well.
            boolean touches = y + item.h > vTop && y < vBottom;
            boolean fullyInside = y >= vTop && y + item.h <= vBottom;
            if (item.widget != null) {
                item.widget.m_253211_(y);
                // A widget only partly inside the view is drawn but can't be clicked.
                item.widget.f_93624_ = touches;
                item.widget.f_93623_ = fullyInside;
                if (touches) item.widget.m_88315_(g, mouseX, mouseY, partialTick);
            } else if (touches) {
                // Icons sit at the column's left edge and push the text 20 px right. Text is moved
                // down 4 px next to an icon and 1 px otherwise.
                if (item.icon != null) {
                    // 16x16 icon, centred on the row
                    g.m_280411_(item.icon, rightX, y + (item.h - 16) / 2, 16, 16, 0.0F, 0.0F, 16, 16, 16, 16);
                }
                if (item.text != null) {
                    g.m_280056_(f_96547_, item.text, rightX + (item.icon != null ? 20 : 0),
                            y + (item.icon != null ? 4 : 1), item.color, false);
                }
            }
        }
        g.m_280618_();

        if (maxScroll > 0) {
            int trackH = vBottom - vTop;
            // The thumb's height is the view's share of the content, at least 12 px, and its
            // position follows the scroll. A 150 px track over 300 px of content gives a 75 px
            // thumb, and scroll 75 of 150 puts it 37 px down.
            int barH = Math.max(12, trackH * trackH / content);
            int barY = vTop + (int) ((trackH - barH) * (scroll / maxScroll));
            g.m_280509_(rightX + rightW + 1, vTop, rightX + rightW + 3, vBottom, 0x55883513);
            g.m_280509_(rightX + rightW + 1, barY, rightX + rightW + 3, barY + barH, 0xFFD98B57);
        }
    }

    /**
     * Handles the wheel only over the right column between viewTop and viewBottom; elsewhere it
     * returns false so the lists can scroll. Each notch moves 18 px, with the lower bound applied
     * here and the upper one at the next render.
     */
    private boolean scrollPanel(double mouseX, double mouseY, double delta) {
        if (scrolled.isEmpty() || mouseX < rightX - 4 || mouseX > rightX + rightW + 4
                || mouseY < viewTop || mouseY > viewBottom()) return false;
        scroll = Math.max(0, scroll - delta * 18);
        return true;
    }

    // ---- open / close slide ----

    private long openedAt = Util.m_137550_();
    /**
     * Set by the close method. From then on input is swallowed, and the render method finishes the
     * slide and closes the screen.
     */
    private boolean closing;
    private long closeStartedAt;
    private boolean openSoundPlayed;

    /** How far the panel has slid up, where 1 is fully on screen and 0 is off the bottom. */
    private float slideProgress() {
        // Opening uses an ease-out cubic: half way through (140 ms), progress is 1 - 0.5³ = 0.875.
        // Closing uses the matching ease-in, so after 140 ms it is still at 0.875 and falls faster
        // toward the end.
        long now = Util.m_137550_();
        if (closing) {
            float t = Math.min(1, (now - closeStartedAt) / (float) SLIDE_MS);
            return 1 - t * t * t;
        }
        float t = Math.min(1, (now - openedAt) / (float) SLIDE_MS);
        float inv = 1 - t;
        return 1 - inv * inv * inv;
    }

    /**
     * Starts the slide-out instead of closing at once. Further calls during the slide are ignored,
     * so the close sound plays only once.
     */
    @Override
    public void m_7379_() {
        if (closing) return;
        closing = true;
        closeStartedAt = Util.m_137550_();
        MenuSounds.play(MenuSounds.CLOSE);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The screen really closes here, on the first frame after the slide has run for SLIDE_MS.
        if (closing && Util.m_137550_() - closeStartedAt >= SLIDE_MS) {
            f_96541_.m_91152_(null); // slide finished, the menu really closes now
            return;
        }
        // Turns progress into a downward offset in pixels: at progress 0.875 on a 240 px tall
        // screen the panel sits 30 px down.
        slideOffset = Math.round((1 - slideProgress()) * f_96544_);
        // Everything slides together.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0F, slideOffset, 0.0F);
        // The pose moves down by slideOffset, so the mouse y is moved up by the same amount to
        // keep hovering matched to what is drawn.
        renderContents(g, mouseX, mouseY - slideOffset, partialTick);
        g.m_280168_().m_85849_();
    }

    /**
     * Slide offset in pixels, written every frame; the input handlers treat any value above 0 as
     * still sliding.
     */
    private int slideOffset;

    // ---- The panel's own toys ----
    private long bounceAt = -100_000;
    /**
     * Set when a left click lands in the preview and no widget took it; any mouse release clears
     * it.
     */
    private boolean draggingPreview;

    // ---- Preview area ----

    private int previewLeft() { return leftX + leftW + 4; }

    private int previewRight() { return rightX - 4; }

    private int previewTop() { return top - 4; }

    private int previewBottom() { return f_96544_ - 32; }

    /**
     * The model is centred between the columns and stands 62 px above the screen bottom.
     */
    private int previewBaseX() { return (previewLeft() + previewRight()) / 2; }

    private int previewBaseY() { return f_96544_ - 62; }

    /**
     * Area for dragging and zooming: the gap between the columns inset 4 px on each side, from the
     * content top to 34 px above the screen bottom.
     */
    private boolean inPreview(double mouseX, double mouseY) {
        return mouseX >= previewLeft() + 4 && mouseX <= previewRight() - 4 && mouseY >= top && mouseY <= f_96544_ - 34;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While the preview is being dragged, the horizontal movement goes to the preview and
        // nothing else receives the drag.
        if (draggingPreview) {
            ModelPreview.drag(dragX);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        draggingPreview = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (closing || slideOffset > 0) return true; // nothing clicks while off screen
        // The logo bounces when clicked; checked before the buttons.
        float[] logo = logoCenter();
        // The logo's hit box is 20 x 20 px around logoCenter; a left click there restarts the
        // bounce and consumes the click.
        if (button == 0 && Math.abs(mouseX - logo[0]) <= 10 && Math.abs(mouseY - logo[1]) <= 10) {
            bounceAt = Util.m_137550_(); // the animation knows the rest
            MenuSounds.pandaPoke();
            return true;
        }
        // Widgets get the click before the preview, so buttons inside the preview area, such as
        // Reset zoom, still work.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // Only a left click in the preview that no widget took starts a drag.
        if (button == 0 && inPreview(mouseX, mouseY)) {
            draggingPreview = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (closing || slideOffset > 0) return true;
        // Zoom applies when the pointer is over the model, everywhere else it scrolls.
        if (inPreview(mouseX, mouseY)) {
            // The zoom gets the pointer position together with the preview's base point and
            // bounds.
            ModelPreview.zoom(delta, mouseX, mouseY,
                    previewBaseX(), previewBaseY(), previewLeft(), previewTop(), previewRight(), previewBottom());
            return true;
        }
        // Over the lists and the right column it scrolls them
        return scrollPanel(mouseX, mouseY, delta) || super.m_6050_(mouseX, mouseY, delta);
    }

    /** Where the logo's bounce is measured from, which depends on the title's width. */
    private float[] logoCenter() {
        // Repeats drawTitle's arithmetic: the title is centred and shifted 10 px right, and the
        // logo centre is 12 px left of it at y 12. Both places must change together, or clicks
        // will miss the drawn logo.
        int textX = f_96543_ / 2 - f_96547_.m_92895_("SolvovioLoader") / 2 + 10;
        return new float[]{textX - 20 + 8, 12};
    }
    private static final ResourceLocation COG =
            new ResourceLocation("ailurusloader", "textures/gui/uicog.png");
    private static final ResourceLocation BADGE =
            new ResourceLocation("ailurusloader", "textures/font/badge.png");

    private void drawTitle(GuiGraphics g) {
        String title = "SolvovioLoader";
        int tw = f_96547_.m_92895_(title);
        int tx = f_96543_ / 2 - tw / 2 + 10; // nudged right so the badge clears the left

        g.m_280056_(f_96547_, title, tx, 8, WHITE, true);

        // The spinning cog sits behind the badge, left of the title.
        float cx = tx - 20 + 8, cy = 12;
        // The cog makes one full turn every 24 seconds of wall-clock time.
        float spin = (Util.m_137550_() % 24000L) / 24000f * 360f;

        // Bounce after a click: a damped wave on scale and height.
        float since = (Util.m_137550_() - bounceAt) / 1000f;
        float scale = 1f, hop = 0f;
        // For 1.5 s after a click the logo bounces. The scale swings around 1 with amplitude 0.4,
        // damped by exp(-4.5 t), so it starts at 1.4, while hop lifts it by up to 7 px. bounceAt
        // starts 100 s in the past, so nothing bounces when the screen opens.
        if (since >= 0 && since < 1.5f) {
            float decay = (float) Math.exp(-4.5f * since);
            scale = 1f + 0.4f * decay * (float) Math.cos(17f * since);
            hop = -7f * decay * Math.abs((float) Math.sin(11f * since));
        }

        // Translates and then scales around the logo centre, so the cog and the badge, both drawn
        // centred on 0,0, bounce together.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy + hop, 0);
        g.m_280168_().m_85841_(scale, scale, 1);

        g.m_280168_().m_85836_();
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(spin));
        // The cog is drawn at 85% opacity, and the colour is reset afterwards so later draws are
        // not faded.
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 0.85f);
        g.m_280411_(COG, -10, -10, 20, 20, 0.0F, 0.0F, 16, 16, 16, 16);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        g.m_280168_().m_85849_();

        // The badge is drawn after the cog's rotation has been popped, so it stays upright on top
        // of the cog.
        g.m_280411_(BADGE, -8, -8, 16, 16, 0.0F, 0.0F, 16, 16, 16, 16);
        g.m_280168_().m_85849_();
    }

    /**
     * Draws the header lines above the right column. Their space matches the viewTop offsets the
     * builders set: 48 px on Models and 26 px for an animation or a part layer.
     */
    private void drawStatus(GuiGraphics g) {
        LoadedPlayerModel m = model();
        String error = ModelLibrary.get().lastError();
        int y = top;

        // On the Models tab a load error comes first, then the active model's name, counts and
        // sharing status, and otherwise the hint about where model folders go.
        if (tab == Tab.MODELS) {
            if (!error.isEmpty()) {
                g.m_280056_(f_96547_, "Could not load:", rightX, y, RED, false);
                g.m_280056_(f_96547_, f_96547_.m_92834_(error, rightW), rightX, y + 11, RED, false);
            } else if (m != null) {
                g.m_280056_(f_96547_, m.id, rightX, y, ACCENT, false);               // name
                g.m_280056_(f_96547_, m.bones.size() + " bones, " + m.animations.size() + " animations",
                        rightX, y + 11, GREY, false);                              // quick facts
                // Sharing status, one line.
                String share = ClientSync.status();
                if (!share.isEmpty()) g.m_280056_(f_96547_, f_96547_.m_92834_(share, rightW), rightX, y + 22, GREY, false);
            } else {
                g.m_280056_(f_96547_, "Put model folders in:", rightX, y, GREY, false);
                g.m_280056_(f_96547_, "<game>/ailurusloader/models", rightX, y + 11, GREY, false);
            }
            return;
        }

        // Every tab except Safety needs a model; Safety lists players instead.
        if (m == null && tab != Tab.SAFETY) {
            g.m_280137_(f_96547_, "Pick a model on the Models tab first.", f_96543_ / 2, top + 20, GREY);
            return;
        }

        // Which thing the panel is editing, at the top of the column.
        if (tab == Tab.ANIMATIONS) {
            // Uses the same checks as buildAnimations' choice between the part layer editor and
            // the animation editor, so the header matches the column.
            if (selectedAnim == null && selectedPartLayer >= 0
                    && m.config.toggles.size() > selectedPartLayer) {
                g.m_280056_(f_96547_, "Part layer", rightX, y, WHITE, false);
                g.m_280056_(f_96547_, "Hides parts of the model", rightX, y + 12, GREY, false);
            }
            if (selectedAnim != null) {
                g.m_280056_(f_96547_, f_96547_.m_92834_(shortName(selectedAnim), rightW), rightX, y, WHITE, false);
                g.m_280056_(f_96547_, "Previewing - set its use below", rightX, y + 12, GREY, false);
            }
        }
    }

    /** The panel's slider control, drawn in its own colors instead of inheriting blue. */
    static final class Slider extends AbstractSliderButton {
        private final String label;
        private final float min, max;
        private final Consumer<Float> onChange;
        private final Runnable onFinish;
        /**
         * Time of the last slider sound, used for the 160 ms limit.
         */
        private long lastTick;

        Slider(int x, int y, int w, String label, float min, float max, float value,
               Consumer<Float> onChange, Runnable onFinish) {
            // The start value is clamped into min..max and turned into a 0..1 position: min 0.25,
            // max 3.0 and value 1.0 give 0.75 / 2.75 ≈ 0.27.
            super(x, y, w, 20, Component.m_237119_(), (Math.max(min, Math.min(max, value)) - min) / (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            this.onFinish = onFinish;
            m_5695_();
        }

        /**
         * Moves the slider to a value without a drag, updates its text and applies the value
         * through onChange as a drag would.
         */
        void reset(float to) {
            f_93577_ = Math.max(0.0, Math.min(1.0, (to - min) / (max - min)));
            m_5695_();
            m_5697_();
        }

        /**
         * Maps the 0..1 position back into the range: 0.5 on 0.2..60 gives 30.1.
         */
        private float current() {
            return min + (max - min) * (float) f_93577_;
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Theme.box(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), f_93623_ ? 0xFF3A1A0C : Theme.BASE_DISABLED,
                    m_198029_() ? Theme.BORDER : Theme.BASE);
            // The 4 px handle starts 2 px in and travels the width minus 8.
            int handleX = m_252754_() + 2 + (int) (f_93577_ * (m_5711_() - 8));
            g.m_280509_(handleX, m_252907_() + 2, handleX + 4, m_252907_() + m_93694_() - 2,
                    m_198029_() ? 0xFFC2581F : 0xFFA8461B);
            Font font = Minecraft.m_91087_().f_91062_;
            g.m_280137_(font, m_6035_().getString(), m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 8) / 2,
                    f_93623_ ? WHITE : GREY);
        }

        @Override
        protected void m_5695_() {
            // Shows the raw position with two decimals, which can differ from a rounded value that
            // a handler stores: Priority at 3.4 reads 3.40 while 3 is stored.
            m_93666_(Component.m_237113_(String.format(Locale.ROOT, "%s: %.2f", label, current())));
        }

        @Override
        protected void m_5697_() {
            onChange.accept(current());
            // Slider tick every 160ms while dragging, so we don't spam it every pixel.
            long now = Util.m_137550_();
            if (now - lastTick > 160) {
                lastTick = now;
                // The pitch rises with the position, from 0.9 at the left end to 1.2 at the right.
                MenuSounds.play(MenuSounds.SLIDER, 0.9f + (float) f_93577_ * 0.3f, 0.5f);
            }
        }

        /**
         * On release the superclass handling runs first, then onFinish saves, so one save covers a
         * whole drag.
         */
        @Override
        public void m_7691_(double mouseX, double mouseY) {
            super.m_7691_(mouseX, mouseY);
            onFinish.run();
        }
    }

}
