package com.solvovio.loader.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-model settings, stored in the model's solvovio.json.
 */
public class PlayerModelConfig {

    /** Scale applied to the whole player model. */
    public float scale = 1.0f;

    /** Whether vanilla motion (arm swing, sneaking, item usage) still plays. */
    public boolean vanillaMotion = true;

    /** Content-warning bits; only the lowest three are read. */
    public int contentWarnings = 0;

    /** Vanilla-style head tracking. */
    public boolean headTracking = true;
    public String headBone = "head";

    /** Lean the whole model when swimming/gliding/riding, like vanilla. */
    public boolean autoTilt = true;

    /** Show the model's head in the player list. */
    public boolean tabHead = true;

    /** Bones the held items are attached to. */
    public String mainHandBone = "";
    public String offHandBone = "";

    /** Flip the direction hanging limbs swing, per axis. */
    public boolean flipPhysicsForward = false;
    public boolean flipPhysicsSide = false;

    /** The bone shown as the first-person hands, and its offset. */
    public String firstPersonHandBone = "";
    public float handOffsetX = 0f;
    public float handOffsetY = 0f;
    public float handOffsetZ = 0f;

    /** First-person eye height above the feet, in blocks. */
    public float firstPersonEyeHeight = VANILLA_EYE_HEIGHT;

    /**
     * Equal to the default of firstPersonEyeHeight, so an untouched config keeps the vanilla eye
     * level.
     */
    public static final float VANILLA_EYE_HEIGHT = 1.62f;

    // --- Animation intro/outro -------------------------------------------
    /** Animation name → intro/outro clip played around it. */
    public Map<String, String> animationIntros = new LinkedHashMap<>();
    /**
     * Linked maps keep entries in the order they were added, so iteration follows that order.
     */
    public Map<String, String> animationOutros = new LinkedHashMap<>();

    /** Animation name → start-part/end-part clips. */
    public Map<String, String> animationStarts = new LinkedHashMap<>();
    public Map<String, String> animationEnds = new LinkedHashMap<>();

    /** The input that drives a {@link Driven} animation. */
    public enum Driver {
        HEAD_YAW("Head yaw (left / right)"),
        HEAD_PITCH("Head pitch (up / down)"),
        HEALTH("Health");

        public final String label;
        Driver(String label) { this.label = label; }
    }

    // --- Emotes -----------------------------------------------------------
    /** A play-on-demand animation. */
    public static class Emote {
        public String name = "New emote";
        public String animation = "";   // an entry of animations
        public String start = "";       // optional intro before the animation
        public String end = "";         // optional outro after it
        public boolean hold = false;
        public boolean stopOnMove = true;
    }

    public List<Emote> emotes = new ArrayList<>();

    // --- Driven animations -----------------------------------------------
    /** Play an animation at the strength of head movement or health. */
    public static class Driven {
        public String animation = "";   // an entry of animations
        public Driver driver = Driver.HEAD_YAW;
        public boolean flip = false;    // swap which end of the axis means full
    }

    public List<Driven> driven = new ArrayList<>();

    // --- Chat bubble ------------------------------------------------------
    /** A text bubble shown at the model. */
    public static class ChatText {
        public boolean enabled = false;
        public boolean localOnly = false;
        public String textColor = "#D5E7EB";
        /** Empty = the default outline; otherwise a hex colour. */
        public String outlineColor = "";
        public boolean bold = false;
        public boolean italic = false;
        /** Blend the text colour toward {@link #gradientColor}. */
        public boolean gradient = false;
        public String gradientColor = "#FF8FD0";
        public float gradientSpeed = 1f;
        public float scale = 1f;
        public float heightOffset = 0f;
        /** Bone to follow; empty = the default position. */
        public String bone = "";
        /** How text appears: from the centre, or one letter at a time from either end. */
        public enum Reveal {
            CENTER("From the center"),
            LEFT_TO_RIGHT("Left to right"),
            RIGHT_TO_LEFT("Right to left");

            public final String label;
            Reveal(String label) { this.label = label; }
        }
        public Reveal reveal = Reveal.CENTER;
        /** Letters revealed per second. */
        public float lettersPerSecond = 20f;
        /** Seconds the text stays after being typed out. */
        public float staySeconds = 2f;
        public float bob = 1f;
        /** Line wrap width in characters. */
        public int wrap = 35;
        /** Sound played while letters are revealed; empty = none. */
        public String sound = "";
        public float soundVolume = 0.6f;
        public float soundPitch = 1f;
        public float soundVariation = 0.1f;
        public int soundEvery = 2;
    }

    public ChatText chatText = new ChatText();

    // --- Animation sounds -------------------------------------------------
    /** Sounds played at points in an animation, optionally from a bone's position. */
    public static final int MAX_SOUND_FRAMES = 64;
    public Map<String, List<SoundFrame>> animationSounds = new LinkedHashMap<>();

    public static class SoundFrame {
        /**
         * A float, so a sound can fall between whole ticks.
         */
        public float tick = 0f;
        /** Sound resource id; empty = not set. */
        public String sound = "";
        public String bone = "";
        public float volume = 1f;
        public float pitch = 1f;
    }

    // --- Random and global animations ------------------------------------
    public static final int MAX_RANDOM = 4;
    public static final int MAX_GLOBAL = 4;
    public List<String> globalAnimations = new ArrayList<>();

    public List<RandomAnim> randomAnims = new ArrayList<>();

    public static class RandomAnim {
        public String animation = "";
        /**
         * Nothing here keeps minSeconds at or below maxSeconds.
         */
        public float minSeconds = 3f;
        public float maxSeconds = 8f;
    }

    // --- Toggleable layer groups -----------------------------------------
    /** Named groups of bones the player can switch on and off. */
    public static final int MAX_TOGGLES = 32;

    public List<Toggle> toggles = new ArrayList<>();

    public static class Toggle {
        public String name = "Layer";
        public List<String> bones = new ArrayList<>();
        public boolean on = true;
        /** Whether it starts on; null follows {@link #on}. */
        public Boolean defaultOn = null;
        public int priority = 0;
        /** Shows a slider instead of a checkbox. */
        public boolean slider = false;
        public float value = 0f;
        public float defaultValue = 0f;
        public int keySlot = 0;
        /** Looped while on; {@link #onAnimation}/{@link #offAnimation}
         *  play when switching on and off. */
        public String loopAnimation = "";
        public String onAnimation = "";
        public String offAnimation = "";
    }

    // --- Animation → animation map ----------------------------------------
    /** character animation name → model animation name. */
    public Map<String, String> animations = new LinkedHashMap<>();

    // --- Secondary physics -------------------------------------------------
    public static class PhysicsBone {
        public enum Mode {SPRING, HANG, FLOP, TRAIL}

        /**
         * The tuning defaults below match the HANG preset, so a new bone agrees with its default
         * mode without calling applyPreset().
         */
        public Mode mode = Mode.HANG;
        public float strength = 1f;

        // Tuning, set from the mode by applyPreset().
        public float stiffness = 40f;   // pull toward the rest pose
        public float damping = 5f;      // how fast motion dies out
        public float gravity = 0.5f;    // how much it hangs
        public float limit = 60f;       // maximum swing, degrees

        /** Apply the current mode's tuning. */
        public void applyPreset() {
            // Only stiffness, damping and gravity are overwritten. limit and strength are kept.
            // Changing mode without calling this leaves the previous mode's tuning in place.
            switch (mode) {
                // Zero gravity means a spring bone does not sag toward hanging.
                case SPRING -> { stiffness = 60f; damping = 4f; gravity = 0f; }
                case HANG -> { stiffness = 40f; damping = 5f; gravity = 0.5f; }
                case FLOP -> { stiffness = 90f; damping = 7f; gravity = 0.3f; }
                case TRAIL -> { stiffness = 35f; damping = 6f; gravity = 0.5f; }
            }
        }

        public boolean reactToAnimation = false;

        public boolean squashStretch = false;
        public float squashAmount = 0.15f;
        public float squashStrength = 1f;
    }

    public Map<String, PhysicsBone> physics = new LinkedHashMap<>();
}
