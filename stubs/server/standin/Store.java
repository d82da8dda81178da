// Part of the stand-in for the app's own backend server (see StandInServer): its state, all in
// memory: the two data files (backend.json: configuration, keys, rules, languages, areas served,
// coupons and texts; fleet.json: vehicle types, drivers and the vehicle catalogue), and the users,
// verification codes, sessions and bookings made at run time.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final JsonObject backend = load("backend.json"), fleet = load("fleet.json");
    final JsonObject config = backend.getAsJsonObject("config"), rules = backend.getAsJsonObject("rules");
    final Map<String, String> codes = new HashMap<>();      // phone digits -> last code sent
    final List<User> users = new ArrayList<>();
    final Map<String, User> sessions = new HashMap<>();     // session token -> user
    final List<Booking> bookings = new ArrayList<>();
    final List<Driver> drivers = new ArrayList<>();
    private int nextId = 1;

    Store() {
        for (JsonElement e : fleet.getAsJsonArray("drivers")) drivers.add(new Driver(e.getAsJsonObject()));
    }

    /** Reads a data file from the class path (standin/NAME), or from stubs/server/standin/ under the working directory. */
    static JsonObject load(String name) {
        try {
            InputStream in = Store.class.getResourceAsStream("/standin/" + name);
            if (in == null) in = new FileInputStream("stubs/server/standin/" + name);
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("data file " + name + " not found", e);
        }
    }

    static final class User {
        String sid, countryCode, mobile, name, email = "", password = "", pic = "";
        String token = "", promo = "", lastTypeId = "";
        double wallet;
        final Set<String> usedCoupons = new HashSet<>();
        final List<Map<String, String>> cards = new ArrayList<>(), addresses = new ArrayList<>(),
                vehicles = new ArrayList<>(), walletHistory = new ArrayList<>();

        String phone() { return countryCode + mobile; }
        String channel() { return "passenger_" + sid; }
    }

    static final class Driver {
        final JsonObject info;
        final String mid, typeId;
        double lat, lng, rating;
        int ratings = 1;
        Booking booking;

        Driver(JsonObject info) {
            this.info = info;
            mid = info.get("mid").getAsString();
            typeId = info.get("typeId").getAsString();
            lat = info.get("lat").getAsDouble();
            lng = info.get("lng").getAsDouble();
            rating = info.get("rating").getAsDouble();
        }

        String get(String key) { return info.get(key).getAsString(); }
    }

    /**
     * A booking. Status: 1 waiting (a "now" booking for a driver, a "later" one for its time), 6 driver
     * on the way, 7 arrived, 8 trip started, 9 completed, 4 cancelled by the passenger, 5 cancelled by
     * the driver, 10 no driver took it.
     */
    static final class Booking {
        String bid, apptType, payType = "2", useWallet = "0", coupon = "", pickAddr, dropAddr = "", favPick = "",
                favDrop = "", laterDt = "";
        User user;
        JsonObject type;
        Driver driver;
        int status = 1;
        double pickLat, pickLng, dropLat = Double.NaN, dropLng = Double.NaN, approxFare, tip, rating,
                km, cancelFee;
        long created, accepted, arrived, started, ended, closed;
        boolean notified;
        Map<String, String> invoice;

        boolean hasDrop() { return !Double.isNaN(dropLat); }
        boolean active() { return status == 1 || status == 6 || status == 7 || status == 8; }
    }

    String newId() { return String.valueOf(nextId++); }

    User session(String token) { return token.isEmpty() ? null : sessions.get(token); }

    /** The user whose full number (digits) equals the given digits or ends with them. */
    User userByPhone(String digits) {
        if (digits.length() < 6) return null;
        for (User u : users) if (digits(u.phone()).endsWith(digits) || digits.endsWith(digits(u.mobile))) return u;
        return null;
    }

    User userBySid(String sid) {
        for (User u : users) if (u.sid.equals(sid)) return u;
        return null;
    }

    /** The number (digits) under which a code was last sent, matched the same way as userByPhone. */
    String codeKey(String digits) {
        if (codes.containsKey(digits)) return digits;
        if (digits.length() < 6) return null;
        for (String k : codes.keySet()) if (k.endsWith(digits) || digits.endsWith(k)) return k;
        return null;
    }

    Booking booking(String bid) {
        for (Booking b : bookings) if (b.bid.equals(bid)) return b;
        return null;
    }

    JsonObject type(String id) {
        for (JsonElement e : fleet.getAsJsonArray("types"))
            if (e.getAsJsonObject().get("serviceId").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** Whether one of the areas served (workplaces) covers the point. */
    boolean served(double lat, double lng) {
        for (JsonElement e : backend.getAsJsonArray("workplaces")) {
            JsonObject w = e.getAsJsonObject();
            if (km(lat, lng, w.get("lat").getAsDouble(), w.get("lng").getAsDouble()) <= w.get("radiusKm").getAsDouble())
                return true;
        }
        return false;
    }

    double rule(String name) { return rules.get(name).getAsDouble(); }

    /** Adds a wallet history line: type "1" money in, "2" money out. */
    void walletEntry(User u, String type, double amount) {
        Map<String, String> e = new LinkedHashMap<>();
        e.put("type", type);
        e.put("amount", money(amount));
        e.put("date", time(System.currentTimeMillis()));
        u.walletHistory.add(0, e);
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    static long parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s).getTime();
        } catch (java.text.ParseException e) {
            return -1;
        }
    }

    static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }
}
