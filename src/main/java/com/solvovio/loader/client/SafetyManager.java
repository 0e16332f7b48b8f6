package com.solvovio.loader.client;

import com.solvovio.loader.SolvovioLoader;
import com.solvovio.loader.SolvovioPaths;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Content-warning visibility, persisted in {@code safety.json}.
 *
 * <p>Two things are tracked:</p>
 * <ul>
 *   <li>a HIDDEN set of players whose model is hidden unconditionally;</li>
 *   <li>a SHOWN map per player, of warning bits already accepted, so the
 *       same warning is not asked again.</li>
 * </ul>
 *
 * <p>{@link SafetyProfile} decides which warnings need accepting.</p>
 */
public final class SafetyManager {

    /**
     * Static state only; the private constructor prevents instances.
     */
    private SafetyManager() {}

    /** Players whose model is always hidden. */
    private static final Set<UUID> HIDDEN = new HashSet<>();

    /** Warning bits already accepted for each player. */
    private static final Map<UUID, Integer> SHOWN = new HashMap<>();

    /**
     * Set before reading, even if reading fails, so the file is read at most once per run.
     */
    private static boolean loaded;
    /**
     * Stays HIGH when the file is absent or has no profile.
     */
    private static SafetyProfile profile = SafetyProfile.HIGH;

    public static SafetyProfile profile() {
        load();
        return profile;
    }

    public static void setProfile(SafetyProfile newProfile) {
        load();
        // Loading first keeps save from overwriting stored entries not yet read.
        profile = newProfile;
        save();
    }

    private static Path file() {
        return SolvovioPaths.root().resolve("safety.json");
    }

    /** @return whether this player's model is hidden, either explicitly
     *  or by a warning not yet accepted */
    public static boolean isHidden(UUID player, LoadedPlayerModel model) {
        load();
        if (HIDDEN.contains(player)) return true;
        return needsWarning(player, model);
    }

    /** @return whether the model carries a warning under the active
     *  profile that this player has not yet accepted */
    public static boolean needsWarning(UUID player, LoadedPlayerModel model) {
        load();
        // Only warnings the profile hides count. All of them must be in the accepted mask;
        // accepting a subset still hides the model.
        int blocked = model.config.contentWarnings & profile.hides;
        if (blocked == 0) return false;
        Integer acknowledged = SHOWN.get(player);
        return acknowledged == null || (blocked & ~acknowledged) != 0;
    }

    public static void hide(UUID player) {
        load();
        HIDDEN.add(player);
        // Hiding discards accepted warnings, so a later show decides them anew.
        SHOWN.remove(player);
        save();
    }

    public static void show(UUID player, int acknowledgedWarnings) {
        load();
        HIDDEN.remove(player);
        // A zero mask is stored as absence, which needsWarning treats the same way.
        if (acknowledgedWarnings != 0) {
            SHOWN.put(player, acknowledgedWarnings);
        } else {
            SHOWN.remove(player);
        }
        save();
    }

    private static void load() {
        if (loaded) return;
        loaded = true;
        Path file = file();
        if (!Files.exists(file)) return;
        try {
            JsonObject root = JsonParser.parseString(
                    Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.has("profile")) {
                profile = SafetyProfile.byName(root.get("profile").getAsString());
            }
            if (root.has("hidden")) {
                for (JsonElement e : root.getAsJsonArray("hidden")) {
                    HIDDEN.add(UUID.fromString(e.getAsString()));
                }
            }
            if (root.has("shown")) {
                for (var e : root.getAsJsonObject("shown").entrySet()) {
                    // Masks are cut to the low three bits.
                    SHOWN.put(UUID.fromString(e.getKey()), e.getValue().getAsInt() & ContentWarning.ALL);
                }
            }
        } catch (IOException | RuntimeException e) {
            SolvovioLoader.LOGGER.warn("Could not read safety.json, starting empty", e);
            HIDDEN.clear();
            SHOWN.clear();
        }
    }

    private static void save() {
        JsonObject root = new JsonObject();
        JsonArray hidden = new JsonArray();
        HIDDEN.forEach(id -> hidden.add(id.toString()));
        root.addProperty("profile", profile.name());
        root.add("hidden", hidden);
        JsonObject shown = new JsonObject();
        SHOWN.forEach((id, mask) -> shown.addProperty(id.toString(), mask));
        root.add("shown", shown);
        try {
            // The whole file is rewritten on every change. A failure is only logged, and the
            // in-memory state remains.
            Files.writeString(file(), root.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SolvovioLoader.LOGGER.error("Could not save safety.json", e);
        }
    }
}
