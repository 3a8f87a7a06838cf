// The app's servers on the host (update check and APK, log upload, manufacturer lookup) on 127.0.0.1 and a free port; start() points the app at them.
package stubs.servers;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class Servers {
    public static final UpdateServer update = new UpdateServer();
    public static final UploadServer upload = new UploadServer();
    public static final ManufacturerLookupServer lookup = new ManufacturerLookupServer();
    private static HttpServer server;

    private Servers() {
    }

    /**
     * Starts the servers once (offering version 1.1, code 2) and sets the system properties that point the
     * app at them: qdt.server.base (update and upload) and ktm.server.base (manufacturer lookup). Called again,
     * it only sets the properties, so a test that changed them gets them back.
     */
    public static synchronized void start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/qdt/api/app-update.php", update::check);
            server.createContext("/qdt/apk/app-release.apk", update::apk);
            server.createContext("/qdt/api/upload.php", upload::post);
            server.createContext(ManufacturerLookupServer.PATH, lookup::get);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // The server's dispatcher thread takes the daemon flag of the thread that starts it, so that the
            // servers never keep the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            upload.clearFolder();
            update.offer("1.1", 2);
        }
        String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("qdt.server.base", root + "qdt/");
        System.setProperty("ktm.server.base", root);
    }
}
