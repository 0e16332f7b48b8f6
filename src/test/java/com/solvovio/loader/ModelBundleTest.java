/*
 * Loads the fixture folder as a model, packs it with toBundle and loads the bundle back, then
 * compares the two sides: bones, cube count, animation names, each animation's length, loop type,
 * bone-track count and sound keyframes, the config's slot map, and whether a glow texture is
 * present. It then packs bundles directly with textures 4096 and 4097 pixels wide to check both
 * sides of the size limit.
 */
package com.solvovio.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.solvovio.loader.client.LoadedPlayerModel;
import com.solvovio.loader.client.ModelBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;
import software.bernie.geckolib.core.animation.Animation;

/** The bundle a model is shared as loads back the same model; bundled textures over 4096 px are refused. */
class ModelBundleTest {
    @TempDir
    Path dir;

    @Test
    void bundleRoundTripAndTextureLimit() throws Exception {
        // The host is started on the temp directory before any model is loaded or packed.
        Main.start(dir);
        LoadedPlayerModel folder = LoadedPlayerModel.load(Fixtures.model(dir, "fox"));
        LoadedPlayerModel back = LoadedPlayerModel.fromBundle("fox", folder.toBundle());

        assertEquals(folder.bones, back.bones);
        // Seven cubes, one per bone in Fixtures.GEO, on both sides.
        assertEquals(List.of(7, 7), List.of(folder.cubeCount, back.cubeCount));
        assertEquals(folder.animationNames, back.animationNames);
        for (String name : folder.animationNames) {
            Animation a = folder.animations.get(name), b = back.animations.get(name);
            // Comparing lists lets a single assertion cover four fields, and the animation name is
            // its failure message.
            assertEquals(List.of(a.length(), a.loopType(), a.boneAnimations().length, Arrays.toString(a.keyFrames().sounds())),
                    List.of(b.length(), b.loopType(), b.boneAnimations().length, Arrays.toString(b.keyFrames().sounds())), name);
        }
        assertEquals(folder.config.animations, back.config.animations);
        // A non-null emissive after the round trip shows that fox_glow.png travels inside the
        // bundle.
        assertEquals(true, back.emissive != null);

        // A width of exactly 4096 loads without an exception; one pixel more is refused, and the
        // exact message is checked.
        LoadedPlayerModel.fromBundle("wide", bundle(4096));
        IOException refused = assertThrows(IOException.class, () -> LoadedPlayerModel.fromBundle("huge", bundle(4097)));
        assertEquals("Texture is larger than 4096px", refused.getMessage());
    }

    private static byte[] bundle(int textureWidth) throws IOException {
        // A height of 1 keeps the image small, so the width alone decides the limit; the config is
        // an empty JSON object.
        return ModelBundle.pack(new ModelBundle.ModelFiles(Fixtures.GEO, Fixtures.png(textureWidth, 1),
                List.of(Fixtures.ANIMATIONS), null, null), "{}");
    }
}
