/*
 * Runs the console host for slider layers, the V layer screen, spring physics, local-only chat
 * text and the sound editor, reusing SELECT, with(), config() and bone() from
 * RenderingConsoleTest. Bone angles are read with pitch(), which takes the first rotation number
 * from a bone line. The sound-editor tests read back the model's solvovio.json, or play the
 * animation, after Done and esc to see that the edited frame was kept.
 */
package com.solvovio.loader;

import static com.solvovio.loader.RenderingConsoleTest.SELECT;
import static com.solvovio.loader.RenderingConsoleTest.bone;
import static com.solvovio.loader.RenderingConsoleTest.config;
import static com.solvovio.loader.RenderingConsoleTest.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Through the console host: slider layers, the V screen, physics, local chat text and the sound editor. */
class RenderingJobsTest {
    @TempDir
    Path dir;

    /** The X rotation of BONE printed by the N-th pose command. */
    private static double pitch(String out, int n, String bone) {
        // A bone line begins "bone NAME rot=(x,", so its first comma ends the x rotation:
        // "rot=(-30.00,0.00,0.00)" gives -30.0.
        String line = bone(out, n, bone);
        return Double.parseDouble(line.substring(line.indexOf("rot=(") + 5, line.indexOf(',')));
    }

    @Test
    void sliderLayerHoldsItsLoopAndTheLayerScreenFlipsALayer() throws Exception {
        config(dir, """
                {"animations": {"idle": "idle"},
                 "toggles": [{"name": "Lean", "bones": ["right_arm"], "slider": true, "loopAnimation": "walk"},
                             {"name": "Tail", "bones": ["tail"]}]}
                """);
        // The V key opens the layer screen, where the Lean slider and the Tail button are worked.
        String out = Console.run(dir, with(SELECT, "key V", "tick 10",
                "slide Lean 0.25", "render", "pose", "slide Lean 0.5", "render", "pose",
                "click Tail: ON", "tick 2", "render", "pose", "click Tail: OFF", "tick 2", "render", "pose"));
        // walk's right_arm goes -30 → 30 → -30 over its second; the slider picks the time.
        assertTrue(bone(out, 1, "right_arm").startsWith("bone right_arm rot=(0.00,0.00,0.00)"), out);
        // At 0.5 the slider reaches walk's middle, -30 in the file.
        assertTrue(bone(out, 2, "right_arm").startsWith("bone right_arm rot=(-30.00,0.00,0.00)"), out);
        assertTrue(bone(out, 3, "tail").endsWith("hidden"), out);
        // With Tail off the model draws 144 vertices, one six-quad cube fewer than 168.
        assertTrue(out.contains("> render\n[draw] Dev entity_cutout_no_cull(ailurusloader:dynamic/fox_1) 144 vertices\n"), out);
        assertFalse(bone(out, 4, "tail").endsWith("hidden"), out);
    }

    @Test
    void physicsBoneSwingsWhenMovementStartsAndSettles() throws Exception {
        // Only the tail gets a SPRING physics entry; other bones follow the idle animation alone.
        config(dir, """
                {"animations": {"idle": "idle"}, "physics": {"tail": {"mode": "SPRING"}}}
                """);
        String out = Console.run(dir, with(SELECT, "render", "pose",
                "set moving true", "tick 2", "render", "pose", "tick 2", "render", "pose",
                "set moving false", "tick 40", "render", "pose"));
        // The tail rests at -30; the springs step on the wall clock, so only the shape is checked.
        assertTrue(Math.abs(pitch(out, 1, "tail") + 30) < 0.01, out);
        // One of the two moving poses must leave rest by more than a degree, as the spring's step
        // on the wall clock makes either one possible.
        assertTrue(Math.max(Math.abs(pitch(out, 2, "tail") + 30), Math.abs(pitch(out, 3, "tail") + 30)) > 1, out);
        // Forty ticks after stopping, the tail is back within half a degree of rest.
        assertTrue(Math.abs(pitch(out, 4, "tail") + 30) < 0.5, out);
    }

    @Test
    void localOnlyChatTextIsShownButNotSent() throws Exception {
        config(dir, """
                {"animations": {"idle": "idle"}, "chatText": {"enabled": true}}
                """);
        // The local_text key is pressed twice: on before "hello", off again before "bye".
        String out = Console.run(dir, with(SELECT, "key key.ailurusloader.local_text", "chat hello",
                "key key.ailurusloader.local_text", "chat bye"));
        // Turning the mode on shows a notice on the action bar.
        assertTrue(out.contains("[actionbar] SolvovioLoader: local chat text ON"), out);
        // In local mode, chat text is shown over the model but no chat line is sent.
        assertFalse(out.contains("[chat] Dev: hello"), out);
        assertTrue(out.contains("> chat bye\n[chat] Dev: bye\n"), out);
    }

    @Test
    void soundEditorHoldsTheTimelineTickAndSetsABoneSoundFrame() throws Exception {
        config(dir, """
                {"animations": {"idle": "idle"}}
                """);
        // Selects walk in the Animations tab, opens the sound editor, steps frames, adds a frame
        // with a sound mapping, binds it to right_arm and saves with Done.
        String out = Console.run(dir, "login", "key K", "tick 10", "click fox", "click Animations", "click walk",
                "tick 7", "scroll -40 550 300", "tick", "click Edit sounds", "tick 2", "pose",
                "click >", "click >", "click >", "click >", "click >", "click <", "tick 2", "pose",
                "click Add sound frame", "type minecraft:block.note_block.bell=ailurusloader:chat_sans",
                "click right_arm", "screen", "click Test sound", "click Done", "esc", "tick 2");
        // Opening shows walk's frame 0 (right_arm at -30 in the file), whatever the preview played before.
        assertTrue(bone(out, 1, "right_arm").startsWith("bone right_arm rot=(30.00,0.00,0.00)"), out);
        // Five steps on and one back is tick 4 (0.20 s), held while the game ticks.
        assertTrue(bone(out, 2, "right_arm").startsWith("bone right_arm rot=(6.00,0.00,0.00)"), out);
        // Clicking a bone in the editor makes the frame come from that bone, with a button to
        // clear it.
        assertTrue(out.contains("button \"From: right_arm (clear)\"\n"), out);
        // The editor's preview draws Dev's model.
        assertTrue(out.contains("text \"0.20s / 1.00s  (tick 4)\"\ntext \"Sound (like /playsound)\"\n"
                + "[draw] Dev entity_cutout_no_cull(ailurusloader:dynamic/fox_1) 168 vertices\n"), out);
        // Test sound plays the UI click, then the chosen sound.
        assertTrue(out.contains("> click Test sound\n[sound] ailurusloader:click ui vol=1.00 pitch=1.00\n"
                + "[sound] ailurusloader:chat_sans ui vol=1.00 pitch=1.00\n"), out);
        // Done keeps the frame in the model's settings.
        String frames = ModelFolderTest.json(dir.resolve("ailurusloader/models/fox/solvovio.json"))
                .getAsJsonObject("animationSounds").get("walk").toString();
        // The saved frame is at tick 4.0 with volume and pitch 1.0.
        assertEquals("[{\"tick\":4.0,\"sound\":\"ailurusloader:chat_sans\",\"bone\":\"right_arm\",\"volume\":1.0,\"pitch\":1.0}]",
                frames, out);
    }

    @Test
    void soundFrameSlidToTheEndOfAnAnimationPlays() throws Exception {
        // walk is mapped to "odd", whose 0.4583 s length written below does not fall on a whole
        // tick.
        config(dir, """
                {"animations": {"idle": "idle", "walk": "odd"}}
                """);
        // 0.4583 s is 9.166 ticks: the Time slider's end rounds to 0.46 s, past it.
        Files.writeString(dir.resolve("ailurusloader/models/fox/odd.animation.json"),
                "{\"animations\": {\"odd\": {\"loop\": true, \"animation_length\": 0.4583, \"bones\": {}}}}");
        // Time 1 moves the new frame to the slider's end before Done saves it.
        String out = Console.run(dir, "login", "key K", "tick 10", "click fox", "click Animations", "click odd",
                "tick 7", "scroll -40 550 300", "tick", "click Edit sounds", "tick 2", "click Add sound frame",
                "slide Time 1", "type minecraft:block.note_block.bell=ailurusloader:chat_sans", "click Done", "esc",
                "tick 2", "set moving true", "tick 20");
        // Walking for 20 ticks plays the odd animation, and the frame at its end still sounds.
        assertTrue(out.substring(out.indexOf("> set moving true")).contains("[sound] ailurusloader:chat_sans"), out);
    }
}
