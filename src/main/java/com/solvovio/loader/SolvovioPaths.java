/*
 * Maps the mod's folder layout under the game directory and prepares it at startup. init creates
 * the models folder and its parents, then writes a README into the root once; any IO failure is
 * logged instead of thrown.
 */
package com.solvovio.loader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/** Owns the on-disk layout of the {@code ailurusloader/} root folder. */
public final class SolvovioPaths {
    /**
     * Written only when README.txt is missing, so changes to this text never replace a README that
     * already exists.
     */
    private static final String README = """
            SolvovioLoader
            =============

            Put each player model in its own folder inside the "models" folder:

              models/
                my_model/
                  my_model.geo.json         (the GeckoLib / Bedrock geometry)
                  my_model.png              (the texture)
                  my_model.animation.json   (one or more animation files)
                  solvovio.json              (created automatically - your menu choices are saved here)

            File rules:
              * geometry   - any file ending in .geo.json (or .geo)
              * texture    - texture.png, or <geo name>.png, or the first .png in the folder
              * animations - every .json file with "animation" in its name is loaded and merged


            In game press K (rebindable) to open the menu, pick the model, choose which
            animation plays for each action and pick bones that should get physics.
            """;

    private SolvovioPaths() {}

    /** The root folder: {@code <gameDir>/ailurusloader}. */
    public static Path root() {
        // Resolved from the game directory on every call; no path is cached.
        return FMLPaths.GAMEDIR.get().resolve(SolvovioLoader.MODID);
    }

    /** Per-model folders live here. */
    public static Path models() {
        return root().resolve("models");
    }

    /** The settings file in the root folder. */
    public static Path settings() {
        return root().resolve("settings.json");
    }

    public static void init() {
        try {
            // createDirectories also creates the root and does nothing if the folders already
            // exist.
            Files.createDirectories(models());
            Path readme = root().resolve("README.txt");
            // Skipping an existing file keeps any edits the user made to it.
            if (!Files.exists(readme)) {
                Files.writeString(readme, README, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // The error is only logged, so mod construction continues even without the folder.
            SolvovioLoader.LOGGER.error("Could not create the SolvovioLoader folder", e);
        }
    }
}
