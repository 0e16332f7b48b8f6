/*
 * Builds hand-written model files on disk and in memory for the tests: Bedrock-style geometry and
 * animation JSON, blank PNG textures, and a shared bundle zip. model writes a folder the menu can
 * list and load, bundle writes a zip with the same geometry plus extra animations, and png makes
 * images of any size. The counts the other tests expect all follow from these fixed strings: seven
 * bones with one cube each, nine animations in ANIMATIONS plus one in EXTRA_ANIMATIONS, for ten in
 * a folder.
 */
package com.solvovio.loader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** A small hand-made model: standard bones and a tail, a texture with a glow texture, and two animation files. */
final class Fixtures {
    /**
     * Only static members, so no instance is ever needed.
     */
    private Fixtures() {
    }

    /**
     * Seven bones, each with exactly one cube, give the 7 bones and cubeCount 7 that the tests
     * expect. The head, both arms and the tail have body as parent, while the legs have none, so
     * they list at the top level. The tail uses per-face UVs with uv_size and a starting rotation,
     * where the other bones use box UVs; left_arm is mirrored.
     */
    static final String GEO = """
            {"format_version": "1.12.0", "minecraft:geometry": [{
              "description": {"identifier": "geometry.fox", "texture_width": 64, "texture_height": 64},
              "bones": [
                {"name": "body", "pivot": [0, 24, 0], "cubes": [{"origin": [-4, 12, -2], "size": [8, 12, 4], "uv": [16, 16]}]},
                {"name": "head", "parent": "body", "pivot": [0, 24, 0], "cubes": [{"origin": [-4, 24, -4], "size": [8, 8, 8], "uv": [0, 0]}]},
                {"name": "right_arm", "parent": "body", "pivot": [-5, 22, 0], "cubes": [{"origin": [-8, 12, -2], "size": [4, 12, 4], "uv": [40, 16]}]},
                {"name": "left_arm", "parent": "body", "pivot": [5, 22, 0], "cubes": [{"origin": [4, 12, -2], "size": [4, 12, 4], "uv": [40, 16], "mirror": true}]},
                {"name": "right_leg", "pivot": [-1.9, 12, 0], "cubes": [{"origin": [-3.9, 0, -2], "size": [4, 12, 4], "uv": [0, 16]}]},
                {"name": "left_leg", "pivot": [1.9, 12, 0], "cubes": [{"origin": [-0.1, 0, -2], "size": [4, 12, 4], "uv": [0, 16]}]},
                {"name": "tail", "parent": "body", "pivot": [0, 13, 2], "rotation": [30, 0, 0],
                 "cubes": [{"origin": [-1, 12, 2], "size": [2, 2, 6], "uv": {"north": {"uv": [0, 32], "uv_size": [2, 2]}, "south": {"uv": [2, 32], "uv_size": [2, 2]}, "east": {"uv": [0, 34], "uv_size": [6, 2]}, "west": {"uv": [0, 36], "uv_size": [6, 2]}, "up": {"uv": [0, 38], "uv_size": [2, 6]}, "down": {"uv": [2, 38], "uv_size": [2, 6]}}}]}
              ]}]}
            """;

    /**
     * Nine animations that cover keyframe maps, constant vectors, an eased keyframe, a catmullrom
     * keyframe, hold_on_last_frame, a sound effect and a string expression in a position. Six of
     * the names (idle, walk, jump, attack, eat, hurt) are the ones the folder test finds mapped to
     * same-named slots. jump moves body from y 0 to 4 over 0.5 s and wave turns left_arm from 0 to
     * -120 on z over 1 s, which the driven-animation checks depend on.
     */
    static final String ANIMATIONS = """
            {"format_version": "1.8.0", "animations": {
              "idle": {"loop": true, "animation_length": 2, "bones": {"body": {"rotation": {"0.0": [0, 0, 0], "1.0": [10, 0, 0], "2.0": [0, 0, 0]}}}},
              "walk": {"loop": true, "animation_length": 1, "bones": {"right_arm": {"rotation": {"0.0": [-30, 0, 0], "0.5": [30, 0, 0], "1.0": [-30, 0, 0]}}}},
              "jump": {"animation_length": 0.5, "bones": {"body": {"position": {"0.0": [0, 0, 0], "0.5": [0, 4, 0]}}}},
              "attack": {"animation_length": 0.5, "bones": {"right_arm": {"rotation": [-90, 0, 0]}}},
              "hurt": {"animation_length": 0.5, "bones": {"head": {"rotation": [0, 0, 20]}}},
              "eat": {"loop": true, "animation_length": 1, "bones": {"head": {"rotation": [25, 0, 0]}}},
              "wave": {"loop": "hold_on_last_frame", "animation_length": 1, "bones": {"left_arm": {"rotation": {"0.0": [0, 0, 0], "1.0": {"vector": [0, 0, -120], "easing": "linear"}}}}},
              "tail_wag": {"loop": true, "animation_length": 1, "bones": {"tail": {"rotation": {"0.0": [0, -20, 0], "0.5": {"post": [0, 20, 0], "lerp_mode": "catmullrom"}, "1.0": [0, -20, 0]}}}},
              "ring": {"animation_length": 1, "sound_effects": {"0.5": {"effect": "minecraft:block.note_block.bell"}}, "bones": {"head": {"position": [0, "1 + 1", 0]}}}
            }}
            """;

    /**
     * A second animation file, so a folder loads animations from more than one .animation.json.
     * The reload test rewrites it to add "dance", and the broken-file test overwrites it, which
     * removes spin and leaves nine animations.
     */
    static final String EXTRA_ANIMATIONS = """
            {"format_version": "1.8.0", "animations": {
              "spin": {"loop": true, "animation_length": 2, "bones": {"body": {"rotation": {"0.0": [0, 0, 0], "2.0": [0, 360, 0]}}}}
            }}
            """;

    /** What a shared bundle adds (anim_1.json): a "lean" for a slider and a "fly_idle" for creative flight. */
    static final String MORE_ANIMATIONS = """
            {"format_version": "1.8.0", "animations": {
              "lean": {"animation_length": 1, "bones": {"body": {"rotation": {"0.0": [0, 0, 0], "1.0": [0, 0, 40]}}}},
              "fly_idle": {"loop": true, "animation_length": 1, "bones": {"head": {"rotation": [-45, 0, 0]}}}
            }}
            """;

    /** Writes models/NAME with fox.geo.json, fox.png, fox_glow.png, fox.animation.json and extra.animation.json. */
    static Path model(Path gameDir, String name) throws IOException {
        // createDirectories also creates ailurusloader/models if it is missing. The folder is
        // returned so tests can rewrite files in it or read the solvovio.json the host writes
        // there.
        Path dir = Files.createDirectories(gameDir.resolve("ailurusloader/models").resolve(name));
        Files.writeString(dir.resolve("fox.geo.json"), GEO);
        // Both textures are 64x64, matching texture_width and texture_height in GEO. A fox_glow
        // file is loaded as a second texture and registers right after the base one.
        Files.write(dir.resolve("fox.png"), png(64, 64));
        Files.write(dir.resolve("fox_glow.png"), png(64, 64));
        Files.writeString(dir.resolve("fox.animation.json"), ANIMATIONS);
        Files.writeString(dir.resolve("extra.animation.json"), EXTRA_ANIMATIONS);
        return dir;
    }

    static byte[] png(int width, int height) throws IOException {
        // Encodes a fully transparent ARGB image of the given size. Only the width and height
        // matter to the tests, as in the 4096- and 4097-pixel checks.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /** A bundle zip as the mod shares it: model.geo.json, texture.png, anim_0.json, anim_1.json and this solvovio.json. */
    static Path bundle(Path file, String config) throws IOException {
        // Try-with-resources closes the zip, which writes its central directory; without that
        // close the file would not read back as a zip. Each putNextEntry also ends the entry
        // before it.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            for (String[] e : new String[][] {{"model.geo.json", GEO}, {"anim_0.json", ANIMATIONS},
                    {"anim_1.json", MORE_ANIMATIONS}, {"solvovio.json", config}}) {
                zip.putNextEntry(new ZipEntry(e[0]));
                zip.write(e[1].getBytes(StandardCharsets.UTF_8));
            }
            // The texture is written after the loop because it is bytes, whereas the loop's
            // entries are strings encoded as UTF-8.
            zip.putNextEntry(new ZipEntry("texture.png"));
            zip.write(png(64, 64));
        }
        return file;
    }
}
