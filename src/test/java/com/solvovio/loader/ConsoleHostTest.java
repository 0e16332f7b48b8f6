/*
 * Drives the console host through Console.run with a scripted list of input lines, then checks
 * what it printed and what it wrote into the temporary game directory. Each test starts its own
 * JVM against its own directory, so menu state and saved settings never carry from one test to the
 * next. The three tests cover opening, using and closing the menu; keys pressed with no model
 * selected; and the /solvovio chat commands with their confirm screens.
 */
package com.solvovio.loader;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client played through the console host: the menu, the keys without a model and the /solvovio commands. */
class ConsoleHostTest {
    /**
     * JUnit supplies a fresh directory per test, which becomes the host's --gameDir; anything
     * created under it before Console.run is what the host finds when it starts.
     */
    @TempDir
    Path dir;

    @Test
    void menuOpensSwitchesTabsSavesProfileAndCloses() throws Exception {
        // An empty folder is enough to make a "fox" row appear in the model list, because this
        // test never selects it.
        Files.createDirectories(dir.resolve("ailurusloader/models/fox"));
        // Each "tick 10" gives the host time to act on the line before it, so the first "screen"
        // prints the open menu and the last one prints the state after esc.
        String out = Console.run(dir, "login", "key K", "tick 10", "screen", "click Open folder",
                "click Safety", "click Profile: High", "screen", "esc", "tick 10", "screen");
        assertTrue(out.contains("[sound] ailurusloader:menu_open ui"), out);
        for (String tab : new String[] {"Models", "Animations", "Bone Management", "Emotes", "Safety", "Done"}) {
            assertTrue(out.contains("button \"" + tab + "\""), tab);
        }
        assertTrue(out.contains("row \"(Vanilla skin)\" [selected]") && out.contains("row \"fox\""), out);
        assertTrue(out.contains("text \"Put model folders in:\""), out);
        // The (?s) flag lets .* span lines, and [/\\] accepts either path separator, so the opened
        // folder is checked on any platform; the trailing newline means the path ends at models.
        assertTrue(out.matches("(?s).*\\[open\\] \\S*ailurusloader[/\\\\]models\n.*"), out);
        assertTrue(out.contains("button \"Profile: None\""), out);
        // One click on the profile button turns "High" into "None", and the change is saved to
        // safety.json straight away, with no separate save step.
        assertTrue(Files.readString(dir.resolve("ailurusloader/safety.json")).contains("\"profile\":\"NONE\""));
        assertTrue(out.contains("[sound] ailurusloader:click ui") && out.contains("[sound] ailurusloader:menu_close ui"), out);
        // These lines must appear back to back, which shows no screen is left open ten ticks after
        // esc.
        assertTrue(out.contains("> tick 10\n> screen\nscreen: none"), out);
    }

    @Test
    void keysWithoutModelOrWorld() throws Exception {
        // "key K" comes before "login", so the following "screen: none" shows the menu key does
        // nothing yet; B and V are pressed after login with no model selected and only print
        // action-bar notices.
        String out = Console.run(dir, "key K", "screen", "login", "key B", "key V");
        assertTrue(out.contains("> screen\nscreen: none"), out);
        assertTrue(out.contains("[actionbar] SolvovioLoader: this model has no emotes yet"), out);
        assertTrue(out.contains("[actionbar] SolvovioLoader: this model has no layers yet"), out);
    }

    @Test
    void commandsAndChat() throws Exception {
        // The first testscreen has no argument, so only the usage message prints; "gore" and
        // "adult" each open a different confirm screen, which is then closed by one of its two
        // buttons.
        String out = Console.run(dir, "login", "chat /solvovio testscreen",
                "chat /solvovio testscreen gore", "tick", "screen", "click Keep hidden", "tick", "screen",
                "chat /solvovio testscreen adult", "tick", "screen", "click Use model", "tick", "screen",
                "chat /solvovio drivendebug");
        assertTrue(out.contains("[message] /solvovio testscreen <adult|sexual|gore|phobia|all>"), out);
        assertTrue(out.contains("screen: ConfirmScreen \"Content warning\"\nbutton \"Show model\"\nbutton \"Keep hidden\""), out);
        assertTrue(out.contains("text \"Gore / heavy blood. Are you sure you want to show\""), out);
        assertTrue(out.contains("screen: ConfirmScreen \"Before you use this model\"\nbutton \"Use model\"\nbutton \"Cancel\""), out);
        // Keep hidden closes the warning with just a click sound, and one tick later no screen is
        // open.
        assertTrue(out.contains("> click Keep hidden\n[sound] ailurusloader:click ui vol=1.00 pitch=1.00\n> tick\n> screen\nscreen: none"), out);
        assertTrue(out.contains("[message] [SolvovioLoader] Test: you would now equip the model\n> tick\n> screen\nscreen: none"), out);
        assertTrue(out.contains("[message] [SolvovioLoader] Join a world with a model equipped first."), out);
    }
}
