package com.solvovio.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvovio.loader.network.ChunkPacket;
import com.solvovio.loader.network.ModelNetwork;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.main.IntegratedServer;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A malformed upload (chunks out of order, a total over 334) sent through the mod's channel, to the server from
 * Bob's client and to Dev's client from the server. No console command sends one, so the host runs in-process in
 * its own JVM ({@link Host}) and the bad chunks go through {@code ModelNetwork.CHANNEL} between console scripts.
 */
class MultiplayerMalformedTest {
    @TempDir
    Path dir;

    @Test
    void malformedUploadIsDroppedWithoutHarm() throws Exception {
        Fixtures.bundle(dir.resolve("bob.zip"), MultiplayerTest.CONFIG);
        Fixtures.bundle(dir.resolve("second.zip"), "{}");
        Process p = Console.start(Host.class.getName(), dir.toString());
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);

        String bob = MultiplayerTest.BOB;
        String texture = "ailurusloader:dynamic/remote_" + bob + "_1";
        assertTrue(out.contains("[to Carl] ChunkPacket(owner=" + bob + ", index=0/1, "), out);
        // Nothing is relayed, stored or compiled from the bad chunks, and nothing fails.
        String bad = out.substring(out.indexOf("-- malformed"), out.indexOf("-- after"));
        assertEquals("-- malformed\n", bad, out);
        assertFalse(out.contains("error") || out.contains("Exception"), out);
        // Bob keeps his model on Dev's client, and the server still holds his last complete bundle.
        String after = out.substring(out.indexOf("-- after"));
        assertTrue(after.contains("[draw] Bob entity_cutout_no_cull(" + texture + ") 168 vertices"), out);
        assertTrue(after.contains("[to Dan] ChunkPacket(owner=" + bob + ", index=0/1, "), out);
        // A good upload after the bad one goes through.
        assertTrue(MultiplayerTest.after(after, "bot Bob upload second.zip")
                .matches("(?s)\\[to Carl\\] ChunkPacket\\(owner=" + bob + ", index=0/1, \\d+ bytes\\)\n"
                        + "\\[to Dan\\] ChunkPacket\\(owner=" + bob + ", index=0/1, \\d+ bytes\\)\n"
                        + "\\[texture\\] released " + texture + "\n\\[texture\\] registered .*"), out);
    }

    /** Runs the console host in-process and sends the bad chunks between two scripts. */
    public static final class Host {
        public static void main(String[] args) throws Exception {
            Main.start(Path.of(args[0]));
            Main.run(script("login", "join Bob", "join Carl", "bot Bob upload bob.zip"));
            System.out.println("-- malformed");
            ServerPlayer bob = IntegratedServer.findPlayer("Bob");
            UUID id = bob.m_20148_();
            byte[] part = new byte[ModelNetwork.CHUNK_BYTES];
            // Bob's client uploads chunk 0 of 3, then 2, then 1; then all 335 one-byte chunks of a bundle
            // claiming 335, which would complete (and be relayed and compiled) but for the total check.
            List<ChunkPacket> bad = new ArrayList<>();
            for (int index : new int[] {0, 2, 1}) {
                bad.add(new ChunkPacket(id, index, 3, part));
            }
            for (int index = 0; index < 335; index++) {
                bad.add(new ChunkPacket(id, index, 335, new byte[1]));
            }
            bad.forEach(chunk -> ModelNetwork.CHANNEL.sendFromClient(bob, chunk));
            // The same reach Dev's client as if the server relayed them.
            ServerPlayer dev = IntegratedServer.localPlayer();
            bad.forEach(chunk -> ModelNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> dev), chunk));
            IntegratedServer.runQueued();
            System.out.println("-- after");
            Main.run(script("tick", "render", "join Dan", "bot Bob upload second.zip", "render"));
            System.out.flush();
            System.exit(0);
        }

        private static ByteArrayInputStream script(String... lines) {
            return new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }
}
