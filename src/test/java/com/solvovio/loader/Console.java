package com.solvovio.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs the console host in its own JVM, as a user starts it, and returns everything it printed. */
final class Console {
    private Console() {
    }

    /** Something the test does by hand while the host waits, e.g. editing a model file. */
    interface Step {
        void run() throws Exception;
    }

    /** Starts MAIN_CLASS in its own JVM on the test class path, the log and errors merged into its output. */
    static Process start(String mainClass, String... args) throws IOException {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dorg.slf4j.simpleLogger.logFile=System.out", "-cp", classPath, mainClass));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    static String run(Path gameDir, String... lines) throws Exception {
        return run(gameDir, null, lines);
    }

    /** Like run, but when the host reaches the line "tick 0" it waits there until between has run. */
    static String run(Path gameDir, Step between, String... lines) throws Exception {
        Process p = start("net.minecraft.client.main.Main", "--gameDir", gameDir.toString());
        StringBuilder out = new StringBuilder();
        CountDownLatch reached = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (out) {
                        out.append(line).append('\n');
                    }
                    if (line.equals("> tick 0")) reached.countDown();
                }
            } catch (IOException ignored) {
                // the host ended
            }
        });
        reader.start();
        int pause = between == null ? 0 : Arrays.asList(lines).indexOf("tick 0") + 1;
        try (OutputStream in = p.getOutputStream()) {
            if (pause > 0) {
                in.write((String.join("\n", Arrays.copyOfRange(lines, 0, pause)) + "\n").getBytes(StandardCharsets.UTF_8));
                in.flush();
                reached.await(60, TimeUnit.SECONDS);
                between.run();
            }
            in.write((String.join("\n", Arrays.copyOfRange(lines, pause, lines.length)) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
        reader.join(10_000);
        synchronized (out) {
            return out.toString();
        }
    }
}
