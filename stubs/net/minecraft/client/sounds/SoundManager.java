// Stand-in for Minecraft's SoundManager: knows the sounds named by every assets/*/sounds.json on the
// classpath (plus the vanilla constants) and "plays" a registered sound by printing it.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundManager.class);

    /** Filled on first use. */
    private Map<ResourceLocation, WeighedSoundEvents> registry;

    /** Host: the client's sound manager (Minecraft makes one). */
    public SoundManager() {
    }

    /** getSoundEvent: the registered event for the id, or null when no sounds.json names it. */
    public WeighedSoundEvents m_120384_(ResourceLocation id) {
        return registry().get(id);
    }

    /** play: prints {@code [sound] ID at X Y Z vol=V pitch=P} (or {@code ui}); unregistered sounds stay silent. */
    public void m_120367_(SoundInstance sound) {
        if (m_120384_(sound.getLocation()) == null) {
            return;
        }
        String where = sound.isRelative() ? "ui"
                : String.format(Locale.ROOT, "at %.2f %.2f %.2f", sound.getX(), sound.getY(), sound.getZ());
        System.out.println(String.format(Locale.ROOT, "[sound] %s %s vol=%.2f pitch=%.2f",
                sound.getLocation(), where, sound.getVolume(), sound.getPitch()));
    }

    /**
     * Unlike Minecraft, which fills this registry during a resource reload from the loaded
     * resource packs, this stub builds it lazily on the first lookup from the vanilla constants
     * and the classpath, so resource packs are never seen.
     */
    private synchronized Map<ResourceLocation, WeighedSoundEvents> registry() {
        if (registry == null) {
            registry = new LinkedHashMap<>();
            for (SoundEvent event : SoundEvents.HOST_VANILLA) {
                registry.put(event.getLocation(), new WeighedSoundEvents());
            }
            scanClasspath();
        }
        return registry;
    }

    /** Looks in every classpath directory and jar for sounds.json files. */
    private void scanClasspath() {
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.isEmpty()) {
                continue;
            }
            Path path = Paths.get(entry);
            try {
                if (Files.isDirectory(path)) {
                    scanDirectory(path);
                } else if (Files.isRegularFile(path) && path.toString().endsWith(".jar")) {
                    scanJar(path);
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Could not scan {} for sounds: {}", path, e.toString());
            }
        }
    }

    private void scanDirectory(Path root) throws IOException {
        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) {
            return;
        }
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
            for (Path namespace : namespaces) {
                Path file = namespace.resolve("sounds.json");
                if (Files.isRegularFile(file)) {
                    try (InputStream in = Files.newInputStream(file)) {
                        read(namespace.getFileName().toString(), in, file.toString());
                    }
                }
            }
        }
    }

    private void scanJar(Path file) throws IOException {
        try (JarFile jar = new JarFile(file.toFile())) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                String name = entries.nextElement().getName();
                String[] parts = name.split("/");
                if (parts.length == 3 && parts[0].equals("assets") && parts[2].equals("sounds.json")) {
                    try (InputStream in = jar.getInputStream(jar.getEntry(name))) {
                        read(parts[1], in, file + "!/" + name);
                    }
                }
            }
        }
    }

    /** Registers each event of one sounds.json; a broken file is logged and skipped, as the game does. */
    private void read(String namespace, InputStream in, String where) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> event : root.entrySet()) {
                ResourceLocation id = ResourceLocation.m_135820_(namespace + ":" + event.getKey());
                if (id == null || !event.getValue().isJsonObject()) {
                    LOGGER.warn("Skipping sound event {} in {}", event.getKey(), where);
                    continue;
                }
                // Unlike the game's WeighedSoundEvents, which hold the weighted sound list and
                // subtitle, only the event id is kept; any JSON object counts as a valid entry.
                registry.putIfAbsent(id, new WeighedSoundEvents());
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Invalid {}: {}", where, e.toString());
        }
    }
}
