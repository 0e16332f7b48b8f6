/*
 * Wires the client side of the player-model loader into Forge. Key mappings are registered on the
 * mod bus, and the Forge-bus tick handler polls them to open menus, play or stop emotes, flip chat
 * mode and press layer slots. The renderer context captured during AddLayers is shared state that
 * the arm and player render handlers need before they draw anything; until it is set, vanilla
 * rendering is left alone. The player render handler swaps in the active model for the local
 * player or the synced model for others. The chat and eye-height handlers apply the active model's
 * config, and the preview and scrub fields are read by the geo model when posing the local player.
 */
package com.solvovio.loader.client;

import com.solvovio.loader.client.screen.SolvovioScreen;
import com.solvovio.loader.client.screen.ChoiceScreen;
import com.solvovio.loader.client.screen.LayerScreen;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only key bindings and event handlers.
 */
public final class SolvovioClient {

    private SolvovioClient() {}

    /**
     * Opens the main screen from the tick handler, but only when no screen is open and a player
     * exists.
     */
    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.ailurusloader.menu", 75, "key.categories.ailurusloader");

    /**
     * Opens the emote picker under the same conditions as the menu key.
     */
    public static final KeyMapping EMOTES = new KeyMapping(
            "key.ailurusloader.emotes", 66, "key.categories.ailurusloader");

    /** V = layer menu (opens a screen listing the toggle layers). */
    public static final KeyMapping LAYERS = new KeyMapping(
            "key.ailurusloader.layers", 86, "key.categories.ailurusloader");

    /** Toggles local-only chat text for the active model; unbound by default. */
    public static final KeyMapping LOCAL_TEXT = new KeyMapping(
            "key.ailurusloader.local_text", InputConstants.f_84822_.m_84873_(), "key.categories.ailurusloader");

    /**
     * Eight quick layer slots, unbound by default ({@code f_84822_} = no
     * binding). Users bind the slots they want themselves.
     */
    public static final KeyMapping[] LAYER_KEYS = new KeyMapping[8];

    static {
        // Index i is registered as layer_(i+1), so the first mapping matches keySlot 1 in
        // pressLayerKey and the eighth matches keySlot 8.
        for (int i = 0; i < LAYER_KEYS.length; i++) {
            LAYER_KEYS[i] = new KeyMapping(
                    "key.ailurusloader.layer_" + (i + 1),
                    InputConstants.f_84822_.m_84873_(),
                    "key.categories.ailurusloader");
        }
    }

    /** Animation being live-previewed on the local player, or null. */
    public static volatile String previewAnimation;

    /**
     * Paused-pose scrub: an animation held at {@code scrubTick} and reapplied
     * to the pose every frame.
     */
    public static volatile String scrubAnimation;
    /**
     * Position used for scrubAnimation; the geo model clamps it to the animation's length, so 40
     * on a 20-long animation poses it at 20 and a negative value at 0.
     */
    public static volatile double scrubTick;

    /** True when the editor is live-previewing this player. */
    public static boolean isPreviewing(Player player) {
        // Only the local player can be previewed; any other player, or no loaded player, gives
        // false even while previewAnimation is set.
        return previewAnimation != null
                && player == Minecraft.m_91087_().f_91074_;
    }

    /** Captured during AddLayers. */
    private static EntityRendererProvider.Context rendererContext;

    public static EntityRendererProvider.Context rendererContext() {
        // Null until AddLayers has fired, so callers must check it, as the render handlers do.
        return rendererContext;
    }

    /**
     * Refreshes the local player's dimensions so a changed eye height takes
     * effect.
     */
    public static void refreshEyeHeight() {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        // Does nothing while no local player is loaded.
        if (me != null) {
            me.m_6210_();
        }
    }

    /**
     * Registered on the mod bus because key registration and AddLayers are fired there rather than
     * on the Forge bus.
     */
    @Mod.EventBusSubscriber(modid = "ailurusloader", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModEvents {
        @SubscribeEvent
        public static void onKeys(RegisterKeyMappingsEvent event) {
            // Registers twelve mappings: the four fixed keys plus the eight layer slots.
            event.register(OPEN_MENU);
            event.register(EMOTES);
            event.register(LAYERS);
            event.register(LOCAL_TEXT);
            for (KeyMapping key : LAYER_KEYS) {
                event.register(key);
            }
        }

        @SubscribeEvent
        public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
            // Overwritten each time AddLayers fires, so later renderers use the newest context.
            rendererContext = event.getContext();
        }
    }

    @Mod.EventBusSubscriber(modid = "ailurusloader", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeEvents {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Key presses are polled once per tick, in the END phase
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // The loop repeats while m_90859_ returns true, so several presses within one tick are
            // each handled; presses made while a screen is open or before a player exists are
            // taken and dropped.
            while (OPEN_MENU.m_90859_()) {
                if (mc.f_91080_ == null && mc.f_91074_ != null) {
                    mc.m_91152_(new SolvovioScreen());
                }
            }
            while (EMOTES.m_90859_()) {
                if (mc.f_91080_ == null && mc.f_91074_ != null) {
                    openEmotePicker(mc);
                }
            }
            // Each queued press flips local-only chat text and saves the model
            while (LOCAL_TEXT.m_90859_()) {
                // Unlike the screen keys, this runs even while a screen is open; without an active
                // model the press is dropped.
                LoadedPlayerModel active = ModelLibrary.get().active();
                if (mc.f_91074_ != null && active != null) {
                    active.config.chatText.localOnly = !active.config.chatText.localOnly;
                    // Saved at once so the new mode persists, then the message states which mode
                    // is now in effect.
                    active.save();
                    mc.f_91074_.m_5661_(Component.m_237113_("SolvovioLoader: local chat text "
                            + (active.config.chatText.localOnly
                            ? "ON - what you type stays with you" : "OFF - chat is sent normally")), true);
                }
            }
            while (LAYERS.m_90859_()) {
                if (mc.f_91080_ == null && mc.f_91074_ != null) {
                    openLayerPicker(mc);
                }
            }
            // Config slots are 1-based, hence slot + 1.
            for (int slot = 0; slot < LAYER_KEYS.length; slot++) {
                while (LAYER_KEYS[slot].m_90859_()) {
                    if (mc.f_91080_ == null && mc.f_91074_ != null) {
                        pressLayerKey(slot + 1);
                    }
                }
            }
            // Flight and the move check run every END tick, after all key presses have been
            // handled.
            FlightState.tickLocal(mc);
            stopEmoteOnMove(mc);
        }

        /** Presses every layer control bound to the given 1-based slot. */
        private static void pressLayerKey(int slot) {
            LoadedPlayerModel model = ModelLibrary.get().active();
            if (model == null) return;
            // Scans every toggle, so several toggles bound to one slot all change on a single
            // press; the index is passed because ToggleLayers addresses toggles by position.
            for (int i = 0; i < model.config.toggles.size(); i++) {
                if (model.config.toggles.get(i).keySlot == slot) {
                    var t = model.config.toggles.get(i);
                    // Example: a slider at 0.7 goes to 0, while one at 0.5 or lower goes to 1, so
                    // a half-way slider jumps to full.
                    if (t.slider) {
                        // Key on an on/off slider flips between min and max.
                        ToggleLayers.setSliderLocal(model, i, t.value > 0.5f ? 0f : 1f, true);
                    } else {
                        ToggleLayers.setLocal(model, i, !t.on);
                    }
                }
            }
        }

        /** Opens the toggle-layer screen, or says the model has none. */
        private static void openLayerPicker(Minecraft mc) {
            LoadedPlayerModel model = ModelLibrary.get().active();
            if (model == null || model.config.toggles.isEmpty()) {
                // The player is non-null here because the tick handler only calls this when a
                // player exists.
                mc.f_91074_.m_5661_(Component.m_237113_("SolvovioLoader: this model has no layers yet (K menu, Animations tab)."), true);
                return;
            }
            mc.m_91152_(new LayerScreen(model));
        }

        /** B opens the emote picker; "[ Stop emote ]" ends what's playing. */
        private static void openEmotePicker(Minecraft mc) {
            LoadedPlayerModel model = ModelLibrary.get().active();
            if (model == null || model.config.emotes.isEmpty()) {
                mc.f_91074_.m_5661_(Component.m_237113_("SolvovioLoader: this model has no emotes yet (K menu, Emotes tab)."), true);
                return;
            }
            // Choice names are the emote names in config order.
            List<String> names = model.config.emotes.stream().map(e -> e.name).toList();
            mc.m_91152_(new ChoiceScreen(null, "Emotes", names,
                    null, "[ Stop emote ]",
                    name -> {
                        // An empty name stops the current emote; any other name is played locally.
                        if (name.isEmpty()) EmoteManager.stopLocal();
                        else EmoteManager.playLocal(name);
                    }));
        }

        /** Stops the local emote on movement when the emote asks for it (Stop on move). */
        private static void stopEmoteOnMove(Minecraft mc) {
            var me = mc.f_91074_;
            if (me == null) return;
            // Returns early unless the local player has a running emote whose definition in the
            // active model sets stopOnMove; an emote missing from the model keeps playing.
            var active = EmoteManager.get(me.m_20148_());
            if (active == null) return;
            LoadedPlayerModel model = ModelLibrary.get().active();
            var def = model == null ? null : model.emote(active.name());
            if (def == null || !def.stopOnMove) return;
            var input = me.f_108618_;
            // Non-zero input on either axis, either input flag, f_20911_ set or f_20916_ above
            // zero all count as movement.
            boolean moved = input.f_108567_ != 0 || input.f_108566_ != 0
                    || input.f_108572_ || input.f_108573_
                    || me.f_20911_ || me.f_20916_ > 0;
            // Movement is ignored while a screen is open
            if (moved && mc.f_91080_ == null) EmoteManager.stopLocal();
        }

        /**
         * Draws the model's first-person arm in place of the vanilla one when
         * the model has a first-person hand bone.
         */
        @SubscribeEvent
        public static void onRenderArm(RenderArmEvent event) {
            LoadedPlayerModel model = ModelLibrary.get().active();
            // Without a context, an active model or a named hand bone, the event is left alone and
            // the vanilla arm is drawn.
            if (rendererContext == null || model == null
                    || model.config.firstPersonHandBone.isEmpty()) return;
            boolean drawn = model.renderer(rendererContext).renderFirstPersonArm(
                    event.getPoseStack(), event.getMultiBufferSource(),
                    event.getPackedLight(), event.getArm());
            // Cancels only when the model actually drew the arm; if renderFirstPersonArm returns
            // false the vanilla arm still renders.
            if (drawn) {
                event.setCanceled(true);
            }
        }

        /** Scales the local player's eye height to the model's first-person eye height. */
        @SubscribeEvent
        public static void onEntitySize(EntityEvent.Size event) {
            // Only the local player is resized; other players keep their usual eye height.
            if (!(event.getEntity() instanceof LocalPlayer)) return;
            LoadedPlayerModel model = ModelLibrary.get().active();
            if (model == null) return;
            // Example: a config eye height twice VANILLA_EYE_HEIGHT gives a ratio of 2 and doubles
            // the new eye height; a ratio of exactly 1, zero or below leaves it unchanged.
            float ratio = model.config.firstPersonEyeHeight / PlayerModelConfig.VANILLA_EYE_HEIGHT;
            if (ratio > 0 && ratio != 1f) {
                event.setNewEyeHeight(event.getNewEyeHeight() * ratio);
            }
        }

        /** Shows your own chat text over your model; local-only mode keeps it from being sent. */
        @SubscribeEvent
        public static void onChatSend(ClientChatEvent event) {
            LoadedPlayerModel model = ModelLibrary.get().active();
            if (model == null || !model.config.chatText.enabled) return;
            // Messages starting with "/" pass through untouched, even in local-only mode.
            if (event.getMessage().startsWith("/")) return;
            // Local-only cancels sending but the text is still shown; with localOnly on, typing hi
            // is never sent yet appears over your own model.
            if (model.config.chatText.localOnly) event.setCanceled(true);
            ChatText.showLocal(event.getMessage());
        }

        /** Shows other players' chat text over their models. */
        @SubscribeEvent
        public static void onChatReceived(ClientChatReceivedEvent.Player event) {
            Minecraft mc = Minecraft.m_91087_();
            // Needs a loaded level and a known sender.
            if (mc.f_91073_ == null || event.getSender() == null) return;
            // our own messages are handled by onChatSend above
            if (mc.f_91074_ != null && event.getSender().equals(mc.f_91074_.m_20148_())) return;
            LoadedPlayerModel model = (mc.f_91074_ != null && event.getSender().equals(mc.f_91074_.m_20148_()))
                    ? ModelLibrary.get().active()
                    : ClientSync.remoteModel(event.getSender());
            // Senders without a synced model get no chat text.
            if (model == null) return;
            ChatText.show(event.getSender(), model, event.getPlayerChatMessage().m_245692_().getString());
        }

        @SubscribeEvent
        public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
            Minecraft mc = Minecraft.m_91087_();
            AbstractClientPlayer player = (AbstractClientPlayer) event.getEntity();
            // Without a context nothing is replaced and vanilla renders the player.
            if (rendererContext == null) return;

            LoadedPlayerModel model;
            if (player == mc.f_91074_) {
                // Players for which either check holds are left to vanilla rendering.
                if (player.m_5833_() || player.m_20145_()) return;
                model = ModelLibrary.get().active();
            } else {
                if (player.m_5833_() || player.m_20145_()) return;
                model = ClientSync.remoteModel(player.m_20148_());
            }
            if (model == null) return;
            // SafetyManager can hide other players' models; the local player's own model is never
            // hidden from them.
            if (player != mc.f_91074_ && SafetyManager.isHidden(player.m_20148_(), model)) return;

            float yaw = Mth.m_14179_(event.getPartialTick(), player.f_19859_, player.m_146908_());
            model.renderer(rendererContext).m_7392_(player, yaw,
                    event.getPartialTick(), event.getPoseStack(),
                    event.getMultiBufferSource(), event.getPackedLight());
            ChatText.render(player, model, event.getPartialTick(),
                    event.getPoseStack(), event.getMultiBufferSource());
            // Canceling after drawing keeps vanilla from rendering the player a second time.
            event.setCanceled(true);
        }
    }
}
