/*
 * Launches the Python server once per JVM and sends the app's traffic through it. start() clears
 * FileProvider's cached roots on every call, but only the first call spawns the process. That call
 * reads the port the server announces, points the http and https proxy properties at it, and
 * installs a default TLS socket factory that trusts the certificate the server wrote into its
 * state folder. Tests then drive the main looper with waitFor() until the app's asynchronous
 * replies have landed. Hold redirects the http proxy to a silent local socket, so a test decides
 * when, or whether, requests reach the server.
 */
package com.ps.prernasetu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the stand-in web service (stubs/server.py) once for the test run, on a free port, and points
 * the JVM's http and https proxy at it, so the app's URLs reach it as they are; called before each
 * test. The JVM trusts the stand-in's own certificate (state/cert.pem) for https. Also waits for
 * replies on the main looper.
 */
public final class StandIn {

    /**
     * Null until the first start(). Once it is set, later calls skip the launch, so the process
     * and port are shared by every test in the JVM.
     */
    private static Process server;
    /**
     * The port the server announced. Hold reads it to restore the proxy and to forward held
     * connections.
     */
    public static int port;
    public static File state;

    /**
     * Synchronized, so two callers cannot both see server as null and launch two processes.
     */
    public static synchronized void start() throws Exception {
        // FileProvider keeps each authority's roots in a static map, while each test gets new app folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it must be made accessible; get(null) works because the field is
        // static.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The cache is cleared before this check, so the clearing happens for every test and not
        // just the first.
        if (server != null) {
            return;
        }
        // One temporary folder per JVM. The server keeps its state there and writes the cert.pem
        // that is read below.
        state = java.nio.file.Files.createTempDirectory("standin").toFile();
        // Port 0 lets the server choose a free port. Stderr is inherited so server errors appear
        // in the test output, while stdout is kept for the port line.
        server = new ProcessBuilder("python3", "stubs/server.py", "--port", "0", "--state", state.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the server prints its first line, expected as "PORT <n>". For example,
        // "PORT 43211" becomes 43211 once the prefix is cut and the rest trimmed.
        String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        port = Integer.parseInt(first.substring("PORT ".length()).trim());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        // load(null, null) creates an empty keystore, and the server's certificate becomes its
        // only entry.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream in = new FileInputStream(new File(state, "cert.pem"))) {
            trusted.setCertificateEntry("stand-in", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        // This replaces the process-wide default, so it applies to every HttpsURLConnection opened
        // afterwards.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Nothing in this class stops the server between tests; the hook ends the process when the
        // JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    /** Runs the main looper until the condition holds (the app's replies arrive on it), for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked once per pass. Each pass runs the due main-looper tasks, tests
        // the condition, then sleeps 30 ms so background threads can post their replies.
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

    /**
     * Holds the app's http requests: the proxy points at a port that answers nothing, until release()
     * joins each held request to the stand-in, or fail() drops them and refuses any later one. Their
     * replies or errors thus come after what the test does meanwhile; close() points the proxy back.
     */
    public static final class Hold implements AutoCloseable {
        /**
         * Port 0 binds a free local port. Until release() calls accept(), connections wait in the
         * backlog unanswered.
         */
        private final ServerSocket held = new ServerSocket(0);

        public Hold() throws IOException {
            // Only the http proxy moves; https requests still go straight to the server.
            System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
        }

        public void release() {
            System.setProperty("http.proxyPort", String.valueOf(port));
            new Thread(() -> {
                try {
                    while (true) {
                        // Each accepted connection gets its own socket to the server and two copy
                        // threads, one per direction, so request and reply flow at the same time.
                        Socket app = held.accept();
                        Socket standIn = new Socket("127.0.0.1", port);
                        pipe(app, standIn);
                        pipe(standIn, app);
                    }
                } catch (IOException closed) {
                    // close() ends the holding
                }
            }).start();
        }

        /**
         * transferTo copies until the source ends or fails. The thread then stops without closing
         * either socket.
         */
        private static void pipe(Socket from, Socket to) {
            new Thread(() -> {
                try {
                    from.getInputStream().transferTo(to.getOutputStream());
                } catch (IOException ended) {
                    // either side closed
                }
            }).start();
        }

        /**
         * The proxy port still names this closed socket, so the app's waiting and later http
         * requests get errors instead of replies until close().
         */
        public void fail() throws IOException {
            held.close();
        }

        @Override
        public void close() throws IOException {
            // Closing also ends release()'s accept loop through its IOException. After fail(),
            // closing again has no effect.
            held.close();
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    private StandIn() {
    }
}
