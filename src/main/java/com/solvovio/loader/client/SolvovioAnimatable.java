package com.solvovio.loader.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.RenderUtils;

/**
 * GeckoLib animatable that drives a loaded player model.
 *
 * <p>The controllers: {@code locomotion} plays the base pose (movement slots, emotes and the
 * preview animation), {@code overlay} plays hurt, attack and item-use poses, {@code global<0..3>}
 * loop the model's {@code globalAnimations}, {@code layer<0..3>} loop the active toggle layers and
 * {@code random<0..3>} fire the {@code randomAnims}.
 *
 * <p>Per-entity state lives in maps keyed by the entity's id, since one animatable serves every
 * entity that renders this model. Some of these maps are wiped as a whole once they grow past a
 * soft cap, so leftover entries cannot pile up.
 */
public class SolvovioAnimatable implements GeoAnimatable {

    private final LoadedPlayerModel model;

    public SolvovioAnimatable(LoadedPlayerModel model) {
        this.model = model;
    }

    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    /**
     * Builds one controller around {@code handler}. The wrapper records the animated player in
     * {@code soundPlayer} first so {@link #playSoundFrame} can locate the actor, then hands off to
     * {@code handler}.
     */
    private AnimationController<SolvovioAnimatable> ctl(String name, int transitionTicks,
                                                       AnimationController.AnimationStateHandler<SolvovioAnimatable> handler) {
        AnimationController<SolvovioAnimatable> controller = new AnimationController<>(this, name, transitionTicks, state -> {
            // Recorded before the handler runs, so sound keyframes dispatched for this controller
            // see this actor.
            soundPlayer = playerOf(state);
            // While a scrub animation is set, every controller of the local player (or the
            // preview) yields.
            if (SolvovioClient.scrubAnimation != null
                    && (soundPlayer == null || soundPlayer == Minecraft.m_91087_().f_91074_)) {
                return PlayState.STOP;
            }
            return handler.handle(state);
        });
        // The handler reads soundPlayer when the keyframe fires, i.e. the actor of the most
        // recently processed controller.
        controller.setSoundKeyframeHandler(event -> playSoundFrame(event.getKeyframeData().getSound()));
        return controller;
    }

    /** The player whose animation frame is being processed, recorded before sounds are dispatched. */
    private AbstractClientPlayer soundPlayer;

    /**
     * Plays a sound keyframe encoded as {@code @A|<sound>|<bone>|<volume>|<pitch>}; other sound
     * keyframes are ignored. Without a player the sound is played as a UI sound. Otherwise it is
     * positioned at the named bone's world position when that is set and within 8 blocks of the
     * player, falling back to the player's chest.
     */
    private void playSoundFrame(String encoded) {
        LoadedPlayerModel model = this.model;
        if (model == null || encoded == null || !encoded.startsWith("@A|")) return;
        // The -1 limit keeps empty fields, so "@A|step||1|1" splits into four parts with an empty
        // bone name.
        String[] parts = encoded.substring("@A|".length()).split("\\|", -1);
        if (parts.length < 4) return;
        float volume;
        float pitch;
        try {
            volume = Float.parseFloat(parts[2]);
            pitch = Float.parseFloat(parts[3]);
        } catch (NumberFormatException e) {
            // A keyframe with a malformed volume or pitch is dropped silently.
            return;
        }
        AbstractClientPlayer player = soundPlayer;
        if (player == null) {
            ChatSounds.playUi(parts[0], volume, pitch);
            return;
        }
        // Default position: the actor's chest.
        double x = player.m_20185_();
        double y = player.m_20186_() + player.m_20206_() * 0.5;
        double z = player.m_20189_();
        // Prefer the emitter bone's world position, unless it is unset or far from the player.
        if (!parts[1].isEmpty()) {
            Optional<GeoBone> bone = model.baked.getBone(parts[1]);
            if (bone.isPresent()) {
                Vector3d p = bone.get().getWorldPosition();
                // An all-zero world position counts as not yet computed. The limit 64 is 8 blocks
                // squared, measured from the player's feet.
                if (p.lengthSquared() > 0 && p.distanceSquared(player.m_20185_(), player.m_20186_(), player.m_20189_()) < 64.0) {
                    x = p.x;
                    y = p.y;
                    z = p.z;
                }
            }
        }
        ChatSounds.play(parts[0], x, y, z, volume, pitch);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The base pose: movement slots, emotes and the preview animation.
        controllers.add(ctl("locomotion", 4, this::locomotion));
        // Hurt, attack and item-use poses on their own controller with a short transition.
        controllers.add(ctl("overlay", 2, this::overlay));
        // Independent loops: global animations, toggle layers and random animations.
        for (int i = 0; i < PlayerModelConfig.MAX_GLOBAL; i++) {
            int index = i;
            // Only four global controllers exist, so global animations past index 3 never play.
            controllers.add(ctl("global" + index, 4, state -> globalLoop(state, index)));
        }
        for (int i = 0; i < MAX_LAYER_LOOPS; i++) {
            int index = i;
            // Only the first four active layers get a controller; later ones never play.
            controllers.add(ctl("layer" + index, 4, state -> layerLoop(state, index)));
        }
        for (int i = 0; i < PlayerModelConfig.MAX_RANDOM; i++) {
            int index = i;
            controllers.add(ctl("random" + index, 2, state -> random(state, index)));
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // Every instance shares the global render tick; the object argument is not used.
        return RenderUtils.getCurrentTick();
    }

    /** Per-entity locomotion sequencers, keyed by entity id (see the class doc). */
    private final Map<Integer, AnimSequencer> sequencers = new HashMap<>();
    /** The overlay slot each player was last playing, so a changed slot can force-reset the overlay. */
    private final Map<Integer, AnimSlot> overlayActive = new HashMap<>();
    /** Entities that were last in the jump slot, so the jump pose can be held at the start of the descent. */
    private final Set<Integer> jumping = new HashSet<>();

    /** Maximum number of concurrent toggle layer loops. */
    private static final int MAX_LAYER_LOOPS = 4;

    /**
     * Keeps the jump animation playing at the start of the descent. Once the jump slot was
     * requested, a following fall slot is still turned into the jump slot as long as the player
     * drops less than 0.6 blocks per tick. Any other slot forgets the jump.
     */
    private AnimSlot withJumpMemory(LoadedPlayerModel model, AbstractClientPlayer player, AnimSlot slot) {
        if (model.assigned(AnimSlot.JUMP) == null) return slot;
        int id = player.m_19879_();
        if (slot == AnimSlot.JUMP) {
            // Past 64 entries the set is wiped. At worst an airborne player loses the held jump
            // pose once.
            if (jumping.size() > 64) jumping.clear();
            jumping.add(id);
        } else if (slot == AnimSlot.FALL) {
            if (jumping.contains(id)) {
                // Example: a drop of 0.4 blocks since the last tick keeps JUMP, while a drop of
                // 0.7 switches to FALL and forgets the jump.
                if (player.m_20186_() - player.f_19855_ > -0.6) return AnimSlot.JUMP; // not falling fast yet
                jumping.remove(id); // started falling, stop holding the jump pose
            }
        } else {
            jumping.remove(id);
        }
        return slot;
    }

    private static AbstractClientPlayer playerOf(AnimationState<SolvovioAnimatable> state) {
        return state.getData(DataTickets.ENTITY) instanceof AbstractClientPlayer p ? p : null;
    }

    /**
     * The base pose. A preview animation loops in its place; otherwise the per-entity
     * {@link AnimSequencer} plays the wanted emote or slot clip with its start and end clips.
     */
    private PlayState locomotion(AnimationState<SolvovioAnimatable> state) {
        LoadedPlayerModel model = this.model;
        if (model == null) return PlayState.STOP;
        AbstractClientPlayer player = playerOf(state);
        // The preview animation applies to the previewed player, or when there is no player.
        String preview = player == null || SolvovioClient.isPreviewing(player)
                ? SolvovioClient.previewAnimation : null;
        // A preview name the model lacks falls through to normal sequencing.
        if (preview != null && model.animations.containsKey(preview)) {
            return state.setAndContinue(RawAnimation.begin().thenLoop(preview));
        }
        // Wiping restarts every actor's sequence from its start clip.
        if (sequencers.size() > 64) sequencers.clear();
        AnimSequencer sequencer = sequencers.computeIfAbsent(
                player == null ? -1 : player.m_19879_(), id -> new AnimSequencer());
        double now = RenderUtils.getCurrentTick();
        // Without a player entity the preview actor is used, in the idle slot.
        AnimSequencer.Want want = player == null
                ? wanted(model, PreviewActor.ID, AnimSlot.IDLE, now)
                : wanted(model, player.m_20148_(),
                withJumpMemory(model, player, locomotionSlot(player, state.isMoving())), now);
        // The jump slot starts at once instead of fading in; every other change keeps the
        // 4-tick blend.
        state.getController().setTransitionLength(
                want != null && want.key().equals("slot:" + AnimSlot.JUMP.id) ? 0 : 4);
        RawAnimation raw = sequencer.tick(want, now, model.animations);
        return raw == null ? PlayState.STOP : state.setAndContinue(raw);
    }

    /**
     * Resolves what an actor should play: their active emote (inline or by name) while it has
     * frames, otherwise the {@code slot}'s clip with start/end resolved from config (per-slot keys
     * first, then per-animation intros/outros). Returns null when the slot has no clip.
     */
    private static AnimSequencer.Want wanted(LoadedPlayerModel model, UUID id, AnimSlot slot, double now) {
        // Emotes are keyed by UUID, while sequencers use the entity id.
        EmoteManager.Active active = EmoteManager.get(id);
        if (active != null) {
            PlayerModelConfig.Emote emote = active.inline() != null
                    ? active.inline() : model.emote(active.name());
            if (emote != null && model.has(emote.animation)) {
                String start = model.has(emote.start) ? emote.start : null;
                String end = model.has(emote.end) ? emote.end : null;
                // A held emote keeps looping; any other ends once its start and main clip have
                // played through.
                double length = model.lengthTicks(start) + model.lengthTicks(emote.animation);
                // Example: a 10-tick start clip and a 30-tick main clip keep a non-held emote for
                // 40 ticks after startTick. The end clip is not counted here.
                if (emote.hold || now - active.startTick() < length) {
                    return new AnimSequencer.Want("emote:" + emote.name, emote.animation, start, end,
                            emote.hold ? AnimSequencer.Mode.LOOP : AnimSequencer.Mode.ONCE);
                }
            }
            // Ended (or its animation is missing): forget it so control returns to the slot system.
            EmoteManager.stop(id);
        }
        String name = model.resolve(slot);
        if (name == null) return null; // no animation for this slot
        // A slot-specific start or end overrides the per-animation intro or outro. If neither
        // exists in the model, null is passed.
        String start = model.config.animationStarts.get(slot.id);
        if (!model.has(start)) start = model.config.animationIntros.get(name); // per-animation intro
        String end = model.config.animationEnds.get(slot.id);
        if (!model.has(end)) end = model.config.animationOutros.get(name); // per-animation outro
        // locomotion compares this "slot:<id>" key to spot the jump slot, so the format must stay
        // in step.
        return new AnimSequencer.Want("slot:" + slot.id, name,
                model.has(start) ? start : null, model.has(end) ? end : null,
                slot.loops ? AnimSequencer.Mode.LOOP : AnimSequencer.Mode.FILE);
    }

    /**
     * Loops the {@code index}-th of the model's global animations. Empty slots and missing
     * animations stop.
     */
    private PlayState globalLoop(AnimationState<SolvovioAnimatable> state, int index) {
        LoadedPlayerModel model = this.model;
        if (model == null || index >= model.config.globalAnimations.size()) return PlayState.STOP;
        String name = model.config.globalAnimations.get(index);
        if (!model.has(name)) return PlayState.STOP;
        return state.setAndContinue(RawAnimation.begin().thenLoop(name));
    }

    /**
     * Loops the {@code index}-th active toggle layer animation of the player (or the preview
     * actor), so the active layers stack in a stable order.
     */
    private PlayState layerLoop(AnimationState<SolvovioAnimatable> state, int index) {
        LoadedPlayerModel model = this.model;
        if (model == null || model.config.toggles.isEmpty()) return PlayState.STOP;
        AbstractClientPlayer player = playerOf(state);
        // Without a player the preview actor's toggles apply.
        UUID owner = player == null ? PreviewActor.ID : player.m_20148_();
        List<String> loops = ToggleLayers.activeLoops(model, owner);
        if (index >= loops.size()) return PlayState.STOP;
        return state.setAndContinue(RawAnimation.begin().thenLoop(loops.get(index)));
    }

    /**
     * Per-entity, per-slot timers of the {@code randomAnims}. Each entry plays its clip once after
     * a random wait; the next wait starts once the clip has played through.
     */
    private final Map<Long, double[]> randomState = new HashMap<>();
    private static final Random RANDOM = new Random();

    private PlayState random(AnimationState<SolvovioAnimatable> state, int index) {
        LoadedPlayerModel model = this.model;
        if (model == null || index >= model.config.randomAnims.size()) return PlayState.STOP;
        AbstractClientPlayer player = playerOf(state);
        PlayerModelConfig.RandomAnim r = model.config.randomAnims.get(index);
        if (!model.has(r.animation)) return PlayState.STOP;
        // Wiping resets every timer, so each random animation begins a fresh first wait.
        if (randomState.size() > 256) randomState.clear();
        double now = RenderUtils.getCurrentTick();
        double[] st = randomState.computeIfAbsent(
                (player == null ? -1 : player.m_19879_()) * 8L + index, k -> new double[2]); // {nextAt, activeUntil}
        RawAnimation raw = RawAnimation.begin().then(r.animation, Animation.LoopType.PLAY_ONCE);
        // While st[1] lies ahead, the clip keeps playing even if the wait would say otherwise.
        if (st[1] > now) return state.setAndContinue(raw); // playing through

        // Zero marks a timer that has not started yet.
        if (st[0] == 0) st[0] = now + waitTicks(r); // first tick: wait a random time before the first play
        if (now < st[0]) return PlayState.STOP; // waiting

        // Without the reset a PLAY_ONCE clip that already finished would not play again.
        state.getController().forceAnimationReset(); // start from frame 0 each time
        st[1] = now + model.lengthTicks(r.animation); // hold until the play-through ends
        st[0] = st[1] + waitTicks(r);                 // then wait again before the next play
        return state.setAndContinue(raw);
    }

    private static double waitTicks(PlayerModelConfig.RandomAnim r) {
        // Example: minSeconds 5 and maxSeconds 15 give a wait of 100 to 300 ticks. If maxSeconds
        // is below minSeconds, the wait is exactly minSeconds.
        return (r.minSeconds + RANDOM.nextDouble() * Math.max(0, r.maxSeconds - r.minSeconds)) * 20.0;
    }

    /**
     * Plays the hurt, bow fire, attack and item-use slots the model has animations for. A changed
     * slot restarts the animation. Stops while the player is being previewed.
     */
    private PlayState overlay(AnimationState<SolvovioAnimatable> state) {
        LoadedPlayerModel model = this.model;
        if (model == null || !(state.getData(DataTickets.ENTITY) instanceof AbstractClientPlayer player)) {
            return PlayState.STOP;
        }
        // The preview shows only the locomotion slot, with no hurt or attack poses over it.
        if (SolvovioClient.isPreviewing(player)) return PlayState.STOP;
        AnimSlot slot = null;
        double now = RenderUtils.getCurrentTick();
        AnimSlot itemSlot = itemSlot(model, player, now);
        // Priority: hurt, then the bow fire, then melee attack, then an ongoing item use.
        if (player.f_20916_ > 0 && model.assigned(AnimSlot.HURT) != null) {
            slot = AnimSlot.HURT;
        } else if (itemSlot == AnimSlot.BOW_FIRE) {
            slot = itemSlot; // the fire must outrank a still-playing swing
        } else if (player.f_20911_ && model.assigned(AnimSlot.ATTACK) != null) {
            slot = AnimSlot.ATTACK;
        } else if (itemSlot != null) {
            // Bow draw / eating / drinking.
            slot = itemSlot;
        }
        // Forgetting the slot makes the next overlay restart from frame 0.
        if (slot == null) {
            overlayActive.remove(player.m_19879_());
            return PlayState.STOP;
        }
        // put returns the previous slot. Any change, including from none, restarts the animation;
        // the same slot keeps playing.
        if (overlayActive.put(player.m_19879_(), slot) != slot) state.getController().forceAnimationReset();
        String name = model.assigned(slot);
        // Non-looping slots use DEFAULT, which leaves the loop behaviour to the animation file.
        RawAnimation raw = slot.loops
                ? RawAnimation.begin().thenLoop(name)
                : RawAnimation.begin().then(name, Animation.LoopType.DEFAULT);
        return state.setAndContinue(raw);
    }

    /** Players drawing a bow, so the release can trigger the fire animation. */
    private final Set<Integer> bowDrawn = new HashSet<>();
    /** When each player's bow fire animation ends (game ticks), keyed by entity id. */
    private final Map<Integer, Double> bowFireUntil = new HashMap<>();

    /**
     * The item-use slot: {@link AnimSlot#BOW_FIRE} for the length of its animation after a bow is
     * released, otherwise {@link AnimSlot#EAT}, {@link AnimSlot#DRINK}, {@link AnimSlot#BOW_PULL}
     * or {@link AnimSlot#BOW_HOLD} while using an item. Returns null when no such slot applies or
     * the model has no animation for it.
     */
    private AnimSlot itemSlot(LoadedPlayerModel model, AbstractClientPlayer player, double now) {
        int id = player.m_19879_();
        // use stays null when no item is in use, so the release branch below runs on the first
        // tick after the draw.
        UseAnim use = player.m_6117_() ? player.m_21211_().m_41780_() : null;
        if (use == UseAnim.BOW) {
            // Drawing.
            bowDrawn.add(id);
        } else if (bowDrawn.remove(id) && model.assigned(AnimSlot.BOW_FIRE) != null) {
            // Released: play the fire animation once.
            bowFireUntil.put(id, now + model.lengthTicks(model.assigned(AnimSlot.BOW_FIRE)));
        }
        Double fireUntil = bowFireUntil.get(id);
        if (fireUntil != null) {
            // BOW_FIRE is reported even when no item is in use, for the whole length of the fire
            // animation.
            if (now < fireUntil) return AnimSlot.BOW_FIRE;
            bowFireUntil.remove(id);
        }
        if (use == null) return null; // not using an item
        AnimSlot slot = switch (use) {
            case EAT -> AnimSlot.EAT;
            case DRINK -> AnimSlot.DRINK;
            // The first 20 ticks of drawing are the pull, after that the hold.
            case BOW -> (player.m_21211_().m_41779_() - player.m_21212_()) < 20
                    ? AnimSlot.BOW_PULL : AnimSlot.BOW_HOLD;
            default -> null; // block, spear, spyglass... no dedicated pose
        };
        // Only report a slot the model actually has an animation for.
        return slot != null && model.assigned(slot) != null ? slot : null;
    }

    /**
     * The base pose slot for an actor's live state, most specific first. Sleeping, riding, gliding
     * and creative flight come before the ground checks; creative flight splits into forward,
     * backward and idle by the motion along the facing direction.
     */
    static AnimSlot locomotionSlot(AbstractClientPlayer p, boolean moving) {
        Pose pose = p.m_20089_();
        if (pose == Pose.SLEEPING) return AnimSlot.SLEEP;
        if (p.m_20159_()) return AnimSlot.RIDE;
        if (p.m_21255_()) return AnimSlot.GLIDE;
        // Creative flight: without this the airborne fallback would show the falling pose.
        // Split by the horizontal motion projected onto the facing direction.
        if (FlightState.isFlying(p) && !p.m_20096_()) {
            // Motion since the previous tick, horizontal only.
            Vec3 v = new Vec3(p.m_20185_() - p.f_19854_, 0, p.m_20189_() - p.f_19856_);
            // Degrees to radians (π/180).
            float yaw = p.m_146908_() * 0.017453292F;
            // Projects the motion onto the facing vector (-sin yaw, cos yaw). Example: at yaw 0
            // the player faces +z, and moving 0.1 along z gives forward 0.1.
            double forward = -v.f_82479_ * Mth.m_14031_(yaw) + v.f_82481_ * Mth.m_14089_(yaw);
            // A 0.03 dead zone keeps small drift in the idle flight pose.
            if (forward > 0.03) return AnimSlot.CREATIVE_FLY_FORWARD;
            if (forward < -0.03) return AnimSlot.CREATIVE_FLY_BACKWARD;
            return AnimSlot.CREATIVE_FLY_IDLE;
        }
        // On a ladder/vine, before the airborne branch: climbing is not a jump/fall.
        if (p.m_6147_() && !p.m_20096_()) return AnimSlot.CLIMB;
        // The swimming pose is swimming in water and crawling out of it.
        if (pose == Pose.SWIMMING) return p.m_20069_() ? AnimSlot.SWIM : AnimSlot.CRAWL;
        // In water without the swimming pose: swim when moving, tread water otherwise.
        if (p.m_20069_()) return moving ? AnimSlot.SWIM : AnimSlot.TREAD_WATER;
        // Airborne: rising is a jump, anything else a fall.
        if (!p.m_20096_()) return p.m_20186_() - p.f_19855_ > 0.05 ? AnimSlot.JUMP : AnimSlot.FALL;
        // Crouching splits on motion into sneak walk and sneak idle.
        if (p.m_6047_()) return moving ? AnimSlot.SNEAK_WALK : AnimSlot.SNEAK_IDLE;
        // On the ground: idle, walk, or sprint when the player is sprinting.
        if (!moving) return AnimSlot.IDLE;
        return p.m_20142_() ? AnimSlot.SPRINT : AnimSlot.WALK;
    }

}
