package com.solvovio.loader.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;

import org.joml.Vector3d;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Comic-book style chat text rendered in the world above the player.
 *
 * <h2>How a line is animated</h2>
 * For every incoming message we build an ordered list of {@link Letter}s, each
 * storing its own <i>appear</i> time. Time advances at a configurable
 * <b>letters-per-second</b>, with an extra pause after punctuation. Each letter
 * has its own <b>intro</b> (slides up into place), and the whole bubble shares
 * an <b>outro</b> in which the letters rise and flatten away.
 *
 * <h2>Word wrapping</h2>
 * Long messages are split into <b>lines</b>. A new line starts at the first
 * space once the current line holds more than {@code wrap} characters, or at any
 * character once it holds more than {@code wrap + 25}. Older lines are pushed up
 * as new ones begin.
 *
 * <h2>Reveal direction</h2>
 * <ul>
 *   <li>{@code LEFT_TO_RIGHT}: the first letter appears at the left of the
 *       line and the line fills toward the right.</li>
 *   <li>{@code RIGHT_TO_LEFT}: each line is revealed from its right end toward
 *       its left end, one line after another.</li>
 *   <li>{@code CENTER}: the line grows about its live middle.</li>
 * </ul>
 *
 * <h2>Formatting</h2>
 * Word-processor syntax is parsed into per-letter flags and mapped onto Minecraft
 * chat {@link Style}s: {@code **bold**}, {@code *italic*} (underline via
 * {@code __underline__}, strikethrough {@code ~~strike~~}, and
 * {@code !shaky!} which applies a fast per-letter shake only to those letters).
 * The preset checkboxes force bold/italic for the whole message.
 *
 * <h2>Font size and outline</h2>
 * The bubble's {@code scale} sets the on-screen font size. Setting
 * {@code outlineColor} to a colour draws each letter with the Minecraft font's
 * outline rendering; an empty {@code outlineColor} draws the text with the
 * vanilla drop shadow. The fill colour is {@code textColor}; with
 * {@code gradient} on, each letter swings between {@code textColor} and
 * {@code gradientColor} over time.
 *
 * <h2>Motion</h2>
 * Each letter slides up a few pixels on intro. The idle bob is a small sine
 * scaled by {@code bob}. During the outro the letters rise and squash flat.
 *
 * <h2>Lifetime and distance</h2>
 * There is one bubble per player; a new message replaces it. It is removed once
 * the finished text has held for {@code staySeconds} and the outro has played.
 * Nothing is drawn when the local player is more than 48 blocks away.
 *
 * <h2>Sound</h2>
 * When a sound event is set, a short blip plays as letters appear (every
 * {@code soundEvery}-th letter, spaces excluded), at {@code soundVolume} and with
 * the pitch varied around {@code soundPitch} by {@code soundVariation}.
 *
 * <p>Text only shows while the bubble {@code enabled} switch is on.
 */
public final class ChatText {

    /** Ticks for a single letter to appear / for the outro. */
    private static final float INTRO_TICKS = 5f;
    /**
     * The outro overlaps the hold: it starts OUTRO_TICKS before done + stay and reaches full
     * strength at done + stay. The letters then sit fully squashed for another OUTRO_TICKS before
     * the bubble is removed.
     */
    private static final float OUTRO_TICKS = 10f;
    /** Rough width of a space, in world font units. */
    private static final float SPACE_WIDTH = 5f;
    /** Vertical distance between stacked lines, in font units. */
    private static final float LINE_SPACING = 10f;
    /** Hard upper bound on message length. */
    private static final int MAX_CHARS = 200;
    /** Bright (un-fogged) lighting for the glyphs. */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private ChatText() {}

    /**
     * Used only to vary the pitch of the letter blips.
     */
    private static final Random RANDOM = new Random();

    // ------------------------------------------------------------- data model

    /** One character with its appear time and which line it sits on. */
    private static final class Letter {
        String text;
        int flags;
        float width;
        float x;       // position along its line (0..lineWidth), accumulated
        int line;      // which stacked line it belongs to
        int index;
        /**
         * Holds a time relative to the message start until show() adds bubble.start.
         */
        float appear;  // absolute game time, in ticks, at which this letter appears
        /** Set once the letter has been judged for sound, so no letter clicks twice across frames. */
        boolean soundJudged;
    }

    /** One speech bubble: its letters and its timing. */
    private static final class Bubble {
        final List<Letter> letters = new ArrayList<>();
        /**
         * Each entry leaves out a trailing space, so a wrapped line centres on its visible glyphs.
         */
        final float[] lineWidth; // visual width of each stacked line
        final int lines;
        float start;
        /**
         * Absolute tick one pacing step after the last letter. Example at 10 letters/s with "hi.":
         * appear offsets 0, 2, 4, then done = start + 10, because the "." adds its 4-tick pause.
         */
        float done; // last moment anything appears (so we can measure the hold)

        /** How long, in ticks, the finished text holds before the outro. */
        float stay;

        Bubble(List<Letter> all, float[] lineWidth) {
            letters.addAll(all);
            this.lineWidth = lineWidth;
            this.lines = lineWidth.length;
        }
    }

    /** The last bubble per player. */
    private static final Map<UUID, Bubble> BUBBLES = new HashMap<>();

    /** Drop everything so a rejoin never replays stale text. */
    static void clear() {
        BUBBLES.clear();
    }

    /**
     * Show {@code message} above {@code who}'s {@code model}.
     * No-op while the bubble {@code enabled} switch is off.
     */
    public static void show(UUID who, LoadedPlayerModel model, String message) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || model == null) return;
        if (!model.config.chatText.enabled) return; //* text only shows while enabled (Bone Management)

        // Stripping comes before the empty check, so a whitespace-only message shows nothing.
        String text = message.strip();
        if (text.isEmpty()) return;
        // The cap counts UTF-16 chars of the raw text, so formatting markers count toward the 200.
        if (text.length() > MAX_CHARS) text = text.substring(0, MAX_CHARS); //* character cap

        PlayerModelConfig.ChatText cfg = model.config.chatText;
        Font font = mc.f_91062_;

        //* Build per-letter entries and wrap by character count.
        //* Each letter appears when time reaches it; time advances at a fixed pace
        //* and pauses at "."/","/"!"/"?".
        List<List<Letter>> lines = new ArrayList<>();
        lines.add(new ArrayList<>());

        List<Marked> marked = parse(text);
        // Example: 10 letters per second gives 2 ticks per letter.
        float tickDelay = 20f / cfg.lettersPerSecond; // in game ticks (20 tps)
        float time = 0f;
        List<Letter> all = new ArrayList<>();
        for (Marked m : marked) {
            String s = m.text;

            Letter l = new Letter();
            l.text = s;
            l.flags = m.flags;
            // A space gets a fixed width instead of a measured one.
            l.width = s.equals(" ") ? SPACE_WIDTH
                : font.m_92852_(Component.m_237113_(s).m_130948_(styleFor(cfg, m.flags)));
            l.index = all.size();
            l.appear = time;
            List<Letter> current = lines.get(lines.size() - 1);
            l.line = lines.size() - 1;
            current.add(l);
            all.add(l);

            // The pause is added after the punctuation letter, so it delays the letter that
            // follows.
            time += tickDelay + pauseFor(s);

                    //* Start a new line after a space once the line is past wrap, or
                    //* anywhere once an unbroken run is past wrap + 25 characters.
                    if (current.size() > cfg.wrap + 25 || (s.equals(" ") && current.size() > cfg.wrap)) {
                        // The check runs after the letter is added, so a breaking space stays at
                        // the end of the old line. With wrap = 20, a line breaks after a space
                        // once it holds 21 or more letters, or after any letter once it holds 46.
                        lines.add(new ArrayList<>());
                }
        }
        // The last letter may have opened a new line; removing that empty line keeps the line
        // count and widths matched to real text.
        if (lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }

        //* Lay each line out left->right and note its visual width.
        float[] widths = new float[lines.size()];
        for (int li = 0; li < lines.size(); li++) {
            float x = 0;
            for (Letter l : lines.get(li)) {
                l.x = x;
                x += l.width;
            }
            widths[li] = x;
            List<Letter> row = lines.get(li);
            // Subtract the trailing space so it does not pull the centre.
            if (!row.isEmpty() && row.get(row.size() - 1).text.equals(" ")) {
                widths[li] -= SPACE_WIDTH;
            }
        }

        //* Right-to-left: restamp the appear times so the reveal front sweeps from the
        //* right edge toward the left – letters closer to the right show first.
        //* Walk the lines in order but each line right->left, so a fresh line beneath
        //* the previous one starts on the right and builds leftward in turn.
        if (cfg.reveal == PlayerModelConfig.ChatText.Reveal.RIGHT_TO_LEFT) {
            // The total reveal time is the same as left to right: every letter still adds its
            // delay and pause once. Here a pause follows the letter in reveal order.
            float t = 0f;
            for (List<Letter> row : lines) {
                for (int k = row.size() - 1; k >= 0; k--) {
                    Letter l = row.get(k);
                    l.appear = t;
                    t += tickDelay + pauseFor(l.text);
                }
            }
            time = t;
        }

        Bubble bubble = new Bubble(all, widths);
        // The start is taken on a whole tick with no partial-tick offset.
        bubble.start = gameTime(0f);
        bubble.done = bubble.start + time;
        bubble.stay = cfg.staySeconds * 20f; //* how long, in ticks, the finished text holds
        //* Shift every letter's appear time to start after our clock-time origin
        //* so the reveal begins now relative to render time.
        for (Letter l : all) l.appear += bubble.start;
        // Replaces any earlier bubble for this player, including its sound progress.
        BUBBLES.put(who, bubble);
    }

    //      formatting  (word-processor syntax -> per-letter flag mask)

    /** A single character plus the formatting flags that apply to it. */
    private record Marked(String text, int flags) { }

    //* Bit flags a character can carry
    static final int BOLD = 1;
    /**
     * Flags are OR-ed, so one letter can be bold, italic and shaky at once.
     */
    static final int ITALIC = 1 << 1;
    static final int UNDERLINE = 1 << 2;
    static final int STRIKE = 1 << 3;
    /** A fast per-letter shake (the {@code !} marker). */
    static final int SHAKE = 1 << 4;

    /**
     * Delimiters, ordered longest-first so {@code **bold**} wins over {@code *i*}.
     * Each maps to a flag. Paired markers toggle on/off.
     */
    private static final String[] DELIMITERS = {"**", "__", "~~", "*", "_", "!"};

    /**
     * "*" and "_" are toggled separately but both give ITALIC.
     */
    private static int flagFor(String delimiter) {
        return switch (delimiter) {
            case "**" -> BOLD;
            case "__" -> UNDERLINE;
            case "~~" -> STRIKE;
            case "!" -> SHAKE;       //* shaky
            default -> ITALIC; // * and _
        };
    }

    /**
     * Walk {@code text}, turning delimiters into per-letter flags. Paired markers
     * toggle, so {@code **bold** plain} bolds only the word. Unmatched markers
     * fall through as ordinary characters so nothing is silently dropped.
     */
    private static List<Marked> parse(String text) {
        List<Marked> out = new ArrayList<>();
        Set<String> active = new HashSet<>();
        int i = 0;
        boolean afterMarker = false;
        while (i < text.length()) {
            boolean consumed = false;
            for (String d : DELIMITERS) {
                if (text.startsWith(d, i)) {
                    // The start of the text counts as following whitespace.
                    boolean prevSpace = i == 0 || Character.isWhitespace(text.charAt(i - 1));
                    if (active.contains(d)) {
                        //* toggle off (only when it is not glued to a word)
                        if (!prevSpace) {
                            active.remove(d);
                            i += d.length();
                            consumed = true;
                            afterMarker = true;
                            break;
                        }
                    } else if ((prevSpace || afterMarker) && i + d.length() < text.length()
                        && !Character.isWhitespace(text.charAt(i + d.length()))
                        && !text.startsWith(d, i + d.length())
                        && hasCloser(text, d, i + d.length())) {
                        // A marker opens only after whitespace, the text start or another marker.
                        // It also needs a character right after it that is neither a space nor the
                        // same marker, so "!!" stays text, and a closer further on.
                        active.add(d);
                        i += d.length();
                        consumed = true;
                        afterMarker = true; //* lets stacked markers such as "***x***" open together
                        break;
                    }
                }
            }
            // Re-scan from the new position so adjacent markers are all consumed.
            if (consumed) continue;

            int flags = 0;
            for (String d : active) flags |= flagFor(d);
            // Code points keep a surrogate pair together as one letter.
            int cp = text.codePointAt(i);
            out.add(new Marked(new String(Character.toChars(cp)), flags));
            i += Character.charCount(cp);
            afterMarker = false;
        }
        return out;
    }

    //* True if {@code d} appears again after {@code from} not preceded by whitespace,
    //* so a lone "!" (or any stray run) never swallows the rest of the message.
    private static boolean hasCloser(String text, String d, int from) {
        for (int j = text.indexOf(d, from); j >= 0; j = text.indexOf(d, j + 1)) {
            // j is at least from, which is at least 1, so charAt(j - 1) stays in range. Only
            // existence is checked, not which marker it would close.
            if (!Character.isWhitespace(text.charAt(j - 1))) return true;
        }
        return false;
    }

    /**
     * Map flags + preset toggles onto a Minecraft chat {@link Style}. The preset
     * checkboxes act as a baseline (so bold-all / italic-all still work); inline
     * markers layer on top.
     */
    private static Style styleFor(PlayerModelConfig.ChatText cfg, int flags) {
        // The preset toggles are OR-ed in, so a marker can add bold or italic but cannot remove
        // the preset.
        return Style.f_131099_
            .m_131136_(cfg.bold || (flags & BOLD) != 0)
            .m_131155_(cfg.italic || (flags & ITALIC) != 0)
            .m_131162_((flags & UNDERLINE) != 0)
            .m_178522_((flags & STRIKE) != 0);
    }

    // ---------------------------------------------------------- local sending

    /**
     * Show {@code message} above the <i>local</i> player.
     * Reports back on screen when Chat text is not available so the user knows
     * what is missing.
     */
    public static void showLocal(String message) {
        Minecraft mc = Minecraft.m_91087_();
        LoadedPlayerModel model = ModelLibrary.get().active();
        if (mc.f_91074_ == null) return;
        if (model == null || !model.config.chatText.enabled) {
            //* Either no model is selected, or Chat text is switched off in its config.
            mc.f_91074_.m_5661_(Component.m_237113_(
                "SolvovioLoader: switch on Chat text in the K menu (Bone Management) first."), true);
            return;
        }
        show(mc.f_91074_.m_20148_(), model, message);
    }

    //   timing

    /** Extra hold, in ticks, at a comma or a sentence stop – {@code .}, {@code !}, {@code ?}. */
    private static float pauseFor(String s) {
        // A "!" consumed as a shake marker never becomes a letter, so only a literal "!" pauses.
        return switch (s) {
            case "." , "!" , "?" -> 4f;
            case "," -> 2f;
            default -> 0f;
        };
    }

    /** Game time in ticks, partial-tick interpolated for smooth per-letter motion. */
    private static float gameTime(float partial) {
        Minecraft mc = Minecraft.m_91087_();
        // With no world loaded this returns 0.
        return mc.f_91073_ == null ? 0f : mc.f_91073_.m_46467_() + partial;
    }

    //    rendering

    /**
     * Draw the live bubble for {@code player}, animating each letter, or nothing
     * when there is none live or the local player is out of range. A finished
     * bubble, or one whose Chat text was switched off, is removed.
     *
     * <p>The text is anchored at the configured bone, or above the head when no
     * bone is set or found.
     */
    static void render(AbstractClientPlayer player, LoadedPlayerModel model,
                       float partial, PoseStack pose, MultiBufferSource buffers) {
        Bubble b = BUBBLES.get(player.m_20148_());
        if (b == null) return;
        PlayerModelConfig.ChatText cfg = model.config.chatText;

        float now = gameTime(partial);
        // Example: done = 100, stay = 60 → the outro runs from 150 to 160, and the bubble goes
        // after 170.
        float end = b.done + b.stay + OUTRO_TICKS; //* last instant anything is on screen
        // Switching Chat text off discards the bubble, so turning it back on does not replay old
        // text.
        if (!cfg.enabled || now > end) {
            BUBBLES.remove(player.m_20148_());
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Compares squared distance against 48². An out-of-range bubble is kept and still expires
        // on time.
        if (mc.f_91074_ != null && mc.f_91074_.m_20280_(player) > 48.0 * 48.0) return; //* distance gate

        //* Anchor: the bone's world position expressed relative to the player,
        //* nudged by the per-bubble height offset.
        double ax = 0, ay = 0, az = 0;
        // An empty bone name skips the lookup and uses the head anchor.
        GeoBone bone = cfg.bone.isEmpty() ? null
            : model.baked.getBone(cfg.bone).orElse(null);
        if (bone != null) {
            Vector3d p = bone.getWorldPosition();
            ax = p.x - player.m_20185_();
            ay = p.y - player.m_20186_();
            az = p.z - player.m_20189_();
        } else {
            // The player's height times the model scale, plus 0.3 blocks.
            ay = player.m_20206_() * model.config.scale + 0.3;
        }
        ay += cfg.heightOffset;

        //* Chat sounds
        if (!cfg.sound.isEmpty()) {
            // Runs every frame; soundJudged makes each letter count once, in whatever order they appear.
            for (Letter l : b.letters) {
                if (l.soundJudged) continue;              //* already judged
                if (now < l.appear) continue;             //* hasn't appeared yet -> try again next frame
                l.soundJudged = true;                     //* appeared: accounted for, whether or not it clicks
                if (l.text.equals(" ")) continue;
                // index counts spaces too. With soundEvery = 3, only indices 0, 3, 6… can click,
                // and a space at such an index stays silent.
                if ((l.index % cfg.soundEvery) != 0) continue; //* only every soundEvery-th letter
                // Example: pitch 1.0 with variation 0.2 gives 0.8 to 1.2. The result is then
                // clamped to 0.5–2.0.
                float pitch = cfg.soundPitch                   //* pitch +/- variation
                    + (RANDOM.nextFloat() - 0.5f) * 2f * cfg.soundVariation;
                ChatSounds.play(cfg.sound, player.m_20185_() + ax, player.m_20186_() + ay, player.m_20189_() + az,
                    cfg.soundVolume, Mth.m_14036_(pitch, 0.5f, 2.0f));
            }
        }

        float outro = Mth.m_14036_((now - b.done - b.stay + OUTRO_TICKS) / OUTRO_TICKS, 0f, 1f);

        //* size from the configured text scale
        float s = 0.025f * cfg.scale;

        // Each push has a matching pop, for the bubble and for each letter.
        pose.m_85836_();
        pose.m_85837_(ax, ay, az);
        pose.m_252781_(mc.m_91290_().m_253208_());
        // s converts font units to blocks. At scale 1, the 10-unit line spacing is 0.25 blocks. X
        // and Y are negated to turn font space into this frame.
        pose.m_85841_(-s, -s, s);

        Font font = mc.f_91062_;
        // An unparsable colour falls back to these defaults.
        int textColor = parse(cfg.textColor, 0xD5E7EB);
        int gradient = parse(cfg.gradientColor, 0xFF8FD0);
        boolean outline = !cfg.outlineColor.isEmpty(); //* any colour -> outline; empty -> shadowed text
        int outlineColor = parse(cfg.outlineColor, 0x000000);

        //* How many lines have begun so far; appended lines push the older ones up.
        int shown = 0;
        // Example: with 3 lines begun, line 0 sits 20 units up and line 2 at 0. The newest line
        // always sits at 0.
        for (Letter l : b.letters) if (now >= l.appear) shown = Math.max(shown, l.line + 1);

        for (Letter l : b.letters) {
            // Spaces are never drawn, but their width is already in every following x.
            if (l.text.equals(" ")) continue;
            if (now < l.appear) continue;

            float intro = Mth.m_14036_((now - l.appear) / INTRO_TICKS, 0f, 1f);

            //* pop in: exponential ease as the letter slides up into place.
            float drop = 1f - intro;
            // The offset falls from 1 at intro 0 to about 0.03 at intro 0.5. The drop <= 0 test
            // forces an exact 0 once the intro ends; the formula alone would leave 2^-10.
            float expIn = drop <= 0f ? 0f : (float) Math.pow(2.0, 10.0 * (drop - 1.0));

            //* A gentle idle bob. Each letter is offset in time, so the bob flows
            //* along the line.
            float bob = (float) Math.sin((now - b.start) / 5.0 + l.index / 2.0) * 0.5f * cfg.bob;

            //* Height = rolling bob - pop-in offset + outro rise.
            float up = bob - expIn * 5f + outro * 4f;

            //* During the outro the letters flatten vertically.
            float squash = Math.max(0.01f, 1f - outro);

            // Both cases centre on a width; CENTER uses the width landed so far, the rest use the
            // final lineWidth.
            float x = switch (cfg.reveal) {
                //* Centre out: the line grows about its live middle.
                case CENTER -> centredX(b, l, now);
                //* The directional reveals share the centred layout; show() already
                //* stamped the appear times in the reveal order.
                default -> l.x - b.lineWidth[l.line] / 2f;
            };
            // Older lines are lifted by LINE_SPACING for each line begun after them.
            float lineY = (shown - 1 - l.line) * LINE_SPACING;
            //* Colour: with the gradient on, each letter swings between the fill and
            //* gradient colours over time, offset along the text.
            int color = textColor;
            if (cfg.gradient) {
                // The sine argument advances 2 × gradientSpeed radians per second. At speed 1 a
                // full swing takes about 3.1 s, and neighbouring letters are 0.3 rad apart.
                float t = 0.5f + 0.5f * (float) Math.sin((now / 20f) * cfg.gradientSpeed * 2f + l.index * 0.3f);
                color = lerpLinear(textColor, gradient, t);
            }

            pose.m_85836_();
            //* Per-letter shake for letters marked with "!" (the delimiter). It
            //* changes once per game tick and is sub-pixel so it reads as a shiver.
            //* It keys off the game tick plus a per-letter hash so each letter
            //* jitters out of step.
            float shakeX = 0f, shakeY = 0f;
            if ((l.flags & SHAKE) != 0) {
                // Flooring now makes the offset change only once per tick. The amplitude is 0.7
                // font units on each axis.
                double step = Math.floor(now) * 12.9898 + l.index * 78.233;
                shakeX = (float) Math.sin(step) * 0.7f;
                shakeY = (float) Math.sin(step * 1.7 + 3.1) * 0.7f;
            }
            //* Translate to the letter's on-line position, then draw its glyph at
            //* the origin (the text draw is left-anchored there). Flip Y so larger y
            //* is up. The squash scales about the letter, keeping it on its baseline.
            pose.m_252880_(x + shakeX, -(lineY + up + shakeY), 0f);
            pose.m_85841_(1f, squash, 1f);

            Component letter = Component.m_237113_(l.text).m_130948_(styleFor(cfg, l.flags));
            // parse() keeps only 24 bits, so full alpha is added here.
            int a = 0xFF000000;
            if (outline) {
                font.m_168645_(letter.m_7532_(), 0, -8,
                    a | color, a | outlineColor, pose.m_85850_().m_252922_(), buffers, FULL_BRIGHT);
            } else {
                //* Plain text with the vanilla drop shadow.
                font.m_272077_(letter, 0, -8, a | color,
                    true, pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);
            }
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    /**
     * The on-line X of {@code l}, but drawn about the <b>live</b> centre of its
     * line: the line's width is taken from the letters as they land, so
     * the first letter arrives in place and neighbours spread outward around it
     * as the line grows.
     */
    private static float centredX(Bubble b, Letter l, float now) {
        // Letters not yet appeared contribute 0 (p clamps to 0). Spaces count at full width,
        // unlike lineWidth.
        float width = 0f;
        for (Letter other : b.letters) {
            if (other.line != l.line || other.text.isEmpty()) continue;
            // Halfway through a letter's intro it adds half its width.
            float p = Mth.m_14036_((now - other.appear) / INTRO_TICKS, 0f, 1f);
            //* cosine ease toward the letter's full advance width.
            width += other.width * (0.5f - 0.5f * (float) Math.cos(Math.PI * p));
        }
        return l.x - width / 2f;
    }

    //     colour helpers

    /** Parse {@code #RRGGBB} (or bare hex), falling back on {@code fallback}. */
    private static int parse(String hex, int fallback) {
        try {
            String h = hex.startsWith("#") ? hex.substring(1) : hex;
            // Only the low 24 bits are kept. A value too large for an int throws and falls back.
            return Integer.parseInt(h, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Convert one sRGB channel to linear light, in {@code 0..1}. */
    private static double toLinear(int c) {
        double v = c / 255.0;
        // This is the standard sRGB transfer curve.
        return v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
    }

    /** Convert a linear-light channel back to sRGB, clamped to {@code 0..255}. */
    private static int toSrgb(double v) {
        // Example: halfway between black and white gives linear 0.5, which comes back as 188, not
        // 128.
        double c = v <= 0.0031308 ? v * 12.92 : 1.055 * Math.pow(v, 1.0 / 2.4) - 0.055;
        return Mth.m_14045_((int) Math.round(c * 255.0), 0, 255);
    }

    /** Linear-light interpolation of two colours by {@code t} in {@code 0..1}. */
    private static int lerpLinear(int a, int b, float t) {
        int out = 0;
        // Shifts 16, 8 and 0 cover R, G and B. Alpha is dropped, and callers add it back.
        for (int shift = 16; shift >= 0; shift -= 8) {
            double x = toLinear((a >> shift) & 0xFF);
            double y = toLinear((b >> shift) & 0xFF);
            out |= toSrgb(x + (y - x) * t) << shift;
        }
        return out;
    }
}
