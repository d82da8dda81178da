// Stand-in for Amazon S3 object storage: PUT /s3/{bucket}/{key} keeps the body (and its
// Content-Type) in memory, GET of the same path serves it back, 404 when absent.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class S3Store {

    private static final Map<String, byte[]> BODIES = new ConcurrentHashMap<>();
    private static final Map<String, String> TYPES = new ConcurrentHashMap<>();

    private S3Store() {
    }

    public static void register(HttpServer server) {
        server.createContext("/s3/", S3Store::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("PUT".equals(method)) {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            TYPES.put(path, type != null ? type : "application/octet-stream");
            BODIES.put(path, body);
            ex.sendResponseHeaders(200, -1);
            ex.close();
        } else if ("GET".equals(method) && BODIES.containsKey(path)) {
            byte[] body = BODIES.get(path);
            ex.getResponseHeaders().set("Content-Type", TYPES.get(path));
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } else {
            ex.sendResponseHeaders("GET".equals(method) ? 404 : 405, -1);
            ex.close();
        }
    }
}
