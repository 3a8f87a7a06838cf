// Stand-in for the app's diagnostic log upload server: keeps each posted TSV log with its query parameters, in memory and under target/servers/uploads.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public final class UploadServer {
    /** One posted log: the query parameters (file_name, reason, session_id, …) and the TSV body. */
    public static final class Upload {
        public final Map<String, String> params;
        public final String body;

        Upload(Map<String, String> params, String body) {
            this.params = params;
            this.body = body;
        }
    }

    private final List<Upload> uploads = new CopyOnWriteArrayList<>();

    /** The logs posted so far, oldest first. */
    public List<Upload> uploads() {
        return List.copyOf(uploads);
    }

    /** The folder that holds a copy of each posted log under its file_name. */
    public Path folder() {
        return Paths.get("target", "servers", "uploads").toAbsolutePath();
    }

    void clearFolder() {
        try (Stream<Path> files = Files.exists(folder()) ? Files.walk(folder()) : Stream.empty()) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void post(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String name = Paths.get(params.getOrDefault("file_name", "upload-" + uploads.size() + ".tsv")).getFileName().toString();
        Files.createDirectories(folder());
        Files.write(folder().resolve(name), body);
        uploads.add(new Upload(params, new String(body, StandardCharsets.UTF_8)));
        UpdateServer.send(exchange, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }
}
