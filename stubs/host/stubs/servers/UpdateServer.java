// Stand-in for the app's update server: answers the version check and serves an APK that aapt builds for that version.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class UpdateServer {
    private static final String PACKAGE = "com.dradavia.coodiag";
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    private volatile String versionName;
    private volatile long versionCode;
    private volatile Path apk;

    /** Builds with aapt an APK of the app's package with this version (under target/servers) and offers it from now on. */
    public synchronized void offer(String versionName, long versionCode) {
        try {
            Path dir = Paths.get("target", "servers", "apk-" + versionCode).toAbsolutePath();
            Files.createDirectories(dir);
            Path manifest = dir.resolve("AndroidManifest.xml");
            Files.writeString(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                    + "    package=\"" + PACKAGE + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName + "\">\n"
                    + "    <application />\n</manifest>\n");
            Path file = dir.resolve("app-release.apk");
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-I", FRAMEWORK_RES, "-F", file.toString())
                    .redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.PIPE).start();
            aapt.getOutputStream().close();
            String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (aapt.waitFor() != 0) throw new IOException("aapt failed: " + output);
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.apk = file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** The APK file offered now. */
    public Path apk() {
        return apk;
    }

    void check(HttpExchange exchange) throws IOException {
        String json = "{\"versionName\":\"" + versionName + "\",\"versionCode\":" + versionCode + "}";
        send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    void apk(HttpExchange exchange) throws IOException {
        send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(apk));
    }

    static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
