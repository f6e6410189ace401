package com.ps.prernasetu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in web service (stubs/server.py) once for the test run, on a free port, and points
 * the JVM's http proxy at it, so the app's URLs reach it as they are; called before each test. Also waits
 * for replies on the main looper.
 */
public final class StandIn {

    private static Process server;
    public static int port;
    public static File state;

    public static synchronized void start() throws Exception {
        // FileProvider keeps each authority's roots in a static map, while each test gets new app folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        if (server != null) {
            return;
        }
        state = java.nio.file.Files.createTempDirectory("standin").toFile();
        server = new ProcessBuilder("python3", "stubs/server.py", "--port", "0", "--state", state.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        port = Integer.parseInt(first.substring("PORT ".length()).trim());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    /** Runs the main looper until the condition holds (the app's replies arrive on it), for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out waiting");
    }

    private StandIn() {
    }
}
