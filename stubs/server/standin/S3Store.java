// Stand-in for Amazon S3 object storage: PUT /s3/{bucket}/{key} keeps the body (and its
// Content-Type) in memory, GET of the same path serves it back, 404 when absent. It starts with a
// plain placeholder image under each key the stand-in hands out: the vehicle types' images (a
// rounded bar: theme pink when selected, grey when not, dark on the map) and the drivers' photos (a
// blue-grey disc).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class S3Store {

    private static final Map<String, byte[]> BODIES = new ConcurrentHashMap<>();
    private static final Map<String, String> TYPES = new ConcurrentHashMap<>();

    private S3Store() {
    }

    /** Serves the store and puts the placeholders of the fleet's types and drivers into it. */
    public static void register(HttpServer server, JsonObject fleet) {
        server.createContext("/s3/", S3Store::handle);
        for (JsonElement e : fleet.getAsJsonArray("types")) {
            String id = e.getAsJsonObject().get("serviceId").getAsString();
            put("type_" + id + "_on.png", png(96, 64, 0xE91E63, false));
            put("type_" + id + "_off.png", png(96, 64, 0x9E9E9E, false));
            put("type_" + id + "_map.png", png(48, 48, 0x212121, false));
        }
        for (JsonElement e : fleet.getAsJsonArray("drivers"))
            put("driver_" + e.getAsJsonObject().get("mid").getAsString() + ".png", png(96, 96, 0x607D8B, true));
    }

    private static void put(String key, byte[] png) {
        BODIES.put("/s3/standin/" + key, png);
        TYPES.put("/s3/standin/" + key, "image/png");
    }

    /** PNG bytes of one solid shape on a clear ground: a disc, or a bar with rounded ends. */
    private static byte[] png(int width, int height, int rgb, boolean disc) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        if (disc) g.fillOval(0, 0, width, height);
        else g.fillRoundRect(0, height / 4, width, height / 2, height / 4, height / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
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
