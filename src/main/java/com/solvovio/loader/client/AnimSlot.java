/*
 * Names the player model's animation slots and supplies lookups over them: byId turns a stored id
 * back into a slot, looksLike checks a file's animation name against a slot by substring hints,
 * and fallbacks lists which other slots to try when a slot has nothing assigned. isOverlay
 * separates the seven action and damage slots from the body-state slots. Every id is the
 * constant's name in lower case, which is the form byId matches.
 */
package com.solvovio.loader.client;

import java.util.List;
import java.util.Locale;

/**
 * The animation slots a player model can fill, each with an id, a display
 * label and whether it loops, plus name hints for matching animations to
 * slots.
 */
public enum AnimSlot {
    // ground locomotion
    IDLE("idle", "Idle", true),
    WALK("walk", "Walk", true),
    SPRINT("sprint", "Sprint", true),
    SNEAK_IDLE("sneak_idle", "Sneak (still)", true),
    SNEAK_WALK("sneak_walk", "Sneak (moving)", true),
    // vertical + posture
    JUMP("jump", "Jump (rising)", false),
    FALL("fall", "Fall", true),
    SWIM("swim", "Swim", true),
    TREAD_WATER("tread_water", "Float in water", true),
    CRAWL("crawl", "Crawl", true),
    GLIDE("glide", "Elytra glide", true),
    // creative flight
    CREATIVE_FLY_IDLE("creative_fly_idle", "Creative fly (hover)", true),
    CREATIVE_FLY_FORWARD("creative_fly_forward", "Creative fly (forward)", true),
    CREATIVE_FLY_BACKWARD("creative_fly_backward", "Creative fly (backwards)", true),
    // special states
    CLIMB("climb", "Climb", true),
    RIDE("ride", "Riding", true),
    SLEEP("sleep", "Sleep", true),
    // action overlays
    ATTACK("attack", "Swing / attack", false),
    EAT("eat", "Eat", true),
    DRINK("drink", "Drink", true),
    BOW_PULL("bow_pull", "Pull back bow", false),
    BOW_HOLD("bow_hold", "Using bow (drawn)", true),
    BOW_FIRE("bow_fire", "Bow fire", false),
    // damage overlay
    HURT("hurt", "Hurt", false);

    /**
     * Key for byId, matched exactly and case-sensitively.
     */
    public final String id;
    public final String label;
    /**
     * False only for JUMP, ATTACK, BOW_PULL, BOW_FIRE and HURT, the one-shot motions.
     */
    public final boolean loops;

    AnimSlot(String id, String label, boolean loops) {
        this.id = id;
        this.label = label;
        this.loops = loops;
    }

    /**
     * Other slots to ask when this one is unpicked, most specific first.
     * Crawl asks swim first before falling back to walk and idle.
     */
    public List<AnimSlot> fallbacks() {
        // Lists are direct, not chained: CRAWL names SWIM but not SWIM's own TREAD_WATER, so a
        // caller wanting deeper fallbacks must follow them itself. IDLE and every overlay slot get
        // an empty list.
        return switch (this) {
            case SNEAK_WALK -> List.of(SNEAK_IDLE, WALK, IDLE);
            case SPRINT -> List.of(WALK, IDLE);
            case FALL, JUMP -> List.of(IDLE);
            case TREAD_WATER -> List.of(IDLE);
            case SWIM -> List.of(TREAD_WATER, WALK, IDLE);
            case CRAWL -> List.of(SWIM, WALK, IDLE);
            case GLIDE -> List.of(IDLE);
            case SNEAK_IDLE, WALK -> List.of(IDLE);
            case CREATIVE_FLY_FORWARD, CREATIVE_FLY_BACKWARD -> List.of(CREATIVE_FLY_IDLE, FALL, IDLE);
            case CREATIVE_FLY_IDLE -> List.of(FALL, IDLE);
            case CLIMB, RIDE, SLEEP -> List.of(IDLE);
            default -> List.of();
        };
    }

    /** Whether this slot is an action/damage overlay rather than a body state. */
    public boolean isOverlay() {
        // Exactly the slots grouped under the action and damage comments; every other slot is a
        // body state.
        return switch (this) {
            case ATTACK, EAT, DRINK, BOW_PULL, BOW_HOLD, BOW_FIRE, HURT -> true;
            default -> false;
        };
    }

    /* ---- name hints: whether an animation name looks like it fits this slot ---- */

    private static final String[] CROUCH = {"sneak", "crouch"};
    private static final String[] WATER = {"swim", "water", "float", "tread"};

    public boolean looksLike(String animationName) {
        // Lowercased with the root locale so matching does not depend on the user's language;
        // every needle below is lower case.
        String n = animationName.toLowerCase(Locale.ROOT);
        boolean bow = n.contains("bow");
        return switch (this) {
            // The exclusions keep posture names out of IDLE: "crouch_idle" fails here but passes
            // SNEAK_IDLE, and "fly_idle" goes to CREATIVE_FLY_IDLE instead.
            case IDLE -> has(n, "idle", "stand") && !has(n, CROUCH) && !has(n, WATER)
                    && !has(n, "sleep") && !has(n, "fly");
            case WALK -> has(n, "walk") && !has(n, CROUCH);
            case SPRINT -> has(n, "sprint", "run");
            case SNEAK_IDLE -> has(n, CROUCH) && has(n, "idle", "still");
            case SNEAK_WALK -> has(n, CROUCH) && has(n, "walk", "move");
            case JUMP -> has(n, "jump");
            case FALL -> has(n, "fall");
            case SWIM -> has(n, "swim") && !has(n, "idle");
            // Complements SWIM: "swim_idle" is rejected by SWIM's idle exclusion and accepted
            // here, while "swim_fast" matches only SWIM.
            case TREAD_WATER -> has(n, "tread", "float") || (has(n, "swim") && has(n, "idle"));
            case CRAWL -> has(n, "crawl", "prone");
            case GLIDE -> has(n, "glide", "elytra");
            case CLIMB -> has(n, "climb", "ladder");
            case CREATIVE_FLY_IDLE -> has(n, "fly") && has(n, "idle", "hover");
            case CREATIVE_FLY_FORWARD -> has(n, "fly") && has(n, "forward");
            // The needle "back" also matches "backward" and "backwards".
            case CREATIVE_FLY_BACKWARD -> has(n, "fly") && has(n, "back");
            case RIDE -> has(n, "ride", "riding", "sit", "mount");
            case SLEEP -> has(n, "sleep", "bed");
            case ATTACK -> has(n, "attack", "swing", "punch", "hit");
            case EAT -> has(n, "eat");
            case DRINK -> has(n, "drink");
            // All three bow slots require "bow" in the name, so "draw_sword" matches none of them.
            case BOW_PULL -> bow && has(n, "pull", "draw");
            case BOW_HOLD -> bow && has(n, "hold", "aim", "using");
            case BOW_FIRE -> bow && has(n, "fire", "shoot", "release");
            case HURT -> has(n, "hurt", "damage");
        };
    }

    /**
     * True when any needle is a substring of the name; with no needles it returns false.
     */
    private static boolean has(String name, String... needles) {
        for (String needle : needles) if (name.contains(needle)) return true;
        return false;
    }

    /**
     * Linear scan over all constants; an unknown or null id yields null rather than an exception.
     */
    public static AnimSlot byId(String id) {
        for (AnimSlot s : values()) if (s.id.equals(id)) return s;
        return null;
    }
}
