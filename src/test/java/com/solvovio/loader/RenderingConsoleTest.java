/*
 * Runs the console host with scripted commands and checks how the selected model replaces the
 * player: draw calls, bone lines printed by "pose", sounds, floating chat letters, the
 * first-person arm and the tab-list head. Most tests prefix SELECT through with(), write the fox
 * model's settings with config() before the run, and read single bone lines from the n-th pose
 * block with bone(). RenderingJobsTest imports these helpers statically, so their behaviour is
 * shared by both classes.
 */
package com.solvovio.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Through the console host: the model drawn and animated in place of the player. */
class RenderingConsoleTest {
    /**
     * A new directory per test, so each run starts with only the fox model the test writes.
     */
    @TempDir
    Path dir;

    /** Selects fox in the menu (K) and closes it, as a user does. */
    static final String[] SELECT = {"login", "key K", "tick 10", "click fox", "esc", "tick 10"};

    /**
     * Concatenates the two arrays in order, letting a test append its own commands to SELECT.
     */
    static String[] with(String[] first, String... more) {
        String[] all = new String[first.length + more.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    /** The fox model with this settings file, written before the start; fields left out keep their defaults. */
    static void config(Path dir, String json) throws Exception {
        // Written before Console.run, so the settings are read when the model loads; the fox's
        // animation files come from Fixtures.model.
        Files.writeString(Fixtures.model(dir, "fox").resolve("solvovio.json"), json);
    }

    /** The line of BONE printed by the N-th (from 1) pose command. */
    static String bone(String out, int n, String bone) {
        // The limit -1 keeps trailing empty pieces; blocks[0] is the output before the first ">
        // pose", and blocks[n] runs from the n-th pose to the next one. "> pose Bob" does not
        // split here.
        String[] blocks = out.split("> pose\n", -1);
        assertTrue(blocks.length > n, out);
        // (?m) makes ^ and $ match at each line, and the first matching line in the block is the
        // pose's own, as poses print before later commands. The bone name goes into the pattern
        // unescaped.
        Matcher m = Pattern.compile("(?m)^bone " + bone + " .*$").matcher(blocks[n]);
        assertTrue(m.find(), out);
        return m.group();
    }

    @Test
    void modelReplacesPlayerAndPlaysIdleWalkJumpAndOverlays() throws Exception {
        Fixtures.model(dir, "fox");
        // Seven poses in order: at selection, after five ticks, walking, mid-jump, hurt, swinging
        // and eating.
        String out = Console.run(dir, with(SELECT, "render", "pose",
                "tick 5", "render", "pose",
                "set moving true", "tick 5", "render", "pose",
                "set moving false", "set onGround false", "set y 0.5", "tick", "set y 1.0", "tick", "render", "pose",
                "set onGround true", "tick 20", "set hurt 10", "tick 5", "render", "pose",
                "tick 10", "set swing true", "tick 3", "render", "pose",
                "tick 10", "set use eat", "tick 5", "render", "pose"));
        // One render draws the model's main texture, then an eyes layer over the same 168
        // vertices, and leaves the first-person arm vanilla.
        assertTrue(out.contains("> render\n[draw] Dev entity_cutout_no_cull(ailurusloader:dynamic/fox_1) 168 vertices\n"
                + "[draw] Dev eyes(ailurusloader:dynamic/fox_glow_3) 168 vertices\n[arm] vanilla\n"), out);
        // Idle moves the body -3 degrees at selection, -5.5 five ticks later.
        assertTrue(bone(out, 1, "body").startsWith("bone body rot=(-3.00,"), out);
        assertTrue(bone(out, 2, "body").startsWith("bone body rot=(-5.50,"), out);
        // Walking swings the right arm 30 degrees.
        assertTrue(bone(out, 3, "right_arm").startsWith("bone right_arm rot=(30.00,0.00,0.00)"), out);
        // Raising y over two off-ground ticks selects the jump, which lifts the body 0.4.
        assertTrue(bone(out, 4, "body").contains("pos=(0.00,0.40,0.00)"), out);
        assertTrue(bone(out, 5, "head").startsWith("bone head rot=(0.00,0.00,20.00)"), out);
        assertTrue(bone(out, 6, "right_arm").startsWith("bone right_arm rot=(90.00,0.00,0.00)"), out);
        assertTrue(bone(out, 7, "head").startsWith("bone head rot=(-25.00,0.00,0.00)"), out);
    }

    @Test
    void globalRandomLayerDrivenLoopsAndHeadTracking() throws Exception {
        config(dir, """
                {"animations": {"idle": "idle"}, "globalAnimations": ["spin"],
                 "randomAnims": [{"animation": "wave", "minSeconds": 1, "maxSeconds": 1}],
                 "driven": [{"animation": "jump", "driver": "HEAD_YAW"}],
                 "toggles": [{"name": "Tail", "bones": ["tail"], "keySlot": 1, "loopAnimation": "tail_wag", "offAnimation": "hurt"}]}
                """);
        String out = Console.run(dir, with(SELECT, "render", "pose", "tick 7", "render", "pose",
                "tick 20", "render", "pose", "set headYaw 40", "tick 2", "render", "pose",
                "key key.ailurusloader.layer_1", "tick 4", "render", "pose", "tick 10", "render", "pose"));
        // The global spin keeps turning the body around y: -54 at first, -117 seven ticks later.
        assertTrue(bone(out, 1, "body").startsWith("bone body rot=(0.00,-54.00,0.00)"), out);
        assertTrue(bone(out, 2, "body").startsWith("bone body rot=(0.00,-117.00,0.00)"), out);
        assertTrue(bone(out, 2, "tail").startsWith("bone tail rot=(-30.00,-8.00,0.00)"), out);
        assertTrue(bone(out, 2, "left_arm").startsWith("bone left_arm rot=(0.00,0.00,0.00)"), out);
        // With a 1 to 1 second interval the random wave has started by the third pose, turning the
        // left arm -90.
        assertTrue(bone(out, 3, "left_arm").startsWith("bone left_arm rot=(0.00,0.00,-90.00)"), out);
        assertTrue(bone(out, 3, "body").contains("pos=(0.00,2.00,0.00)"), out);
        // Head yaw 40 drives the jump animation, raising the body from 2.00 to 3.07, while head
        // tracking turns the head -40.
        assertTrue(bone(out, 4, "body").contains("pos=(0.00,3.07,0.00)"), out);
        assertTrue(bone(out, 4, "head").startsWith("bone head rot=(0.00,-40.00,0.00)"), out);
        // Switching the Tail layer off plays offAnimation "hurt" (head roll 20) while the tail is
        // still drawn; ten ticks later it is hidden.
        assertTrue(bone(out, 5, "head").startsWith("bone head rot=(0.00,-40.00,20.00)"), out);
        assertFalse(bone(out, 5, "tail").endsWith("hidden"), out);
        assertTrue(bone(out, 6, "tail").endsWith("hidden"), out);
    }

    @Test
    void emoteWithSoundFramePlaysAndStops() throws Exception {
        config(dir, """
                {"animations": {"idle": "idle"},
                 "emotes": [{"name": "Wave", "animation": "wave", "hold": true, "stopOnMove": true}],
                 "animationSounds": {"wave": [{"tick": 5, "sound": "ailurusloader:chat_sans", "bone": "left_arm"}]}}
                """);
        // The second emote is ended through the "Stop emote" row rather than by moving.
        String out = Console.run(dir, with(SELECT, "key B", "tick 10", "screen", "click Wave", "tick 10", "render", "pose",
                "set moving true", "tick 3", "render", "pose", "set moving false",
                "key B", "tick 10", "click Wave", "tick 10", "key B", "tick 10", "click Stop emote", "tick 5", "render", "pose"));
        // The emote screen lists "[ Stop emote ]" first and preselected.
        assertTrue(out.contains("screen: ChoiceScreen \"Emotes\"\nrow \"[ Stop emote ]\" [selected]\nrow \"Wave\""), out);
        // The sound frame at tick 5 plays at the left_arm bone's position within the ten ticks
        // after Wave starts.
        assertTrue(out.contains("> tick 10\n[sound] ailurusloader:chat_sans at 0.31 1.38 0.00 vol=1.00 pitch=1.00\n"), out);
        assertTrue(bone(out, 1, "left_arm").startsWith("bone left_arm rot=(0.00,0.00,-30.00)"), out);
        // stopOnMove ends the held wave once the player moves.
        assertTrue(bone(out, 2, "left_arm").startsWith("bone left_arm rot=(0.00,0.00,0.00)"), out);
        assertTrue(bone(out, 3, "left_arm").startsWith("bone left_arm rot=(0.00,0.00,0.00)"), out);
    }

    @Test
    void chatTextOverTheModel() throws Exception {
        Fixtures.model(dir, "fox");
        // Turns chat text on, picks the Sans preset, and later changes "Appears:" and moves the
        // "Every" slider to 0 before the final message.
        String out = Console.run(dir, "login", "key K", "tick 10", "click fox", "click Bone Management",
                "click Chat text", "click Chat text: OFF", "scroll -10 550 300", "tick", "click Pick a preset", "tick",
                "click Sans", "tick", "esc", "tick 10",
                "chat hello", "render", "tick 5", "render",
                "chat /solvovio say hi", "tick 5", "render", "chat wow !!", "tick 20", "render",
                "key K", "tick 10", "click Bone Management", "click Chat text", "click Appears:", "click Appears:",
                "scroll -30 550 300", "tick", "slide Every 0", "esc", "tick 10", "chat abcdefghij klmnop", "tick 40");
        // The first render after "hello" plays the chat sound at volume 0.6 and shows only the
        // first two letters, so text appears letter by letter.
        assertTrue(out.matches("(?s).*> chat hello\n\\[chat\\] Dev: hello\n> render\n\\[sound\\] ailurusloader:chat_sans at 0.00 2.10 0.00 vol=0.60 pitch=[0-9.]+\n\\[world text\\] h\n\\[world text\\] e\n\\[draw\\].*"), out);
        assertTrue(out.contains("> render\n[world text] h\n[world text] e\n[world text] l\n[world text] l\n[world text] o\n"), out);
        // "/solvovio say hi" shows text over the model without a chat line.
        assertTrue(out.contains("> render\n[world text] h\n[world text] i\n[draw]"), out);
        assertFalse(out.contains("[chat] Dev: hi"), out);
        // A marker pair with nothing inside stays as text.
        assertTrue(out.contains("[world text] w\n[world text] !\n[world text] !\n[draw]"), out);
        // Right to left, every letter but the space clicks once, as left to right gives.
        String reversed = out.substring(out.indexOf("> chat abcdefghij klmnop"));
        // Splitting on the sound name gives one piece more than its occurrences; "abcdefghij
        // klmnop" has 10 + 6 = 16 letters and one space.
        assertEquals(16, reversed.split("\\[sound\\] ailurusloader:chat_sans", -1).length - 1, out);
    }

    @Test
    void firstPersonHandEyeHeightAndTabHead() throws Exception {
        config(dir, """
                {"animations": {"idle": "idle"}, "firstPersonHandBone": "right_arm", "firstPersonEyeHeight": 0.81}
                """);
        String out = Console.run(dir, with(SELECT, "render", "set tab true", "tick", "render",
                "key K", "tick 10", "click (Vanilla skin)", "esc", "tick 10", "render"));
        // The configured eye height is reported right after the model loads.
        assertTrue(out.contains("Loaded player model 'fox' (7 bones, 10 animations)\n[eye height] 0.81\n"), out);
        // Only the hand bone's one cube (six quads) is drawn, and the vanilla arm is cancelled.
        assertTrue(out.contains("vertices\n[arm] entity_cutout_no_cull(ailurusloader:dynamic/fox_1) 24 vertices\n"), out);
        // With the tab list open, Dev's name gets a private-use character appended and the skin
        // points at a tab-head texture of the model.
        assertTrue(out.contains("[tab] Dev \"Dev \uE000\" skin=ailurusloader:tab_head/player_fox_2\n"), out);
        // After switching to the vanilla skin, body, arm and tab entry all return to vanilla.
        assertTrue(out.contains("> render\n[draw] Dev vanilla\n[arm] vanilla\n"
                + "[tab] Dev \"Dev\" skin=minecraft:textures/entity/player/wide/steve.png\n"), out);
    }

    @Test
    void minecraftStyleMovementWithoutMovementSlots() throws Exception {
        // vanillaMotion gives walking arms and legs a swing though no walk animation is mapped.
        config(dir, """
                {"animations": {"attack": "attack"}, "vanillaMotion": true}
                """);
        String out = Console.run(dir, with(SELECT, "set moving true", "tick 4", "render", "pose"));
        // The arms swing opposite to the legs (their small sway follows the game time).
        assertTrue(bone(out, 1, "right_arm").matches("bone right_arm rot=\\(-1\\d\\.\\d\\d,0\\.00,.*"), out);
        assertTrue(bone(out, 1, "left_arm").matches("bone left_arm rot=\\(1\\d\\.\\d\\d,0\\.00,-.*"), out);
        // After four moving ticks the legs are at plus and minus 15.52 degrees, mirror images of
        // each other.
        assertTrue(bone(out, 1, "right_leg").startsWith("bone right_leg rot=(15.52,0.00,0.00)"), out);
        assertTrue(bone(out, 1, "left_leg").startsWith("bone left_leg rot=(-15.52,0.00,0.00)"), out);
    }
}
