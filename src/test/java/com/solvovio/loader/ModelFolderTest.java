/*
 * Plays scripted menu sessions against fixture folders and checks three things: log lines, the
 * menu rows the host prints, and the JSON files it writes (the model's solvovio.json and
 * ailurusloader/settings.json). The tests cover a first load; moving intro and outro keys from the
 * old slot-keyed form; a reload after a file is edited while the host waits; deselecting through
 * the vanilla skin row; a folder with no geometry; and a broken animation file.
 */
package com.solvovio.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Picking a model folder in the menu: what loads, what is written, reloading, deselecting and load errors. */
class ModelFolderTest {
    @TempDir
    Path dir;

    /**
     * Parses a whole file into a Gson tree; ModelSettingsTest reuses it to read solvovio.json.
     */
    static JsonObject json(Path file) throws Exception {
        return new Gson().fromJson(Files.readString(file), JsonObject.class);
    }

    @Test
    void selectingAFolderLoadsItAndListsAnimationsAndBones() throws Exception {
        Path fox = Fixtures.model(dir, "fox");
        // Each tab click is followed by "tick" and then "screen", so the rows of that tab are
        // printed before the next click.
        String out = Console.run(dir, "login", "key K", "tick 10", "click fox", "tick", "screen",
                "click Animations", "tick", "screen", "click Bone Management", "tick", "screen");
        // The regex requires the base texture to be registered directly before the glow texture;
        // \d+ accepts whatever numeric suffix each one gets.
        assertTrue(out.matches("(?s).*\\[texture\\] registered ailurusloader:dynamic/fox_\\d+ 64x64\n"
                + "\\[texture\\] registered ailurusloader:dynamic/fox_glow_\\d+ 64x64\n.*"), out);
        // Ten animations is the nine in ANIMATIONS plus spin from extra.animation.json.
        assertTrue(out.contains("Loaded player model 'fox' (7 bones, 10 animations)"), out);
        assertTrue(out.contains("row \"fox\" [selected]") && out.contains("text \"fox\"\ntext \"7 bones, 10 animations\""), out);
        // Parsing into a Map makes the comparison ignore key order. Only the six slot-named
        // animations are written, each mapped to itself.
        assertEquals(Map.of("idle", "idle", "walk", "walk", "jump", "jump", "attack", "attack", "eat", "eat", "hurt", "hurt"),
                new Gson().fromJson(json(fox.resolve("solvovio.json")).get("animations"), Map.class));
        assertEquals("fox", json(dir.resolve("ailurusloader/settings.json")).get("activeModel").getAsString());
        // The animation rows print in alphabetical order, and a mapped animation carries its slot
        // label in brackets.
        assertTrue(out.contains("""
                row "attack [Swing / attack]"
                row "eat [Eat]"
                row "hurt [Hurt]"
                row "idle [Idle]"
                row "jump [Jump (rising)]"
                row "ring"
                row "spin"
                row "tail_wag"
                row "walk [Walk]"
                row "wave"
                """), out);
        // The bone rows keep the order of the geometry file; body's children are indented by two
        // spaces, and the legs, which have no parent, stay at the top level.
        assertTrue(out.contains("""
                row "body"
                row "  head"
                row "  right_arm"
                row "  left_arm"
                row "  tail"
                row "right_leg"
                row "left_leg"
                """), out);
    }

    @Test
    void oldSettingsMoveSlotIntrosAndOutrosToTheirAnimations() throws Exception {
        // The old form keys intros and outros by slot: the idle slot gets jump, and the use_item
        // slot gets wave as intro and ring as outro.
        RenderingConsoleTest.config(dir, """
                {"animations": {"idle": "idle", "use_item": "eat"},
                 "animationStarts": {"idle": "jump", "use_item": "wave"}, "animationEnds": {"use_item": "ring"}}
                """);
        Console.run(dir, "login", "key K", "tick 10", "click fox", "tick");
        JsonObject c = json(dir.resolve("ailurusloader/models/fox/solvovio.json"));
        // After loading, the keys are the animations that the slots play: idle stays idle, and
        // use_item's entries move to eat, which is what use_item maps to.
        assertEquals("{\"idle\":\"jump\",\"eat\":\"wave\"}", c.get("animationIntros").toString());
        assertEquals("{\"eat\":\"ring\"}", c.get("animationOutros").toString());
    }

    @Test
    void reloadPicksUpAnEditedAnimationFileAndVanillaSkinDeselects() throws Exception {
        Path fox = Fixtures.model(dir, "fox");
        // The Step runs once the host echoes "> tick 0", which is after fox has loaded but before
        // "Reload from disk" is clicked. The replace inserts a "dance" entry ahead of "spin",
        // raising the count from 10 to 11.
        String out = Console.run(dir, () -> Files.writeString(fox.resolve("extra.animation.json"),
                        Fixtures.EXTRA_ANIMATIONS.replace("\"spin\"", "\"dance\": {\"animation_length\": 1, \"bones\": {}}, \"spin\"")),
                "login", "key K", "tick 10", "click fox", "tick", "tick 0",
                "click Reload from disk", "tick", "click Animations", "tick", "screen",
                "click Models", "tick", "click (Vanilla skin)", "tick", "screen");
        // Cutting the output at the reload click keeps the lines from the first load from
        // matching.
        String reload = out.substring(out.indexOf("> click Reload from disk"));
        // The first two lines after the click are skipped. The old base and glow textures must be
        // released before the new ones are registered, and the exact texture ids are pinned.
        assertTrue(reload.matches("(?s)[^\n]*\n[^\n]*\n\\[texture\\] released ailurusloader:dynamic/fox_1\n"
                + "\\[texture\\] released ailurusloader:dynamic/fox_glow_3\n"
                + "\\[texture\\] registered ailurusloader:dynamic/fox_4 64x64\n"
                + "\\[texture\\] registered ailurusloader:dynamic/fox_glow_6 64x64\n"
                + "[^\n]*Loaded player model 'fox' \\(7 bones, 11 animations\\)\n.*"), reload);
        assertTrue(reload.contains("row \"attack [Swing / attack]\"\nrow \"dance\"\nrow \"eat [Eat]\""), reload);
        // Picking the vanilla skin releases the reloaded textures and stores a JSON null as
        // activeModel.
        String vanilla = out.substring(out.indexOf("> click (Vanilla skin)"));
        assertTrue(vanilla.contains("[texture] released ailurusloader:dynamic/fox_4\n[texture] released ailurusloader:dynamic/fox_glow_6\n"), vanilla);
        assertTrue(vanilla.contains("row \"(Vanilla skin)\" [selected]\nrow \"fox\"\n") && vanilla.contains("text \"Put model folders in:\""), vanilla);
        assertTrue(json(dir.resolve("ailurusloader/settings.json")).get("activeModel").isJsonNull());
    }

    @Test
    void folderWithoutGeometryFailsAndBrokenAnimationFileIsSkipped() throws Exception {
        Path fox = Fixtures.model(dir, "fox");
        // "soon" is not a keyframe time, so this file fails to load. It is skipped with an error
        // logged, and because it replaced the file that held spin, nine animations remain.
        Files.writeString(fox.resolve("extra.animation.json"),
                "{\"animations\": {\"bad\": {\"bones\": {\"body\": {\"rotation\": {\"soon\": [1, 2, 3]}}}}}}");
        // This folder has only a texture and no .geo.json, so selecting it shows the error in the
        // menu and loads nothing.
        Path empty = Files.createDirectories(dir.resolve("ailurusloader/models/empty"));
        Files.write(empty.resolve("skin.png"), Fixtures.png(64, 64));
        String out = Console.run(dir, "login", "key K", "tick 10", "click empty", "tick", "screen",
                "click fox", "tick", "click Animations", "tick", "screen");
        assertTrue(out.contains("row \"empty\" [selected]") && out.contains("text \"Could not load:\"\ntext \"No .geo.json file in empty\""), out);
        assertTrue(out.contains("ERROR com.solvovio.loader.SolvovioLoader - Skipping an animation file of fox"), out);
        assertTrue(out.contains("Loaded player model 'fox' (7 bones, 9 animations)"), out);
        assertTrue(out.contains("row \"ring\"\nrow \"tail_wag\"\nrow \"walk [Walk]\"\nrow \"wave\""), out);
        // Neither the broken "bad" animation nor "spin" from the overwritten file is listed.
        assertFalse(out.contains("row \"bad\"") || out.contains("row \"spin\""), out);
    }
}
