/*
 * Each test selects fox, plays edits on one menu tab, returns to Models, scrolls to "Reload from
 * disk" and clicks it, then plays lines that print the tab again. Because of the reload, the
 * printed state must have come back from solvovio.json, not from memory. Assertions then read that
 * same file through config(). Before each test a fresh fox folder is written into that test's
 * directory. drivenAnimationsInDrivenDebug does not use edit and runs its own script without a
 * reload.
 */
package com.solvovio.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each menu tab's controls edit the model's settings, which are saved and found again by "Reload from disk". */
class ModelSettingsTest {
    @TempDir
    Path dir;
    /**
     * Set before every test; config() reads its solvovio.json.
     */
    Path fox;

    @BeforeEach
    void model() throws Exception {
        fox = Fixtures.model(dir, "fox");
    }

    /** Selects fox in the menu, plays the edits, reloads from disk, then plays the checks; returns all the output. */
    private String edit(List<String> edits, String... checks) throws Exception {
        // The "tick" after each click lets the menu act on it, and "tick 10" after K gives the
        // menu time to open before fox is clicked.
        List<String> lines = new ArrayList<>(List.of("login", "key K", "tick 10", "click fox", "tick"));
        lines.addAll(edits);
        // The scroll of 40 at point 530,300 has the opposite sign to the -5, -20 and -40 the tests
        // use to reach lower controls. It is done before clicking "Reload from disk" on the Models
        // tab.
        lines.addAll(List.of("click Models", "tick", "scroll 40 530 300", "tick", "click Reload from disk", "tick"));
        lines.addAll(List.of(checks));
        String out = Console.run(dir, lines.toArray(String[]::new));
        // The load line must be directly followed by the echoed "> tick", which proves the reload
        // happened and that all ten animations loaded again.
        assertTrue(out.contains("Loaded player model 'fox' (7 bones, 10 animations)\n> tick"), out);
        return out;
    }

    private JsonObject config() throws Exception {
        return ModelFolderTest.json(fox.resolve("solvovio.json"));
    }

    @Test
    void modelsTab() throws Exception {
        // A slider position of 0.5 comes back as a scale of 1.65, both in the label and in the
        // file. One click each turns the four toggles OFF and the Sexual and Triggers warnings ON,
        // while Gore stays OFF. Choosing the vanilla skin and then fox again before the reload
        // shows the edits survive deselecting.
        String out = edit(List.of("slide Scale 0.5", "click Head tracking", "click Swim tilt", "click Head in tab list",
                "click Minecraft-style movement", "scroll -5 530 300", "tick", "click Sexual", "click Triggers",
                "type Head bone=body", "type main-hand=right_arm", "type off-hand=left_arm",
                "click (Vanilla skin)", "tick", "click fox", "tick"),
                "scroll -5 530 300", "tick", "screen");
        assertTrue(out.contains("""
                slider "Scale: 1.65" [off]
                button "Head tracking: OFF" [off]
                button "Swim tilt: OFF"
                button "Head in tab list: OFF"
                button "Minecraft-style movement: OFF"
                edit "Head bone" = "body"
                edit "Bone for main-hand item" = "right_arm"
                edit "Bone for off-hand item" = "left_arm"
                button "Sexual / suggestive: ON"
                button "Gore / heavy blood: OFF"
                button "Triggers / phobias: ON"
                """), out);
        JsonObject c = config();
        assertEquals(1.65f, c.get("scale").getAsFloat());
        // Sexual and Triggers ON with Gore OFF are saved together as the single number 5.
        assertEquals(5, c.get("contentWarnings").getAsInt());
        // The four booleans are joined into one string, so one assertion checks all of them in
        // order.
        assertEquals("[false, false, false, false]", List.of(c.get("headTracking").getAsBoolean(), c.get("autoTilt").getAsBoolean(),
                c.get("tabHead").getAsBoolean(), c.get("vanillaMotion").getAsBoolean()).toString());
    }

    @Test
    void animationsTabAndLayerMenu() throws Exception {
        // A scroll of -40 at the panel's point, reused wherever the script needs controls lower in
        // a detail panel.
        String down = "scroll -40 530 300";
        // The script does several things in turn. It poses wave after 12 ticks; sets wave as the
        // sprint animation with spin as intro, idle as outro and Random on; makes wave a toggle
        // layer with a key and the tail bone; turns on Global; makes tail_wag a slider layer
        // starting at 0.8; adds a part layer using head; and marks idle as Idle before Auto-fill.
        String out = edit(List.of("click Animations", "tick", "click wave", "tick 12", "pose",
                "click Sprint: OFF", "tick", down, "tick", "click Intro: none", "tick", "click spin", "tick",
                "click Outro: none", "tick", "click idle", "tick", "click Random: OFF", "tick",
                "click Toggle layer: OFF", "tick", down, "tick", "click Key: none", "tick", "click Bones: 0", "tick",
                "click tail", "esc", "tick", "click Global (always playing): OFF", "tick",
                "click tail_wag", "tick", down, "tick", "click Toggle layer: OFF", "tick", "click Slider layer: OFF", "tick",
                down, "tick", "slide Starts at 0.8",
                "click New part layer", "tick", "click Bones: 0", "tick", "click head", "click Done", "tick",
                "click idle", "tick", "click Idle: ON", "tick", "click Auto-fill slots", "tick"),
                "click Animations", "tick", "screen", "click wave", "tick", down, "tick", "screen",
                "esc", "tick 10", "key V", "tick 10", "screen", "click wave", "tick", "screen");
        // The pose taken 12 ticks into wave shows body unrotated and left_arm turned -42 degrees
        // on z.
        assertTrue(out.contains("> pose\nbone body rot=(0.00,0.00,0.00)") && out.contains("bone left_arm rot=(0.00,0.00,-42.00)"), out);
        assertTrue(out.contains("row \"idle [Idle]\" [selected]") && out.contains("row \"wave [Sprint] ~ G\" [selected]"), out);
        assertTrue(out.contains("row \"-- Part layers --\"\nrow \"◆ Layer 3\"\n"), out);
        for (String line : List.of("Intro: spin\"", "Outro: idle\"", "Random: ON\"")) assertTrue(out.contains(line), line);
        assertTrue(out.contains("""
                button "Toggle layer: ON"
                button "Slider layer: OFF"
                button "Layer is on: OFF"
                button "Starts OFF: OFF"
                button "↺"
                slider "Priority: 0.00"
                button "Key: Layer key 1"
                button "Bones: 1 (edit)"
                """) && out.contains("button \"Global (always playing): ON\""), out);
        // Key V opens the layer screen with three entries: the wave toggle OFF, the tail_wag
        // slider at 0.80 and the part layer ON. One click on wave then turns it ON.
        assertTrue(out.contains("""
                screen: LayerScreen "Layers"
                button "wave: OFF"
                slider "tail_wag: 0.80"
                button "Layer 3: ON"
                """) && out.contains("> click wave\n[sound] ailurusloader:click ui vol=1.00 pitch=1.00\n> tick\n> screen\n"
                + "screen: LayerScreen \"Layers\"\nbutton \"wave: ON\"\n"), out);
        JsonObject c = config();
        // The raw JSON string also fixes the key order: sprint maps to wave and sits before idle,
        // which comes last.
        assertEquals("{\"walk\":\"walk\",\"jump\":\"jump\",\"attack\":\"attack\",\"eat\":\"eat\",\"hurt\":\"hurt\",\"sprint\":\"wave\",\"idle\":\"idle\"}",
                c.get("animations").toString());
        // The toggles array holds the layers in the order they were created: wave with tail,
        // tail_wag with no bones, and the part layer with head. The replace removes the ", " that
        // List.toString puts between elements, to match Gson's compact arrays.
        assertEquals("[[\"tail\"],[],[\"head\"]]", List.of(c.getAsJsonArray("toggles").get(0).getAsJsonObject().get("bones"),
                c.getAsJsonArray("toggles").get(1).getAsJsonObject().get("bones"),
                c.getAsJsonArray("toggles").get(2).getAsJsonObject().get("bones")).toString().replace(", ", ","));
        // The "Starts at" slider set on tail_wag's layer is saved as that layer's defaultValue.
        assertEquals(0.8f, c.getAsJsonArray("toggles").get(1).getAsJsonObject().get("defaultValue").getAsFloat());
    }

    @Test
    void boneManagementTab() throws Exception {
        // Gives the tail physics, with one click on Type, strength 0.5 and squash on. It sets
        // right_arm as the first-person hand bone with hand X and eye height sliders, and turns on
        // chat text on head with a reveal mode, a red color typed in lower case and bold. It then
        // applies the Ralsei preset.
        String out = edit(List.of("click Bone Management", "tick", "click tail", "tick", "click Physics: OFF", "tick",
                "click Type:", "tick", "slide Strength 0.5", "tick", "click Squash", "tick",
                "click 1st person", "tick", "click right_arm", "tick", "slide Hand X 0.75", "tick", "slide Eye height 0.2", "tick",
                "click Chat text", "tick", "click Chat text: OFF", "tick", "click head", "tick", "click Appears:", "tick",
                "type Text color=#ff0000", "click Bold: OFF", "tick", "scroll -20 530 300", "tick",
                "click Pick a preset", "tick", "click Ralsei", "tick"),
                "click Bone Management", "tick", "scroll -20 530 300", "tick", "screen", "click 1st person", "tick", "screen",
                "click Physics", "tick", "click tail", "tick", "screen");
        // Applying the preset plays its chat sound.
        assertTrue(out.contains("[sound] ailurusloader:chat_ral"), out);
        assertTrue(out.contains("row \"  ● head\"") && out.contains("button \"Appears: Left to right\" [off]\n"
                + "edit \"Text color (hex)\" = \"#FF0000\" [off]") && out.contains("button \"Bold: ON\" [off]"), out);
        // The sound field shows "Ralsei", while the file stores the sound id
        // ailurusloader:chat_ral.
        assertTrue(out.contains("edit \"e.g. minecraft:block.note_block.bell\" = \"Ralsei\""), out);
        // Slider positions 0.75 and 0.2 read back as 0.50 and 1.00, and the file holds the same
        // values.
        assertTrue(out.contains("row \"  ● right_arm\"") && out.contains("slider \"Hand X: 0.50\"")
                && out.contains("slider \"Eye height: 1.00\""), out);
        assertTrue(out.contains("row \"  ● tail\" [selected]") && out.contains("button \"Physics: ON\"\nbutton \"Type: Flop (ears)\"\n"
                + "button \"↺\"\nslider \"Strength: 1.50\"") && out.contains("button \"Squash & stretch: ON\""), out);
        JsonObject c = config(), chat = c.getAsJsonObject("chatText"), tail = c.getAsJsonObject("physics").getAsJsonObject("tail");
        // handOffsetX and firstPersonEyeHeight are joined by the JsonElement's toString, so they
        // appear as "0.5" and "1.0", not as formatted floats.
        assertEquals("right_arm 0.5 1.0", c.get("firstPersonHandBone").getAsString() + " " + c.get("handOffsetX") + " "
                + c.get("firstPersonEyeHeight"));
        // The typed "#ff0000" is stored upper-cased as "#FF0000".
        assertEquals("true head LEFT_TO_RIGHT #FF0000 true ailurusloader:chat_ral", chat.get("enabled") + " " + chat.get("bone").getAsString()
                + " " + chat.get("reveal").getAsString() + " " + chat.get("textColor").getAsString() + " " + chat.get("bold")
                + " " + chat.get("sound").getAsString());
        // The strength slider set to 0.5 is saved as 1.5, and one click on Type gives FLOP.
        assertEquals("FLOP 1.5 true", tail.get("mode").getAsString() + " " + tail.get("strength") + " " + tail.get("squashStretch"));
    }

    @Test
    void emotesTab() throws Exception {
        // Two emotes are made: the second is named Dance and given an animation, an intro, an
        // outro and its two toggles, and then "Emote 1" is deleted, so only Dance remains.
        String out = edit(List.of("click Emotes", "tick", "click New emote", "tick", "click New emote", "tick",
                "type Name=Dance", "click Animation: none", "tick", "click spin", "tick", "click Intro: none", "tick",
                "click wave", "tick", "click Outro: none", "tick", "click idle", "tick",
                "click Hold until stopped", "click Stop when I move", "tick", "click Emote 1", "tick", "click Delete", "tick"),
                "click Emotes", "tick", "screen");
        assertTrue(out.contains("""
                row "Dance" [selected]
                button "New emote"
                button "Delete"
                edit "Name" = "Dance"
                button "Animation: spin"
                button "Intro: wave"
                button "Outro: idle"
                button "Hold until stopped: ON"
                button "Stop when I move: OFF"
                """), out);
        // In the file the intro is stored as "start" and the outro as "end", and the other keys
        // are fixed in this order.
        assertEquals("[{\"name\":\"Dance\",\"animation\":\"spin\",\"start\":\"wave\",\"end\":\"idle\",\"hold\":true,\"stopOnMove\":false}]",
                config().get("emotes").toString());
    }

    @Test
    void drivenAnimationsInDrivenDebug() throws Exception {
        String down = "scroll -40 530 300";
        // Jump and wave are each made driven by a value, and "Driver:" is clicked once for jump.
        // After the menu closes, the player's pitch and head yaw are set and one tick runs before
        // the debug command.
        String out = Console.run(dir, "login", "key K", "tick 10", "click fox", "tick", "click Animations", "tick",
                "click jump", "tick", down, "tick", "click Driven by a value: OFF", "tick", down, "tick", "click Driver:", "tick",
                "click wave", "tick", down, "tick", "click Driven by a value: OFF", "tick", "esc", "tick 10",
                "set pitch 45", "set headYaw 30", "tick", "chat /solvovio drivendebug");
        // jump lasts 0.5 s, which is 10 ticks; at 7.5 ticks its y position, going from 0 to 4, is
        // 4 × 7.5 / 10 = 3.00. wave lasts 1 s, which is 20 ticks; at 14 ticks its linear z
        // rotation from 0 to -120 is -120 × 14 / 20 = -84.0.
        assertTrue(out.contains("""
                > chat /solvovio drivendebug
                [message] [SolvovioLoader] jump: driver HEAD_PITCH, length 10.0 ticks, now at 7.5
                [message] [SolvovioLoader]   body: no rotation, pos(0.00, 3.00, 0.00)
                [message] [SolvovioLoader] wave: driver HEAD_YAW, length 20.0 ticks, now at 14.0
                [message] [SolvovioLoader]   left_arm: rot(0.0, 0.0, -84.0) degrees, no position
                """), out);
    }
}
