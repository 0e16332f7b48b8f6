/*
 * Runs the game host in-process instead of through the console: Main.start, a login and a
 * ModelLibrary selection make fox active, then extent() posts a RenderPlayerEvent.Pre whose vertex
 * consumer records a bounding box of every drawn vertex. The test changes the active model's
 * config fields in place between measurements and resets scale before the swim checks, so each
 * measurement differs from the upright one in one setting only.
 */
package com.solvovio.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.IntegratedServer;
import net.minecraft.client.main.Main;
import net.minecraft.client.main.PlayerState;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventBus;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvovio.loader.client.ModelLibrary;
import com.solvovio.loader.client.PlayerModelConfig;

/** In-process: the Models tab's scale and the swim tilt change the drawn vertex positions. */
class RenderingGeometryTest {
    @TempDir
    Path dir;

    /** Width (x), height (y) and depth (z) of everything the model drew for the local player, in blocks. */
    private static float[] extent(LocalPlayer player) {
        // Each minimum starts at the largest float and each maximum at the lowest, so the first
        // vertex sets both.
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        // Every render type gets the same recording consumer, so all layers add to one box; only
        // the position arguments are read.
        EventBus.FORGE.post(new RenderPlayerEvent.Pre(player, 1f, new PoseStack(),
                type -> (x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz) -> {
                    float[] p = {x, y, z};
                    for (int i = 0; i < 3; i++) {
                        min[i] = Math.min(min[i], p[i]);
                        max[i] = Math.max(max[i], p[i]);
                    }
                }, 15728880));
        // If no vertex arrived, min stays above max and the test fails here.
        assertTrue(min[0] <= max[0], "nothing was drawn");
        return new float[] {max[0] - min[0], max[1] - min[1], max[2] - min[2]};
    }

    @Test
    void scaleAndSwimTiltChangeTheDrawnGeometry() throws Exception {
        Fixtures.model(dir, "fox");
        Main.start(dir);
        IntegratedServer.login(false);
        ModelLibrary.get().select("fox");
        // The local player the event is posted for.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Fields of this config are read at draw time, so changing them changes the next extent()
        // without reloading.
        PlayerModelConfig config = ModelLibrary.get().active().config;

        float[] upright = extent(player);

        config.scale = 2f;
        float[] doubled = extent(player);
        // Scale 2 doubles height and width within 0.01 blocks.
        assertEquals(2 * upright[1], doubled[1], 0.01f);
        assertEquals(2 * upright[0], doubled[0], 0.01f);
        // Restored so the swim measurements are taken at scale 1 and compare with upright.
        config.scale = 1f;

        PlayerState.set(player, "pose", "SWIMMING");
        // The pose stays SWIMMING for the rest of the test.
        float[] swimming = extent(player);
        // Lying flat: the two blocks of height now run along z.
        assertTrue(swimming[1] < 1f && swimming[2] > 1.5f, Arrays.toString(swimming));

        // With autoTilt off, the swimming pose draws upright again: height and depth equal the
        // first measurement.
        config.autoTilt = false;
        float[] untilted = extent(player);
        assertEquals(upright[1], untilted[1], 0.01f);
        assertEquals(upright[2], untilted[2], 0.01f);
    }
}
