package com.solvovio.loader.client;

import com.solvovio.loader.network.ModelNetwork;
import com.solvovio.loader.network.SliderPacket;
import com.solvovio.loader.network.TogglePacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.util.RenderUtils;

/**
 * Body toggles (hide-only and slide). Each toggle controls a set of bones; loops of active
 * toggles stack by priority.
 *
 * Turning a part <b>on</b> shows its bones right away, plays its on-animation and starts its loop
 * once that has finished; turning it <b>off</b> plays its off-animation and then hides the bones.
 * While a part is hidden its bones are force-hidden every frame.
 */
public final class ToggleLayers {

    /** Max simultaneously looping animations. */
    public static final int MAX_LOOPS = 4;

    /**
     * Static only; all state lives in the maps below, keyed by player UUID.
     */
    private ToggleLayers() {}

    /** Runtime visibility: {@code shown} drives bone hiding; {@code hideAt} is when an off-animation ends. */
    private static final class Display {
        LoadedPlayerModel model;
        boolean[] shown = new boolean[0];
        double[] hideAt = new double[0];
        /** Tick a toggle's loop may first play (after its on-animation finishes). */
        double[] loopFrom = new double[0];
    }

    /**
     * Per-player visibility, rebuilt by display() whenever the player's model or toggle count
     * changes.
     */
    private static final Map<UUID, Display> DISPLAYS = new HashMap<>();
    /** Last-known toggle bitmask per remote player, for transition detection. */
    private static final Map<UUID, Integer> REMOTE_MASKS = new HashMap<>();

    /**
     * Drops every per-player record, so the next frame re-seeds visibility from isOn() with no
     * transitions.
     */
    public static void clear() { DISPLAYS.clear(); REMOTE_MASKS.clear(); REMOTE_VALUES.clear(); }

    // ----------------------------------------------------------------------- state

    /** Source of truth for whether {@code player}'s toggle is on. The local player (or the preview
     *  actor) reads its own config; everyone else reads the synced mask. */
    private static boolean isOn(LoadedPlayerModel model, UUID player, int index) {
        PlayerModelConfig.Toggle toggle = model.config.toggles.get(index);
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        // The local player and the preview actor read their own config. A remote player with no
        // mask yet falls back to the config's own on flag.
        if (PreviewActor.ID.equals(player) || (me != null && me.m_20148_().equals(player))) return toggle.on;
        Integer mask = REMOTE_MASKS.get(player);
        return mask == null ? toggle.on : (mask & (1 << index)) != 0;
    }

    /** Toggle bitmask for the network: bit N set = control N is ON. */
    public static int maskOf(LoadedPlayerModel model) {
        int mask = 0;
        // Bit i holds toggle i. For example, toggles 0 and 2 on with toggle 1 off gives 0b101 = 5.
        for (int i = 0; i < model.config.toggles.size(); i++) if (model.config.toggles.get(i).on) mask |= 1 << i;
        return mask;
    }

    // ----------------------------------------------------------------------- animations

    /** One-shot played on turning ON: the explicit on-animation, or the loop's intro as a fallback. */
    public static String onAnimationOf(LoadedPlayerModel model, PlayerModelConfig.Toggle toggle) {
        // The result may be empty when nothing applies, so callers check it with model.has before
        // playing it.
        if (model.has(toggle.onAnimation)) return toggle.onAnimation;
        String intro = model.has(toggle.loopAnimation) ? model.config.animationIntros.get(toggle.loopAnimation) : null;
        return model.has(intro) ? intro : "";
    }

    /** One-shot played on turning OFF: the explicit off-animation, or the loop's outro as a fallback. */
    public static String offAnimationOf(LoadedPlayerModel model, PlayerModelConfig.Toggle toggle) {
        if (model.has(toggle.offAnimation)) return toggle.offAnimation;
        String outro = model.has(toggle.loopAnimation) ? model.config.animationOutros.get(toggle.loopAnimation) : null;
        return model.has(outro) ? outro : "";
    }

    /** Loops declared by every ON toggle whose on-animation has finished, up to {@link #MAX_LOOPS},
     *  keeping the higher-priority controls. */
    public static List<String> activeLoops(LoadedPlayerModel model, UUID player) {
        Display d = display(model, player);
        double now = RenderUtils.getCurrentTick();
        List<Integer> active = new ArrayList<>();
        for (int i = 0; i < model.config.toggles.size(); i++) {
            PlayerModelConfig.Toggle t = model.config.toggles.get(i);
            // Slide parts never loop — they pose by their slider's value.
            if (t.slider || !model.has(t.loopAnimation) || !isOn(model, player, i) || now < d.loopFrom[i]) continue;
            active.add(i);
        }
        // Sorting is ascending and stable, so trimming from the front drops the lowest priorities
        // first; on equal priority, the earlier toggle goes first. With six loops of priority
        // 1..6, the loops of priority 3..6 remain, highest last.
        active.sort(Comparator.comparingInt(index -> model.config.toggles.get(index).priority));
        while (active.size() > MAX_LOOPS) active.remove(0);
        List<String> loops = new ArrayList<>();
        for (int i : active) loops.add(model.config.toggles.get(i).loopAnimation);
        return loops;
    }

    // ----------------------------------------------------------------------- state changes

    /** Change a local toggle and sync. Does nothing if the toggle is already in that state. */
    public static void setLocal(LoadedPlayerModel model, int index, boolean on) {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        PlayerModelConfig.Toggle toggle = model.config.toggles.get(index);
        // Repeating the current state neither saves, animates nor sends.
        if (toggle.on == on) return;
        toggle.on = on;
        // The new state is saved before the transition plays and before the mask is sent.
        model.save();
        // With no player in the world the change animates the preview actor, and nothing is sent.
        UUID self = me == null ? PreviewActor.ID : me.m_20148_();
        changed(model, self, index, on);
        if (me != null) sendMask(me, maskOf(model));
    }

    /** Re-announce the current toggle state + all slider values — after joining a server. */
    public static void sendCurrent() {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        LoadedPlayerModel model = ModelLibrary.get().active();
        // With no toggles there is no mask to send. sendValues makes its own checks.
        if (me != null && model != null && !model.config.toggles.isEmpty()) sendMask(me, maskOf(model));
        sendValues();
    }

    // ----------------------------------------------------------------------- sliders

    /** Remote slide positions: uuid → values in [0,1] per toggle index. */
    private static final Map<UUID, float[]> REMOTE_VALUES = new HashMap<>();
    /**
     * One throttle timestamp is shared by every slider and model.
     */
    private static long lastValueSend;

    /** Current slide position of {@code index} in [0,1] for {@code player}. */
    public static float sliderValue(LoadedPlayerModel model, UUID player, int index) {
        PlayerModelConfig.Toggle toggle = model.config.toggles.get(index);
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        if (PreviewActor.ID.equals(player) || (me != null && me.m_20148_().equals(player))) return toggle.value;
        float[] values = REMOTE_VALUES.get(player);
        // Falls back to the default when this player has sent no values, or sent fewer than this
        // index needs.
        return values != null && index < values.length ? values[index] : toggle.defaultValue;
    }

    /** Every control's slide position, byte-quantized 0-255 per control, in file order. For the network. */
    public static byte[] valuesOf(LoadedPlayerModel model) {
        byte[] out = new byte[model.config.toggles.size()];
        for (int i = 0; i < out.length; i++) {
            // The value is clamped before scaling. 0.5 gives round(127.5) = 128, and anything
            // above 127 is stored as a negative byte.
            out[i] = (byte) Math.round(Math.max(0f, Math.min(1f, model.config.toggles.get(i).value)) * 255f);
        }
        return out;
    }

    /**
     * Set a slide position. Sends right away when {@code force} is set, otherwise at most once
     * every 100 ms.
     */
    public static void setSliderLocal(LoadedPlayerModel model, int index, float value, boolean force) {
        // The value is stored on every call, even when the send is throttled. A throttled change
        // reaches the server only with a later call, so a final position needs force.
        model.config.toggles.get(index).value = Math.max(0f, Math.min(1f, value));
        long now = System.currentTimeMillis();
        if (force || now - lastValueSend > 100) {
            lastValueSend = now;
            sendValues();
        }
    }

    /** Announce all slide positions of the active model to the server. */
    public static void sendValues() {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        LoadedPlayerModel model = ModelLibrary.get().active();
        if (me == null || model == null || model.config.toggles.isEmpty()) return;
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // Sends only when the server side of the channel is present.
        if (connection != null && ModelNetwork.CHANNEL.isRemotePresent(connection.m_104910_())) {
            ModelNetwork.CHANNEL.sendToServer(new SliderPacket(me.m_20148_(), valuesOf(model)));
        }
    }

    /** Record a remote player's slide positions. */
    public static void onRemoteValues(UUID player, byte[] bytes) {
        float[] values = new float[bytes.length];
        // & 0xFF undoes the signed cast, so byte -56 reads as 200, which gives 200/255 ≈ 0.784.
        for (int i = 0; i < bytes.length; i++) values[i] = (bytes[i] & 0xFF) / 255f;
        REMOTE_VALUES.put(player, values);
    }

    private static void sendMask(LocalPlayer me, int mask) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        if (connection == null || !ModelNetwork.CHANNEL.isRemotePresent(connection.m_104910_())) return;
        ModelNetwork.CHANNEL.sendToServer(new TogglePacket(me.m_20148_(), mask));
    }

    /** Record a remote player's toggle mask and play the transitions of every toggle that changed. */
    public static void onRemoteMask(UUID player, int mask) {
        LoadedPlayerModel model = ClientSync.remoteModel(player);
        // The mask is stored before the model check, so it is cached even when no model is known.
        Integer before = REMOTE_MASKS.put(player, mask);
        if (model == null) return; // model not known (yet) — mask is cached for when it shows up
        for (int i = 0; i < model.config.toggles.size(); i++) {
            // With no earlier mask, the config's on flag stands in, which matches what isOn()
            // reported before.
            boolean was = before == null ? model.config.toggles.get(i).on : (before & (1 << i)) != 0;
            boolean now = (mask & (1 << i)) != 0;
            if (was != now) changed(model, player, i, now);
        }
    }

    /**
     * The single place a transition starts. It is used both for local changes and for remote mask
     * changes.
     */
    private static void changed(LoadedPlayerModel model, UUID player, int index, boolean on) {
        PlayerModelConfig.Toggle toggle = model.config.toggles.get(index);
        Display d = display(model, player);
        String animation = on ? onAnimationOf(model, toggle) : offAnimationOf(model, toggle);
        if (on) {
            d.shown[index] = true;
            // The loop waits for the on-animation to finish.
            d.loopFrom[index] = model.has(animation)
                ? RenderUtils.getCurrentTick() + model.lengthTicks(animation) : 0.0;
            // A hide still pending from an off-animation would otherwise hide the part again after
            // it was switched back on.
            d.hideAt[index] = 0;   // cancel any pending hide
        } else {
            // Hide the bones only once the off-animation has finished.
            if (model.has(animation)) d.hideAt[index] = RenderUtils.getCurrentTick() + model.lengthTicks(animation);
            else { d.shown[index] = false; d.hideAt[index] = 0; } // no off-animation: hide immediately
        }
        if (model.has(animation)) EmoteManager.playOnce(player, animation);
    }

    private static Display display(LoadedPlayerModel model, UUID player) {
        Display d = DISPLAYS.computeIfAbsent(player, id -> new Display());
        int n = model.config.toggles.size();
        // A rebuild takes shown from the current state with no animation, and it clears pending
        // hides and loop delays.
        if (d.model != model || d.shown.length != n) {
            d.model = model;
            d.shown = new boolean[n];
            d.hideAt = new double[n];
            d.loopFrom = new double[n];
            for (int i = 0; i < n; i++) d.shown[i] = isOn(model, player, i);
        }
        return d;
    }

    // ----------------------------------------------------------------------- rendering

    /**
     * All bones belonging to a toggle currently off, folded into one set for a single hiding pass.
     * Also completes off-animations.
     */
    public static Set<String> hiddenBones(LoadedPlayerModel model, UUID player) {
        Set<String> hidden = new HashSet<>();
        if (model.config.toggles.isEmpty()) return hidden;
        Display d = display(model, player);
        double now = RenderUtils.getCurrentTick();
        for (int i = 0; i < d.shown.length; i++) {
            // This check runs every frame and completes any off-animation that has ended. A hideAt
            // of 0 means no hide is pending.
            if (d.hideAt[i] > 0 && now >= d.hideAt[i]) { d.shown[i] = false; d.hideAt[i] = 0; }
            // Slide parts are never hidden.
            if (!d.shown[i] && !model.config.toggles.get(i).slider) hidden.addAll(model.config.toggles.get(i).bones);
        }
        return hidden;
    }

    /** Unhides every toggle bone, then hides the bones of toggles currently off. */
    static void apply(LoadedPlayerModel model, AbstractClientPlayer player, Function<String, CoreGeoBone> lookup) {
        applyFor(model, player.m_20148_(), lookup);
    }

    /**
     * Bone visibility carries over between frames, so every toggle bone is unhidden first and only
     * then re-hidden.
     */
    static void applyFor(LoadedPlayerModel model, UUID owner, Function<String, CoreGeoBone> lookup) {
        if (model.config.toggles.isEmpty()) return;
        Set<String> hidden = hiddenBones(model, owner);
        for (PlayerModelConfig.Toggle toggle : model.config.toggles)
            for (String name : toggle.bones) {
                CoreGeoBone bone = lookup.apply(name);
                if (bone != null) { bone.setHidden(false); bone.setChildrenHidden(false); }
            }
        // A bone listed by several toggles stays hidden if any toggle that owns it is off. Names
        // with no bone are skipped.
        for (String name : hidden) {
            CoreGeoBone bone = lookup.apply(name);
            if (bone != null) { bone.setHidden(true); bone.setChildrenHidden(false); }
        }
    }
}
