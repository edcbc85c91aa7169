package dev.weltatec;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in game's console (the README's start command) on a script and returns what it printed. */
public final class Game {
    private Game() {
    }

    /** Each text appears in the output. */
    public static void has(String output, String... texts) {
        for (String text : texts) assertTrue(output.contains(text), () -> "missing: " + text + "\n--- output:\n" + output);
    }

    /** Each text appears in the output, in this order, and no verb failed. */
    public static void inOrder(String output, String... texts) {
        int at = 0;
        for (String text : texts) {
            int found = output.indexOf(text, at);
            assertTrue(found >= 0, () -> "missing (in order) \"" + text + "\" in:\n" + output);
            at = found + text.length();
        }
        assertFalse(output.contains("[error]"), output);
    }

    public static String run(String loader, String side, Path dir, String script) throws IOException, InterruptedException {
        String classpath = System.getProperty("java.class.path");
        String agent = Arrays.stream(classpath.split(File.pathSeparator))
                .filter(entry -> entry.replace('\\', '/').matches(".*/standin(-26\\.3)?\\.jar")).findFirst()
                .orElseThrow(() -> new IllegalStateException("stand-in jar not on the test classpath"));
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--sun-misc-unsafe-memory-access=allow", "-javaagent:" + agent, "-cp", classpath, "standin.Main",
                "--loader", loader, "--side", side, "--dir", dir.toString())
                .redirectErrorStream(true).start();
        new Thread(() -> { // fed beside the reading, so that neither pipe fills up
            try (var input = process.getOutputStream()) {
                input.write(script.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        return new String(output, StandardCharsets.UTF_8);
    }
}
