/*
 * Tracks which player-model folder is active and holds the loaded model, as a single shared
 * instance. The active id is read lazily from the settings file on the first call to active,
 * activeId, select or reloadActive, and init loads that model. select switches the id, reloads,
 * saves settings, uploads through ClientSync and refreshes eye height; reloadActive does the same
 * except saving. Load failures are stored in lastError instead of being thrown.
 */
package com.solvovio.loader.client;

import com.solvovio.loader.SolvovioLoader;
import com.solvovio.loader.SolvovioPaths;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * The player-model side of Solvovio: which model folders exist, which one is
 * active, and loading the active one into a {@link LoadedPlayerModel}.
 */
public final class ModelLibrary {

    private static final ModelLibrary INSTANCE = new ModelLibrary();

    public static ModelLibrary get() {
        return INSTANCE;
    }

    /**
     * Null means no model is selected.
     */
    private String activeId;
    private LoadedPlayerModel active;
    /**
     * Guards the one-time settings read and first load done by init.
     */
    private boolean initialised;

    /** Why the last load attempt failed, or "" otherwise. */
    private String lastError = "";

    private ModelLibrary() {
    }

    public LoadedPlayerModel active() {
        init();
        return active;
    }

    public String activeId() {
        init();
        return activeId;
    }

    /**
     * Does not call init, so before any other call it returns "".
     */
    public String lastError() {
        return lastError;
    }

    /** Names of all model folders, sorted case-insensitively; empty if they can't be listed. */
    public List<String> available() {
        // Only directories count as models; plain files in the models folder are skipped.
        try (Stream<Path> stream = Files.list(SolvovioPaths.models())) {
            return stream
                    .filter(Files::isDirectory)
                    .map(p -> p.getFileName().toString())
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    /**
     * The content-warning bits from a model's config, read without loading the
     * model; 0 when the config is missing or unreadable.
     */
    public static int peekWarnings(String id) {
        Path file = SolvovioPaths.models().resolve(id).resolve("solvovio.json");
        try {
            if (!Files.exists(file)) return 0;
            JsonObject json = JsonParser
                    .parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            // Masks to the low three bits, so 13 gives 5.
            return json.has("contentWarnings") ? json.get("contentWarnings").getAsInt() & 0b111 : 0;
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers malformed JSON, a non-object root and a non-numeric value.
            return 0;
        }
    }

    /**
     * A null id clears the active model and is saved as JSON null.
     */
    public void select(String id) {
        init();
        activeId = id;
        load();
        saveSettings();
        // Runs after saveSettings even when the load failed.
        ClientSync.uploadLocal();
        SolvovioClient.refreshEyeHeight();
    }

    /** Re-read the active model from disk. */
    public void reloadActive() {
        init();
        load();
        ClientSync.uploadLocal();
        SolvovioClient.refreshEyeHeight();
    }

    private void init() {
        // The flag is set before the read, so a failed read is logged once and never retried.
        if (initialised) return;
        initialised = true;
        try {
            Path file = SolvovioPaths.settings();
            if (Files.exists(file)) {
                JsonObject json = JsonParser
                        .parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                // A JSON null, as written by saveSettings for no selection, leaves activeId null.
                if (json.has("activeModel") && !json.get("activeModel").isJsonNull()) {
                    activeId = json.get("activeModel").getAsString();
                }
            }
        } catch (IOException | RuntimeException e) {
            SolvovioLoader.LOGGER.error("Could not read settings.json", e);
        }
        load();
    }

    private void load() {
        // The previous model is closed before a new load, even when the new one then fails.
        if (active != null) {
            active.close();
            active = null;
        }
        lastError = "";
        // No selection is not an error, so lastError stays "".
        if (activeId == null) return;

        Path dir = SolvovioPaths.models().resolve(activeId);
        if (!Files.isDirectory(dir)) {
            lastError = "Model folder not found: " + activeId;
            return;
        }
        try {
            active = LoadedPlayerModel.load(dir);
            SolvovioLoader.LOGGER.info("Loaded player model '{}' ({} bones, {} animations)",
                    activeId, active.bones.size(), active.animations.size());
        } catch (IOException | RuntimeException e) {
            // Some exceptions carry no message, so the exception's string form is used instead.
            lastError = e.getMessage() == null ? e.toString() : e.getMessage();
            SolvovioLoader.LOGGER.error("Could not load player model '{}'", activeId, e);
        }
    }

    private void saveSettings() {
        JsonObject json = new JsonObject();
        json.addProperty("activeModel", activeId);
        try {
            // Replaces the whole settings file with just the activeModel key.
            Files.writeString(SolvovioPaths.settings(), json.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SolvovioLoader.LOGGER.error("Could not save settings.json", e);
        }
    }
}
