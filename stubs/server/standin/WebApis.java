// Stand-in for the Google Maps web services (Directions, Distance Matrix, reverse Geocoding, Places
// Autocomplete and Details) and for HERE Routing 7.2 calculateroute. Answers are computed from the
// request: routes are straight lines between the two points, distances great-circle, durations at
// 30 km/h, and addresses/places come from a small gazetteer (gazetteer.json).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each path registered on the JDK HttpServer parses its query string into a map, builds a Gson
 * reply and returns it through send. The Google handlers answer HTTP 200 even for errors and
 * report the outcome in the status field. No handler reads an API key, so keyless requests are
 * never refused, unlike the real services, which deny them.
 */
public final class WebApis {

    /** Driving speed used for every duration, in metres per second (30 km/h). */
    private static final double SPEED = 30000.0 / 3600.0;

    /** How near a gazetteer place a point must be to get its address, in metres; farther there is none. */
    private static final double NEAR = 2000;

    private static List<Place> places;

    private static final class Place {
        String name;
        String address;
        double lat;
        double lng;

        String id() {
            return name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
        }

        String full() {
            return name + ", " + address;
        }
    }

    private WebApis() {
    }

    public static void register(HttpServer server) {
        server.createContext("/maps/api/directions/json", WebApis::directions);
        server.createContext("/maps/api/distancematrix/json", WebApis::distanceMatrix);
        server.createContext("/maps/api/geocode/json", WebApis::geocode);
        server.createContext("/maps/api/place/autocomplete/json", WebApis::autocomplete);
        server.createContext("/maps/api/place/details/json", WebApis::details);
        server.createContext("/routing/7.2/calculateroute.json", WebApis::hereRoute);
    }

    // ?origin=lat,lng&destination=lat,lng
    private static void directions(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // Only "lat,lng" text is read, whereas real Directions also accepts addresses and place
        // IDs; those resolve to null here and get NOT_FOUND.
        double[] from = point(q.get("origin"));
        double[] to = point(q.get("destination"));
        JsonObject out = new JsonObject();
        JsonArray routes = new JsonArray();
        out.add("routes", routes);
        // A missing origin or destination also gives NOT_FOUND here, where Google answers
        // INVALID_REQUEST for a missing required parameter.
        if (from == null || to == null) {
            out.addProperty("status", "NOT_FOUND");
            send(ex, 200, out.toString());
            return;
        }
        // two steps, each a straight stretch drawn with a few intermediate points
        double[] middle = {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2};
        JsonArray steps = new JsonArray();
        steps.add(step(from, middle));
        steps.add(step(middle, to));
        double metres = distance(from, middle) + distance(middle, to);

        JsonObject leg = new JsonObject();
        leg.add("distance", distanceValue(metres));
        leg.add("duration", durationValue(metres));
        leg.addProperty("start_address", address(from));
        leg.addProperty("end_address", address(to));
        leg.add("start_location", location(from));
        leg.add("end_location", location(to));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);

        JsonObject overview = new JsonObject();
        overview.addProperty("points", encode(line(from, to, 6)));
        JsonObject route = new JsonObject();
        route.addProperty("summary", nearest(from) == null || nearest(to) == null ? "" : nearest(from).name + " - " + nearest(to).name);
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        routes.add(route);
        out.addProperty("status", "OK");
        send(ex, 200, out.toString());
    }

    private static JsonObject step(double[] from, double[] to) {
        double metres = distance(from, to);
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(line(from, to, 3)));
        JsonObject step = new JsonObject();
        step.add("distance", distanceValue(metres));
        step.add("duration", durationValue(metres));
        step.add("start_location", location(from));
        step.add("end_location", location(to));
        step.add("polyline", polyline);
        step.addProperty("travel_mode", "DRIVING");
        return step;
    }

    // ?origins=lat,lng|lat,lng&destinations=lat,lng|...
    private static void distanceMatrix(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JsonObject out = new JsonObject();
        String origins = q.get("origins");
        String destinations = q.get("destinations");
        if (origins == null || destinations == null || origins.isEmpty() || destinations.isEmpty()) {
            out.add("rows", new JsonArray());
            out.addProperty("status", "INVALID_REQUEST");
            send(ex, 200, out.toString());
            return;
        }
        // Entries are taken only as "lat,lng", not as addresses. There is no cap on origins times
        // destinations, while the real service rejects oversized matrices with
        // MAX_ELEMENTS_EXCEEDED.
        String[] from = origins.split("\\|");
        String[] to = destinations.split("\\|");
        out.add("origin_addresses", addresses(from));
        out.add("destination_addresses", addresses(to));
        JsonArray rows = new JsonArray();
        for (String o : from) {
            JsonArray elements = new JsonArray();
            for (String d : to) {
                double[] a = point(o);
                double[] b = point(d);
                JsonObject element = new JsonObject();
                if (a == null || b == null) {
                    element.addProperty("status", "NOT_FOUND");
                } else {
                    double metres = distance(a, b);
                    element.add("distance", distanceValue(metres));
                    element.add("duration", durationValue(metres));
                    element.addProperty("status", "OK");
                }
                elements.add(element);
            }
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        out.add("rows", rows);
        out.addProperty("status", "OK");
        send(ex, 200, out.toString());
    }

    private static JsonArray addresses(String[] points) {
        JsonArray list = new JsonArray();
        for (String p : points) {
            double[] at = point(p);
            list.add(at == null ? "" : address(at));
        }
        return list;
    }

    // ?latlng=lat,lng : the gazetteer places within NEAR of the point, nearest first
    private static void geocode(HttpExchange ex) throws IOException {
        double[] at = point(query(ex.getRequestURI().getRawQuery()).get("latlng"));
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        out.add("results", results);
        if (at == null) {
            out.addProperty("status", "INVALID_REQUEST");
            send(ex, 200, out.toString());
            return;
        }
        List<Place> sorted = new ArrayList<>(places());
        sorted.removeIf(p -> distance(at, new double[]{p.lat, p.lng}) > NEAR);
        sorted.sort(Comparator.comparingDouble(p -> distance(at, new double[]{p.lat, p.lng})));
        // At most three places within NEAR are returned, all typed as points of interest. Real
        // reverse geocoding also returns street, locality and country level results regardless of
        // distance.
        for (Place p : sorted.subList(0, Math.min(3, sorted.size()))) {
            results.add(placeJson(p));
        }
        out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        send(ex, 200, out.toString());
    }

    // ?input=text&location=lat,lng : places whose name or address contains the text
    private static void autocomplete(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String input = q.getOrDefault("input", "").trim().toLowerCase(Locale.US);
        JsonObject out = new JsonObject();
        JsonArray predictions = new JsonArray();
        out.add("predictions", predictions);
        if (input.isEmpty()) {
            out.addProperty("status", "INVALID_REQUEST");
            send(ex, 200, out.toString());
            return;
        }
        List<Place> found = new ArrayList<>();
        for (Place p : places()) {
            if (p.name.toLowerCase(Locale.US).contains(input) || p.address.toLowerCase(Locale.US).contains(input)) {
                found.add(p);
            }
        }
        double[] near = point(q.get("location"));
        if (near != null) {
            found.sort(Comparator.comparingDouble(p -> distance(near, new double[]{p.lat, p.lng})));
        }
        for (Place p : found.subList(0, Math.min(5, found.size()))) {
            JsonObject formatting = new JsonObject();
            formatting.addProperty("main_text", p.name);
            formatting.addProperty("secondary_text", p.address);
            JsonObject prediction = new JsonObject();
            prediction.addProperty("description", p.full());
            // The ID is the lower-cased name with runs of other characters turned into '-', so
            // "Central Park" becomes "central-park"; real place IDs are opaque strings.
            prediction.addProperty("place_id", p.id());
            prediction.addProperty("reference", p.id());
            prediction.add("structured_formatting", formatting);
            predictions.add(prediction);
        }
        out.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        send(ex, 200, out.toString());
    }

    // ?placeid=id or ?place_id=id or ?reference=id
    private static void details(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String id = q.getOrDefault("placeid", q.getOrDefault("place_id", q.get("reference")));
        JsonObject out = new JsonObject();
        for (Place p : places()) {
            if (p.id().equals(id)) {
                JsonObject result = placeJson(p);
                result.addProperty("name", p.name);
                out.add("result", result);
                out.addProperty("status", "OK");
                send(ex, 200, out.toString());
                return;
            }
        }
        out.addProperty("status", id == null ? "INVALID_REQUEST" : "NOT_FOUND");
        send(ex, 200, out.toString());
    }

    // ?waypoint0=lat,lng&waypoint1=lat,lng&mode=fastest;car;traffic:enabled
    private static void hereRoute(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // Only the "geo!" prefix is stripped. The mode and any further waypoints are ignored, and
        // no app credentials are checked, unlike HERE Routing.
        double[] from = point(q.getOrDefault("waypoint0", "").replace("geo!", ""));
        double[] to = point(q.getOrDefault("waypoint1", "").replace("geo!", ""));
        if (from == null || to == null) {
            send(ex, 400, "{\"type\":\"ApplicationError\",\"subtype\":\"InvalidInputData\","
                    + "\"details\":\"Invalid value for waypoint\"}");
            return;
        }
        double metres = distance(from, to);
        // trafficTime, baseTime and travelTime are all the same figure, so traffic never adds
        // delay as it can with HERE.
        long seconds = Math.round(metres / SPEED);
        JsonObject summary = new JsonObject();
        summary.addProperty("distance", Math.round(metres));
        summary.addProperty("trafficTime", seconds);
        summary.addProperty("baseTime", seconds);
        summary.addProperty("travelTime", seconds);
        summary.addProperty("text", "The trip takes " + distanceText(metres) + " and "
                + durationText(seconds) + ".");
        JsonObject route = new JsonObject();
        route.add("summary", summary);
        JsonArray list = new JsonArray();
        list.add(route);
        JsonObject response = new JsonObject();
        response.add("route", list);
        response.addProperty("language", "en-us");
        JsonObject out = new JsonObject();
        out.add("response", response);
        send(ex, 200, out.toString());
    }

    private static JsonObject placeJson(Place p) {
        JsonArray components = new JsonArray();
        components.add(component(p.name, "point_of_interest"));
        String[] parts = p.address.split(", ");
        for (int i = 0; i < parts.length; i++) {
            String type = i == parts.length - 1 ? "country" : i == parts.length - 2 ? "locality" : "sublocality";
            components.add(component(parts[i], type));
        }
        JsonObject geometry = new JsonObject();
        geometry.add("location", location(new double[]{p.lat, p.lng}));
        JsonObject o = new JsonObject();
        o.add("address_components", components);
        o.addProperty("formatted_address", p.full());
        o.add("geometry", geometry);
        o.addProperty("place_id", p.id());
        return o;
    }

    private static JsonObject component(String name, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        c.addProperty("short_name", name);
        c.add("types", types);
        return c;
    }

    private static JsonObject location(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    private static JsonObject distanceValue(double metres) {
        JsonObject o = new JsonObject();
        o.addProperty("text", distanceText(metres));
        o.addProperty("value", Math.round(metres));
        return o;
    }

    private static JsonObject durationValue(double metres) {
        long seconds = Math.round(metres / SPEED);
        JsonObject o = new JsonObject();
        o.addProperty("text", durationText(seconds));
        o.addProperty("value", seconds);
        return o;
    }

    private static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.US, "%.1f km", metres / 1000);
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String m = (minutes % 60) + ((minutes % 60) == 1 ? " min" : " mins");
        if (minutes < 60) {
            return m;
        }
        long hours = minutes / 60;
        return hours + (hours == 1 ? " hour " : " hours ") + m;
    }

    /** "lat,lng" to {lat, lng}, or null when it is not a pair of numbers. */
    private static double[] point(String s) {
        if (s == null) {
            return null;
        }
        String[] parts = s.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        return Store.km(a[0], a[1], b[0], b[1]) * 1000;
    }

    private static List<double[]> line(double[] from, double[] to, int segments) {
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            double f = (double) i / segments;
            points.add(new double[]{from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f});
        }
        return points;
    }

    /** Google's encoded polyline format (coordinates at 1e-5 degrees, zig-zag, 5-bit chunks). */
    private static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** The gazetteer place nearest the point, or null when none is within NEAR of it. */
    private static Place nearest(double[] at) {
        Place best = null;
        for (Place p : places()) {
            if (best == null || distance(at, new double[]{p.lat, p.lng}) < distance(at, new double[]{best.lat, best.lng})) {
                best = p;
            }
        }
        return best == null || distance(at, new double[]{best.lat, best.lng}) > NEAR ? null : best;
    }

    /** The full address of the place nearest the point, or "" when there is none. */
    private static String address(double[] at) {
        Place p = nearest(at);
        return p == null ? "" : p.full();
    }

    /** The gazetteer, from the class path or else from the project's source folder. */
    private static synchronized List<Place> places() {
        if (places == null) {
            places = new ArrayList<>();
            try (InputStream in = WebApis.class.getResourceAsStream("gazetteer.json") != null
                    ? WebApis.class.getResourceAsStream("gazetteer.json")
                    : Files.newInputStream(Paths.get("stubs/server/standin/gazetteer.json"));
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                for (JsonElement e : JsonParser.parseReader(reader).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Place p = new Place();
                    p.name = o.get("name").getAsString();
                    p.address = o.get("address").getAsString();
                    p.lat = o.get("lat").getAsDouble();
                    p.lng = o.get("lng").getAsDouble();
                    places.add(p);
                }
            } catch (IOException e) {
                throw new IllegalStateException("gazetteer.json not found", e);
            }
        }
        return places;
    }

    /** The decoded parameters of a query string or form body (a name without '=' maps to ""). */
    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Percent-decodes a path segment ('+' stays '+'). */
    static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Sends an answer: an HTML page (it starts with '<') or else JSON. */
    static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (text.startsWith("<") ? "text/html" : "application/json") + "; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
