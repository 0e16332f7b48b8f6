/*
 * Scripts the console host with Console.run and checks the text it prints: packets sent to other
 * players, textures registered or released, draw calls, screens and bone poses. Each test first
 * writes model folders or uploaded bundles with Fixtures into the temporary directory, then runs
 * one ordered command list and slices the combined output with after(), which finds an echoed ">
 * command" line and returns what followed up to the next echo. Packet lines name players by the
 * offline ids from id(), so expected text is built from DEV, BOB and similar values. Expected
 * output depends on the exact order of each command list.
 */
package com.solvovio.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Multiplayer played through the console host: Dev, and other players joined from the console. */
class MultiplayerTest {
    /**
     * Dev is the player the host logs in as; packets that Dev sends or owns carry this id.
     */
    static final String DEV = id("Dev");
    static final String BOB = id("Bob");

    /** Chat text on, two emotes, a tail layer on key slot 1, a "Lean" slider and a creative-flight pose. */
    static final String CONFIG = """
            {"chatText": {"enabled": true}, "animations": {"creative_fly_idle": "fly_idle"},
             "emotes": [{"name": "Nod", "animation": "eat", "hold": true}, {"name": "Wave", "animation": "wave", "hold": true}],
             "toggles": [{"name": "Tail", "bones": ["tail"], "keySlot": 1},
                         {"name": "Lean", "slider": true, "loopAnimation": "lean"}]}
            """;

    /**
     * JUnit gives each test its own empty directory, so models, bundles and
     * ailurusloader/safety.json from one test cannot leak into another.
     */
    @TempDir
    Path dir;

    /**
     * Name-based UUID of "OfflinePlayer:" plus the name, the id offline-mode servers give a
     * player, so the same name gives the same string on every run.
     */
    static String id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The output from the echo of {@code command} up to the next echoed command. */
    static String after(String out, String command) {
        return after(out, command, 1);
    }

    /** The same after the n-th echo of {@code command}. */
    static String after(String out, String command, int n) {
        // Starting at -1 makes the first search begin at index 0; each later search starts one
        // past the previous hit, so the loop lands on the n-th echo or fails the test.
        int at = -1;
        for (int i = 0; i < n; i++) {
            at = out.indexOf("> " + command + "\n", at + 1);
            assertTrue(at >= 0, "no " + command + " in\n" + out);
        }
        // Skips "> ", the command and its newline: for "> tick 3\n" at 0, from is 0 + 6 + 3 = 9. A
        // command holding "\n> ", such as "tick 3\n> render", matches consecutive echoes and
        // returns the output of the last one.
        int from = at + command.length() + 3;
        // Searching from from - 1 lets an echo that follows at once be found through the newline
        // ending the command's own echo: for "> a\n> b\n" and "a", from is 4, next is 3, and the
        // result is "".
        int next = out.indexOf("\n> ", from - 1);
        // next + 1 keeps the newline of the last output line; with no later echo the slice runs to
        // the end of the output.
        return out.substring(from, next < 0 ? out.length() : next + 1);
    }

    @Test
    void devsModelIsSharedWithAJoinerAndReuploadedOnlyWhenChanged() throws Exception {
        // Dev's model folder "fox"; this test uploads no bundle for Bob.
        Fixtures.model(dir, "fox");
        // The distinct counts "tick 11" and "tick 12" let after() find the output of each menu
        // closing alone, since "tick 10" recurs.
        String out = Console.run(dir, "login", "key K", "tick 10", "click fox", "tick", "join Bob", "screen",
                "click fox", "esc", "tick 10",
                "key K", "tick 10", "click Head tracking: ON", "esc", "tick 11",
                "key K", "tick 10", "click (Vanilla skin)", "esc", "tick 12");
        // On join Bob hears only Dev's presence and one chunk (index 0 of 1) of Dev's model; the
        // byte count is captured.
        Matcher first = Pattern.compile("\\[to Bob\\] PresencePacket\\(player=" + DEV + ", present=true\\)\n"
                + "\\[to Bob\\] ChunkPacket\\(owner=" + DEV + ", index=0/1, (\\d+) bytes\\)\n").matcher(after(out, "join Bob"));
        assertTrue(first.matches(), out);
        // bytes is kept to check that the later re-upload differs: the lookahead (?!bytes )
        // rejects only that exact count, and its space stops, say, 1234 from being rejected when
        // bytes is 123.
        int bytes = Integer.parseInt(first.group(1));
        // The menu rounds the upload to whole kilobytes: 2600 bytes gives 2600 / 1024 = 2.54,
        // shown as 3 KB.
        assertTrue(out.contains("text \"Shared with other players (" + Math.round(bytes / 1024.0) + " KB)\""), out);
        // Reselecting the unchanged model and closing the menu sends nothing.
        int reselect = out.indexOf("> click fox", out.indexOf("> join Bob"));
        // The window runs from the click after the join to the next menu opening.
        assertFalse(out.substring(reselect, out.indexOf("> key K", reselect)).contains("[to Bob]"), out);
        // A changed setting is saved and the new bundle uploaded when the menu closes.
        assertTrue(after(out, "tick 11").matches("\\[to Bob\\] ChunkPacket\\(owner=" + DEV + ", index=0/1, (?!" + bytes
                + " )\\d+ bytes\\)\n"), out);
        // Choosing the vanilla skin sends an empty 0/0 chunk of 0 bytes, the same line Carl
        // receives when Bob leaves.
        assertEquals("[to Bob] ChunkPacket(owner=" + DEV + ", index=0/0, 0 bytes)\n", after(out, "tick 12"), out);
    }

    @Test
    void bobsUploadIsDrawnListedAndHiddenByContentWarning() throws Exception {
        // Bundles are zipped models carrying the given settings JSON; "{}" keeps every setting at
        // its default.
        Fixtures.bundle(dir.resolve("second.zip"), "{}");
        Fixtures.bundle(dir.resolve("warned.zip"), "{\"contentWarnings\": 2}");
        // The remote texture name carries the uploader's id, so it is built from BOB.
        String texture = "ailurusloader:dynamic/remote_" + BOB + "_1";
        String out = Console.run(dir, "login", "join Bob", "bot Bob upload second.zip", "render",
                "key K", "tick 10", "click Safety", "click Bob", "screen",
                "bot Bob upload warned.zip", "click Bob", "screen", "render",
                "click Show this model", "tick", "screen", "click Show model", "tick", "render");
        // The upload's only output line is the registration of Bob's 64x64 texture.
        assertEquals("[texture] registered " + texture + " 64x64\n", after(out, "bot Bob upload second.zip"), out);
        // 168 vertices are seven cubes of six four-vertex quads, matching the "Cubes: 7" line the
        // Safety listing shows.
        assertTrue(after(out, "render").contains("[draw] Bob entity_cutout_no_cull(" + texture + ") 168 vertices"), out);
        // The first screen command comes after Safety and Bob are clicked, so it shows Bob's
        // details before any warning.
        String listed = after(out, "screen");
        for (String line : new String[] {"row \"Bob\" [selected]", "text \"Cubes: 7\"", "text \"Bones: 7\"",
                "text \"Animations: 11\"", "text \"File size: 2 KB\"", "text \"No content warning.\"", "text \"Status: visible\""}) {
            assertTrue(listed.contains(line), line + "\n" + out);
        }
        // From the second upload on, everything concerns the warned bundle, so later slices search
        // only this tail.
        String warned = out.substring(out.indexOf("> bot Bob upload warned.zip"));
        assertTrue(warned.contains("row \"Bob (hidden)\" [selected]\nbutton \"Show this model\"")
                && warned.contains("text \"Gore / heavy blood\"\ntext \"Status: hidden\""), out);
        // While hidden, Bob is drawn with the vanilla player instead of his model.
        assertTrue(after(warned, "render").contains("[draw] Bob vanilla"), out);
        // "Show this model" asks first: the tick and screen after that click show a confirmation
        // titled "Content warning".
        assertTrue(after(warned, "tick\n> screen").startsWith("screen: ConfirmScreen \"Content warning\"\nbutton \"Show model\""), out);
        assertTrue(warned.substring(warned.indexOf("> click Show model")).contains("[draw] Bob entity_cutout_no_cull("), out);
        // The stored 2 under Bob's id matches the bundle's contentWarnings value of 2.
        assertTrue(Files.readString(dir.resolve("ailurusloader/safety.json")).contains("\"shown\":{\"" + BOB + "\":2}"));

        // A new session remembers the choice; "Hide this model" hides it again and is kept.
        out = Console.run(dir, "login", "join Bob", "bot Bob upload warned.zip", "render",
                "key K", "tick 10", "click Safety", "click Bob", "tick", "click Hide this model", "screen", "render");
        // The second run reuses the same directory, so safety.json from the first run makes Bob's
        // warned model drawn at once.
        assertTrue(after(out, "render").contains("[draw] Bob entity_cutout_no_cull("), out);
        // After "Hide this model", the Safety list marks Bob hidden again.
        assertTrue(after(out, "screen").contains("row \"Bob (hidden)\" [selected]"), out);
        assertTrue(out.substring(out.lastIndexOf("> render")).contains("[draw] Bob vanilla"), out);
        // The hide choice is stored as a list of ids, separate from the shown map.
        assertTrue(Files.readString(dir.resolve("ailurusloader/safety.json")).contains("\"hidden\":[\"" + BOB + "\"]"));
    }

    @Test
    void chatEmotesLayersSlidersAndFlightTravelBothWays() throws Exception {
        // Dev's fox gets CONFIG and the extra lean animation that the Lean slider loops; Bob's
        // bundle uses the same CONFIG.
        Path fox = Fixtures.model(dir, "fox");
        Files.writeString(fox.resolve("solvovio.json"), CONFIG);
        Files.writeString(fox.resolve("lean.animation.json"), Fixtures.MORE_ANIMATIONS);
        Fixtures.bundle(dir.resolve("bob.zip"), CONFIG);
        // Bob's states arrive as bot commands and are checked through "pose Bob"; Dev's own
        // changes come later through keys and clicks and are checked as packets to Bob.
        String out = Console.run(dir, "login", "key K", "tick 10", "click fox", "esc", "tick 10",
                "join Bob", "bot Bob upload bob.zip", "render", "tick 5", "render", "pose Bob",
                "bot Bob chat hi", "tick 3", "render",
                "bot Bob emote Nod", "render", "tick 4", "render", "pose Bob",
                "bot Bob emote", "bot Bob toggles 0", "bot Bob sliders 0,255", "bot Bob fly on",
                "bot Bob set onGround false", "render", "tick 6", "render", "pose Bob",
                "key B", "tick", "click Wave", "tick 7", "key key.ailurusloader.layer_1", "tick 8",
                "key V", "tick", "slide Lean: 0.00 1", "tick 9", "set flying true", "set onGround false", "tick 10");
        // The first pose, before any state arrives, must be Bob's plain rest pose with no hidden
        // bone.
        String plain = after(out, "pose Bob");
        assertTrue(plain.contains("bone head rot=(0.00,0.00,0.00)") && plain.contains("bone body rot=(0.00,0.00,0.00)")
                && !plain.contains("hidden"), out);
        // Three ticks after Bob's "hi", letters appear one per [world text] line, drawn before his
        // model.
        String chat = after(out, "tick 3\n> render");
        assertTrue(chat.contains("[world text] h\n[world text] i\n[draw] Bob entity_cutout_no_cull("), out);
        // The eat animation behind Nod tilts the head -25 degrees.
        String nod = after(out, "pose Bob", 2);
        assertTrue(nod.contains("bone head rot=(-25.00,0.00,0.00)"), out);
        // The third pose follows a cleared emote, toggle mask 0, sliders 0 and 255, flight on and
        // leaving the ground.
        String changed = after(out, "pose Bob", 3);
        assertTrue(changed.contains("bone body rot=(0.00,0.00,40.00)"), "slider: " + out);
        assertTrue(changed.contains("bone head rot=(45.00,0.00,0.00)"), "flight: " + out);
        assertTrue(changed.matches("(?s).*bone tail [^\n]* hidden\n.*"), "layer: " + out);
        // 144 vertices is one six-quad cube fewer than 168: the tail layer, switched off by mask
        // 0, is left out of the mesh.
        assertTrue(after(out, "tick 6\n> render").matches("(?s).*\\[draw\\] Bob entity_cutout_no_cull\\(ailurusloader:dynamic/remote_"
                + BOB + "_\\d+\\) 144 vertices\n.*"), out);

        String to = "[to Bob] ";
        assertEquals(to + "EmotePacket(player=" + DEV + ", name=Wave)\n", after(out, "tick 7"), out);
        // Pressing the layer_1 key, bound to the Tail toggle by its keySlot 1, sends this mask.
        assertEquals(to + "TogglePacket(player=" + DEV + ", mask=2)\n", after(out, "tick 8"), out);
        assertTrue(after(out, "tick 9").startsWith(to + "SliderPacket(player=" + DEV + ", values=[0, 255])"), out);
        // Flight is sent only at the tick after both flying and off-ground are set, so the two
        // sets and the tick are matched together.
        assertEquals(to + "FlightPacket(player=" + DEV + ", flying=true)\n", after(out, "set onGround false\n> tick 10"), out);
    }

    @Test
    void laterJoinersGetStoredStatesLeaversAreClearedVanillaIsLeftOut() throws Exception {
        Fixtures.model(dir, "fox");
        Fixtures.bundle(dir.resolve("bob.zip"), CONFIG);
        // Carl is not defined as a constant, so his id is made here.
        String carl = id("Carl");
        String out = Console.run(dir, "login", "join Bob", "bot Bob upload bob.zip", "bot Bob toggles 1",
                "bot Bob sliders 0,128", "bot Bob fly on", "join Carl", "leave Bob", "join Vic vanilla",
                "key K", "tick 10", "click Safety", "click Vic", "screen", "esc", "tick 10", "leave Vic", "logout",
                "login vanilla", "join Eve", "key K", "tick 10", "click fox", "screen", "esc", "tick 10");
        // A later joiner gets presences first, then Bob's stored flight, toggle and slider states,
        // then Bob is told of Carl, and last Bob's model chunk.
        assertTrue(after(out, "join Carl").matches("\\[to Carl\\] PresencePacket\\(player=" + DEV + ", present=true\\)\n"
                + "\\[to Carl\\] PresencePacket\\(player=" + BOB + ", present=true\\)\n"
                + "\\[to Carl\\] FlightPacket\\(player=" + BOB + ", flying=true\\)\n"
                + "\\[to Carl\\] TogglePacket\\(player=" + BOB + ", mask=1\\)\n"
                + "\\[to Carl\\] SliderPacket\\(player=" + BOB + ", values=\\[0, 128\\]\\)\n"
                + "\\[to Bob\\] PresencePacket\\(player=" + carl + ", present=true\\)\n"
                + "\\[to Carl\\] ChunkPacket\\(owner=" + BOB + ", index=0/1, \\d+ bytes\\)\n"), out);
        // When Bob leaves, Carl hears he is gone, gets an empty chunk, and Bob's remote texture is
        // released.
        assertEquals("[to Carl] PresencePacket(player=" + BOB + ", present=false)\n"
                + "[to Carl] ChunkPacket(owner=" + BOB + ", index=0/0, 0 bytes)\n"
                + "[texture] released ailurusloader:dynamic/remote_" + BOB + "_1\n", after(out, "leave Bob"), out);
        // Vic lacks the mod: nobody hears of him joining or leaving, and Dev does not count him.
        assertEquals("", after(out, "join Vic vanilla"), out);
        assertEquals("", after(out, "leave Vic"), out);
        // The only screen command comes after Safety and Vic are clicked.
        assertTrue(after(out, "screen").contains("text \"Vic\"\ntext \"Not using SolvovioLoader.\""), out);
        // On a server without the mod nothing is sent and no share status shows.
        String vanilla = out.substring(out.indexOf("> login vanilla"));
        assertFalse(vanilla.contains("[to "), vanilla);
        // The model is still selected locally, but no "Shared with" status appears.
        assertTrue(vanilla.contains("row \"fox\" [selected]") && !vanilla.contains("Shared with"), vanilla);
    }

    @Test
    void adultModelAsksFirstOnlyWhileAnotherModUserIsPresent() throws Exception {
        Fixtures.model(dir, "fox");
        // spicy gets contentWarnings 1, which triggers the confirmation below once another mod
        // user is present.
        Path spicy = Fixtures.model(dir, "spicy");
        Files.writeString(spicy.resolve("solvovio.json"), "{\"contentWarnings\": 1}");
        String out = Console.run(dir, "login", "join Vic vanilla", "key K", "tick 10", "click spicy", "tick", "screen",
                "click fox", "esc", "tick 10", "join Bob", "key K", "tick 10",
                "click spicy", "tick 1", "screen", "click Cancel", "tick 2", "screen",
                "click spicy", "tick 3", "click Use model", "tick 4", "screen");
        // Vic has no mod, so Dev is alone among mod users and the model is selected at once.
        assertTrue(after(out, "screen").startsWith("screen: SolvovioScreen") && after(out, "screen").contains("row \"spicy\" [selected]"), out);
        // With Bob present, selecting spicy opens a confirmation instead of selecting at once.
        String asked = after(out, "tick 1\n> screen");
        assertTrue(asked.startsWith("screen: ConfirmScreen \"Before you use this model\"\nbutton \"Use model\"\nbutton \"Cancel\""), out);
        assertTrue(asked.contains("text \"There are multiple users using SolvovioLoader in\""), out);
        // Cancel leaves fox selected and spicy unselected.
        String cancelled = after(out, "tick 2\n> screen");
        assertTrue(cancelled.contains("row \"fox\" [selected]") && cancelled.contains("row \"spicy\"\n"), out);
        assertTrue(after(out, "click Use model").contains("Loaded player model 'spicy'"), out);
        // The confirmed model is uploaded to Bob at the next tick.
        assertTrue(after(out, "tick 4").matches("\\[to Bob\\] ChunkPacket\\(owner=" + DEV + ", index=0/1, \\d+ bytes\\)\n"), out);
        assertTrue(out.substring(out.lastIndexOf("> screen")).contains("row \"spicy\" [selected]"), out);
    }

    @Test
    void logoutClearsRemoteModelsBubblesAndStates() throws Exception {
        Fixtures.bundle(dir.resolve("bob.zip"), CONFIG);
        // The numeric suffix is left off because the texture registered after the second login may
        // carry another number.
        String texture = "ailurusloader:dynamic/remote_" + BOB + "_";
        String out = Console.run(dir, "login", "join Bob", "bot Bob upload bob.zip", "bot Bob chat hi",
                "bot Bob toggles 0", "bot Bob sliders 0,255", "bot Bob fly on", "bot Bob set onGround false",
                "bot Bob emote Nod", "logout", "login", "join Bob", "bot Bob set onGround false", "bot Bob upload bob.zip",
                "render", "tick 5", "render", "pose Bob");
        // Logging out releases Bob's texture from the first session.
        assertTrue(after(out, "logout").contains("[texture] released " + texture + "1\n"), out);
        // Slices from the login that follows the logout, so only the second session is inspected.
        String again = out.substring(out.indexOf("> login", out.indexOf("> logout")));
        // Bob chatted only before the logout, so any letters here would come from the old session.
        assertFalse(again.contains("[world text]"), "a bubble survived the logout:\n" + out);
        // The second upload is drawn with all seven cubes, although mask 0 had hidden the tail
        // before the logout.
        assertTrue(again.matches("(?s).*\\[draw\\] Bob entity_cutout_no_cull\\(" + texture + "\\d+\\) 168 vertices\n.*"), out);
        String pose = after(again, "pose Bob");
        // The second session sends no states, so any rotation or hidden bone would come from the
        // first.
        assertTrue(pose.contains("bone head rot=(0.00,0.00,0.00)") && pose.contains("bone body rot=(0.00,0.00,0.00)")
                && !pose.contains("hidden"), "a state survived the logout:\n" + out);
    }
}
