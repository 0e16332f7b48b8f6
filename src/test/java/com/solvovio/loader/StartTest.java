/*
 * Checks start-up against a fresh JUnit temporary folder. The first test runs the console start
 * twice. The first run must create an ailurusloader folder with models and a README. The second
 * run must leave a README the user edited as it is. The second test calls Main.start and checks
 * what it registered: the channel's message ids and name, the key mappings and the solvovio
 * command.
 */
package com.solvovio.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.solvovio.loader.network.ChunkPacket;
import com.solvovio.loader.network.EmotePacket;
import com.solvovio.loader.network.FlightPacket;
import com.solvovio.loader.network.ModelNetwork;
import com.solvovio.loader.network.PresencePacket;
import com.solvovio.loader.network.SliderPacket;
import com.solvovio.loader.network.TogglePacket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;

class StartTest {
    /**
     * JUnit gives each test its own new empty folder, so neither test sees files the other made.
     */
    @TempDir
    Path dir;

    @Test
    void startMakesTheFolderAndKeepsAnEditedReadme() throws Exception {
        String out = Console.run(dir);
        // The output is the failure message, so a failed check shows what the run printed.
        assertTrue(out.contains("ready"), out);
        Path root = dir.resolve("ailurusloader");
        assertTrue(Files.isDirectory(root.resolve("models")));
        assertTrue(Files.readString(root.resolve("README.txt")).contains("Put each player model"));

        Files.writeString(root.resolve("README.txt"), "my notes");
        assertTrue(Console.run(dir).contains("ready"));
        assertEquals("my notes", Files.readString(root.resolve("README.txt")));
    }

    @Test
    void startRegistersChannelKeysAndCommand() throws Exception {
        Main.start(dir);
        // Each packet class must keep its exact id, 0 to 5, and no other message may be
        // registered.
        assertEquals(Map.of(0, ChunkPacket.class, 1, EmotePacket.class, 2, PresencePacket.class, 3, TogglePacket.class,
                4, FlightPacket.class, 5, SliderPacket.class), ModelNetwork.CHANNEL.messages());
        assertEquals("ailurusloader:models", ModelNetwork.CHANNEL.name().toString());
        List<String> keys = Main.KEY_MAPPINGS.stream().map(KeyMapping::getName).toList();
        // All twelve are counted, but only five names are checked.
        assertEquals(12, keys.size());
        assertTrue(keys.containsAll(List.of("key.ailurusloader.menu", "key.ailurusloader.emotes",
                "key.ailurusloader.layers", "key.ailurusloader.local_text", "key.ailurusloader.layer_8")));
        assertNotNull(Main.COMMANDS.getRoot().getChild("solvovio"));
    }
}
