// Part of the stand-in for the app's own backend server (see StandInServer): its dispatcher side:
// fares, the nearby-drivers answer (a=2) to the passenger's location posts, and the driver's moves
// on a booking (accept, move, arrive, start, end, cancel, all busy). Each move publishes on the
// passenger's PubNub channel the message the app reads for it; the invoice at the end is computed
// from the trip.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Store.Booking;
import standin.Store.Driver;
import standin.Store.User;

final class Dispatcher {
    private final Store st;
    private final String base;

    Dispatcher(Store st, String base) {
        this.st = st;
        this.base = base;
    }

    // ---- fares

    /** Fare of a trip before any coupon: the type's base, distance and time prices, its minimum and surge. */
    double fare(JsonObject type, double km, double minutes) {
        double units = km * Store.number(st.config.get("distanceParameterVal").getAsString());
        double f = type.get("base").getAsDouble() + type.get("perKm").getAsDouble() * units
                + type.get("perMin").getAsDouble() * minutes;
        return Math.max(type.get("minFare").getAsDouble(), f) * type.get("surge").getAsDouble();
    }

    /** Fare estimated from the great-circle distance at the average speed of the rules. */
    double estimate(JsonObject type, double fromLat, double fromLng, double toLat, double toLng) {
        double km = Store.km(fromLat, fromLng, toLat, toLng);
        return fare(type, km, km / st.rule("averageSpeedKmh") * 60);
    }

    JsonObject coupon(String code) {
        for (JsonElement e : st.backend.getAsJsonArray("coupons"))
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) return e.getAsJsonObject();
        return null;
    }

    /** What a coupon takes off a fare: a percentage up to its cap, or a fixed amount. */
    double discount(String code, double fare) {
        JsonObject c = code.isEmpty() ? null : coupon(code);
        if (c == null) return 0;
        if (c.has("percent"))
            return Math.min(fare * c.get("percent").getAsDouble() / 100, c.get("maxDiscount").getAsDouble());
        return Math.min(c.get("amount").getAsDouble(), fare);
    }

    static String outstanding(User u) { return String.valueOf((int) Math.ceil(Math.max(0, -u.wallet))); }

    // ---- location posts

    /** Pending "now" bookings older than the expiry the app was given become "no driver" (10). */
    void expire() {
        long limit = System.currentTimeMillis() - (long) (st.rule("bookingExpirySeconds") * 1000);
        for (Booking b : st.bookings)
            if (b.status == 1 && b.apptType.equals("1") && b.created < limit) {
                b.status = 10;
                b.closed = System.currentTimeMillis();
            }
    }

    /** The passenger's current booking: a waiting "now" one or one a driver has taken. */
    Booking current(User u) {
        expire();
        for (int i = st.bookings.size() - 1; i >= 0; i--) {
            Booking b = st.bookings.get(i);
            if (b.user == u && b.active() && (b.status != 1 || b.apptType.equals("1"))) return b;
        }
        return null;
    }

    List<Map<String, Object>> types(double lat, double lng) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (!st.served(lat, lng)) return list;
        for (JsonElement e : st.fleet.getAsJsonArray("types")) list.add(typeJson(e.getAsJsonObject()));
        return list;
    }

    Map<String, Object> typeJson(JsonObject t) {
        String id = t.get("serviceId").getAsString();
        double surge = t.get("surge").getAsDouble();
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"serviceId", "serviceName", "serviceNameArabic", "serviceType", "title"})
            m.put(k, t.get(k).getAsString());
        m.put("totalAmount", Store.money(t.get("minFare").getAsDouble() * surge));
        m.put("min_fare", Store.money(t.get("minFare").getAsDouble()));
        m.put("price_per_km", Store.money(t.get("perKm").getAsDouble()));
        m.put("price_per_min", Store.money(t.get("perMin").getAsDouble()));
        m.put("surg_price", surge > 1 ? String.valueOf(surge) : "");
        m.put("sub_price", "");
        m.put("vehicle_img", base + "s3/standin/type_" + id + "_on.png");
        m.put("vehicle_img_off", base + "s3/standin/type_" + id + "_off.png");
        m.put("mapIcon", base + "s3/standin/type_" + id + "_map.png");
        return m;
    }

    /** Free drivers of a type within the search radius, nearest first. */
    List<Driver> freeDrivers(String typeId, double lat, double lng) {
        List<Driver> list = new ArrayList<>();
        for (Driver d : st.drivers)
            if (d.booking == null && d.typeId.equals(typeId) && Store.km(lat, lng, d.lat, d.lng) <= st.rule("searchRadiusKm"))
                list.add(d);
        list.sort((a, b) -> Double.compare(Store.km(lat, lng, a.lat, a.lng), Store.km(lat, lng, b.lat, b.lng)));
        return list;
    }

    /**
     * The a=2 answer to a location post: the vehicle types served there, the nearest free drivers
     * of each type (in the order of the types), the passenger's booking status and the configuration.
     */
    Map<String, Object> nearby(User u, double lat, double lng) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("a", "2");
        m.put("flag", "0");
        Booking b = u == null ? null : current(u);
        m.put("bookingStatus", b == null ? "0" : b.status == 1 ? "2" : "1");
        m.put("bid", b == null ? "" : b.bid);
        long left = b == null || b.status != 1 ? 0
                : (long) st.rule("bookingExpirySeconds") - (System.currentTimeMillis() - b.created) / 1000;
        m.put("expiredTime", String.valueOf(Math.max(0, left)));
        boolean driver = b != null && b.driver != null;
        m.put("lt", String.valueOf(driver ? b.driver.lat : lat));
        m.put("lg", String.valueOf(driver ? b.driver.lng : lng));
        List<Map<String, Object>> types = types(lat, lng);
        List<Map<String, Object>> masArr = new ArrayList<>();
        for (Map<String, Object> t : types) {
            List<Map<String, String>> mas = new ArrayList<>();
            for (Driver d : freeDrivers((String) t.get("serviceId"), lat, lng)) {
                if (mas.size() == 5) break;
                Map<String, String> one = new LinkedHashMap<>();
                one.put("mid", d.mid);
                one.put("lt", String.valueOf(d.lat));
                one.put("lg", String.valueOf(d.lng));
                one.put("loc", d.lat + "," + d.lng);
                mas.add(one);
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("tid", t.get("serviceId"));
            group.put("mas", mas);
            masArr.add(group);
        }
        m.put("types", types);
        m.put("masArr", masArr);
        m.put("configData", st.config);
        return m;
    }

    // ---- the driver's side of a booking

    /** The booking with this id, or with an empty id the latest one. */
    Booking find(String bid) {
        expire();
        if (bid == null || bid.isEmpty()) {
            if (st.bookings.isEmpty()) throw new IllegalStateException("there is no booking");
            return st.bookings.get(st.bookings.size() - 1);
        }
        Booking b = st.booking(bid);
        if (b == null) throw new IllegalStateException("no booking " + bid);
        return b;
    }

    private static void need(Booking b, int... states) {
        for (int s : states) if (b.status == s) return;
        throw new IllegalStateException("booking " + b.bid + " is in state " + b.status);
    }

    /** A driver (the given one, or the nearest free one of the booking's type) takes the booking. */
    String accept(Booking b, String mid) {
        need(b, 1);
        Driver d = null;
        if (mid != null && !mid.isEmpty()) {
            for (Driver x : st.drivers) if (x.mid.equals(mid)) d = x;
            if (d == null || d.booking != null || !d.typeId.equals(b.type.get("serviceId").getAsString()))
                throw new IllegalStateException("driver " + mid + " is not a free driver of this booking's type");
        } else {
            List<Driver> free = freeDrivers(b.type.get("serviceId").getAsString(), b.pickLat, b.pickLng);
            if (free.isEmpty()) throw new IllegalStateException("no free driver of this type near the pickup");
            d = free.get(0);
        }
        d.booking = b;
        b.driver = d;
        b.status = 6;
        b.accepted = System.currentTimeMillis();
        return publishStatus(b);
    }

    /** The driver moves; during the trip the distance is added to it. */
    String move(Booking b, double lat, double lng) {
        need(b, 6, 7, 8);
        if (Double.isNaN(lat) || Double.isNaN(lng)) throw new IllegalStateException("lat and lng are needed");
        if (b.status == 8) b.km += Store.km(b.driver.lat, b.driver.lng, lat, lng);
        b.driver.lat = lat;
        b.driver.lng = lng;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("a", String.valueOf(b.status));
        m.put("bid", b.bid);
        m.put("lt", String.valueOf(lat));
        m.put("lg", String.valueOf(lng));
        return publish(b, m);
    }

    String arrive(Booking b) {
        need(b, 6);
        b.driver.lat = b.pickLat;
        b.driver.lng = b.pickLng;
        b.status = 7;
        b.arrived = System.currentTimeMillis();
        return publishStatus(b);
    }

    String start(Booking b) {
        need(b, 7);
        b.status = 8;
        b.started = System.currentTimeMillis();
        return publishStatus(b);
    }

    /**
     * Ends the trip where the driver is, or at the drop address when the driver never moved during
     * the trip, computes the invoice (the waiting at the pickup priced by the type's minute) and takes
     * the payment (wallet first when asked, then the card or cash).
     */
    String end(Booking b) {
        need(b, 8);
        if (b.km == 0 && b.hasDrop()) {
            b.km = Store.km(b.driver.lat, b.driver.lng, b.dropLat, b.dropLng);
            b.driver.lat = b.dropLat;
            b.driver.lng = b.dropLng;
        }
        b.ended = System.currentTimeMillis();
        long secs = (b.ended - b.started) / 1000;
        JsonObject t = b.type;
        double units = b.km * Store.number(st.config.get("distanceParameterVal").getAsString());
        double distFee = t.get("perKm").getAsDouble() * units, timeFee = t.get("perMin").getAsDouble() * secs / 60.0;
        long waited = (b.started - b.arrived) / 1000;
        double waitingFee = t.get("perMin").getAsDouble() * waited / 60.0;
        double subtotal = fare(t, b.km, secs / 60.0) + waitingFee;
        double disc = discount(b.coupon, subtotal);
        double tip = st.rules.get("tipType").getAsString().equals("1") ? (subtotal - disc) * b.tip / 100 : b.tip;
        double amount = subtotal - disc + tip;
        User u = b.user;
        String lastDue = outstanding(u);
        double fromWallet = b.useWallet.equals("1") ? Math.min(Math.max(0, u.wallet), amount) : 0;
        if (fromWallet > 0) {
            u.wallet -= fromWallet;
            st.walletEntry(u, "2", fromWallet);
        }
        if (b.payType.equals("1") && u.cards.isEmpty()) b.payType = "2";
        double rest = amount - fromWallet;
        if (!b.coupon.isEmpty()) {
            u.usedCoupons.add(b.coupon);
            if (u.promo.equalsIgnoreCase(b.coupon)) u.promo = "";
        }
        Map<String, String> inv = new LinkedHashMap<>();
        inv.put("pickupDt", Store.time(b.started));
        inv.put("dropDt", Store.time(b.ended));
        inv.put("dis", String.format(java.util.Locale.US, "%.2f", units));
        inv.put("dur", String.valueOf(secs));
        inv.put("baseFee", Store.money(t.get("base").getAsDouble()));
        inv.put("distFee", Store.money(distFee));
        inv.put("timeFee", Store.money(timeFee));
        inv.put("waitingTime", String.valueOf(waited));
        inv.put("waitingFee", Store.money(waitingFee));
        boolean surge = t.get("surge").getAsDouble() > 1;
        inv.put("airportFee", surge ? t.get("surge").getAsString() : "0");
        inv.put("chargeType", surge ? "SURGECHARGE" : "");
        inv.put("extraChargeTitle", surge ? "Surge" : "");
        inv.put("misc_charge", "0.00");
        inv.put("subTotal", Store.money(subtotal));
        inv.put("code", b.coupon);
        inv.put("discountVal", Store.money(disc));
        inv.put("tip", Store.money(tip));
        inv.put("amount", Store.money(amount));
        inv.put("walletDeducted", Store.money(fromWallet));
        inv.put("walletDebitCredit", "0");
        inv.put("sumOfLastDue", lastDue);
        inv.put("duePayment", outstanding(u));
        inv.put("payType", b.payType);
        inv.put("cardDeduct", Store.money(b.payType.equals("1") ? rest : 0));
        inv.put("CashCollected", Store.money(b.payType.equals("1") ? 0 : rest));
        inv.put("cardLast4", b.payType.equals("1") ? u.cards.get(0).get("last4") : "");
        b.invoice = inv;
        b.status = 9;
        b.closed = b.ended;
        b.driver.booking = null;
        return publishStatus(b);
    }

    /** The driver cancels a booking taken; the app reads a=10. */
    String cancel(Booking b) {
        need(b, 6, 7);
        b.status = 5;
        b.closed = System.currentTimeMillis();
        b.driver.booking = null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("a", "10");
        m.put("bid", b.bid);
        m.put("msg", "Your booking was cancelled by the driver");
        return publish(b, m);
    }

    /** No driver takes a waiting booking: all drivers are busy (a=10). */
    String busy(Booking b) {
        need(b, 1);
        b.status = 10;
        b.closed = System.currentTimeMillis();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("a", "10");
        m.put("bid", b.bid);
        m.put("msg", "All drivers are busy, please try again later");
        return publish(b, m);
    }

    /** The a=4 message: the booking's status at the top and its details in data. */
    private String publishStatus(Booking b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("a", "4");
        m.put("status", String.valueOf(b.status));
        m.put("bid", b.bid);
        m.put("data", statusData(b));
        return publish(b, m);
    }

    private String publish(Booking b, Map<String, Object> message) {
        String json = Store.GSON.toJson(message);
        PubNubHub.publish(b.user.channel(), json);
        System.out.println("[stand-in dispatcher] booking " + b.bid + ": a=" + message.get("a")
                + (message.containsKey("status") ? " status " + message.get("status") : "") + " to " + b.user.channel());
        return json;
    }

    // ---- what the app is shown of a booking

    Map<String, Object> statusData(Booking b) {
        Map<String, Object> m = new LinkedHashMap<>();
        Driver d = b.driver;
        JsonObject t = b.type;
        m.put("bid", b.bid);
        m.put("status", String.valueOf(b.status));
        m.put("chn", "booking_" + b.bid);
        m.put("typeId", t.get("serviceId").getAsString());
        m.put("carMapImage", base + "s3/standin/type_" + t.get("serviceId").getAsString() + "_map.png");
        for (String k : new String[]{"mid", "fName", "lName", "mobile", "make", "model", "color", "plateNo", "companyName"})
            m.put(k, d == null ? "" : d.get(k));
        m.put("r", d == null ? "" : String.format(java.util.Locale.US, "%.1f", d.rating));
        m.put("pPic", d == null ? "" : base + "s3/standin/driver_" + d.mid + ".png");
        m.put("driverLat", d == null ? "" : String.valueOf(d.lat));
        m.put("driverLong", d == null ? "" : String.valueOf(d.lng));
        m.put("addr1", b.pickAddr);
        m.put("pickLat", String.valueOf(b.pickLat));
        m.put("pickLong", String.valueOf(b.pickLng));
        m.put("dropAddr1", b.dropAddr);
        m.put("desLat", b.hasDrop() ? String.valueOf(b.dropLat) : "");
        m.put("desLong", b.hasDrop() ? String.valueOf(b.dropLng) : "");
        m.put("apptDt", b.apptType.equals("2") ? b.laterDt : Store.time(b.created));
        m.put("apptType", b.apptType);
        String fare = b.approxFare > 0 ? Store.money(b.approxFare) : "";
        m.put("approxFare", fare);
        m.put("totalApproxFare", fare);
        m.put("outstandings", outstanding(b.user));
        m.put("share", base + "driver/booking?bid=" + b.bid);
        m.put("tip_type", st.rules.get("tipType").getAsString());
        m.put("tipPercent", String.valueOf(b.tip));
        m.put("currencySymbol", st.config.get("currencySymbol").getAsString());
        m.put("currencyType", st.config.get("currencyType").getAsString());
        m.put("distanceParameter", st.config.get("distanceParameter").getAsString());
        m.put("TowingStatus", towingStatus(b));
        m.put("updatedServices", services(b));
        if (b.invoice != null) m.put("Invoice", b.invoice);
        return m;
    }

    /** "2" (the app's towing texts) for a booking of a road-side service (service type "2"), else "1". */
    private static String towingStatus(Booking b) {
        return b.type.get("serviceType").getAsString().equals("2") ? "2" : "1";
    }

    private List<Map<String, String>> services(Booking b) {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("id", b.type.get("serviceId").getAsString());
        s.put("name", b.type.get("serviceName").getAsString());
        s.put("price", b.invoice != null ? b.invoice.get("subTotal") : Store.money(b.approxFare));
        s.put("service_type", b.type.get("serviceType").getAsString());
        List<Map<String, String>> list = new ArrayList<>();
        list.add(s);
        return list;
    }

    private static final String[] STATUS_TEXT = {"", "Requested", "", "", "Cancelled by you", "Cancelled by the driver",
            "Driver on the way", "Driver arrived", "Trip started", "Completed", "No driver available"};

    /** A row of the booking history. */
    Map<String, Object> appointment(Booking b) {
        Map<String, Object> m = new LinkedHashMap<>();
        Driver d = b.driver;
        Map<String, String> inv = b.invoice;
        m.put("bid", b.bid);
        m.put("status", b.status == 1 && b.apptType.equals("2") ? "Scheduled" : STATUS_TEXT[b.status]);
        String when = b.apptType.equals("2") ? b.laterDt : Store.time(b.created);
        m.put("apntDt", when);
        m.put("apntDate", when.substring(0, 10));
        m.put("drop_dt", b.ended > 0 ? Store.time(b.ended) : when);
        m.put("addrLine1", b.pickAddr);
        m.put("dropLine1", b.dropAddr);
        m.put("fname", d == null ? "" : d.get("fName"));
        m.put("email", d == null ? "" : d.get("email"));
        m.put("r", b.rating > 0 ? String.valueOf(b.rating) : "");
        m.put("pPic", d == null ? "" : base + "s3/standin/driver_" + d.mid + ".png");
        m.put("routeImg", "");
        m.put("distanceParameter", st.config.get("distanceParameter").getAsString());
        m.put("currencySymbol", st.config.get("currencySymbol").getAsString());
        m.put("currencyType", st.config.get("currencyType").getAsString());
        m.put("TowingStatus", towingStatus(b));
        m.put("updatedServices", services(b));
        Map<String, String> h = new LinkedHashMap<>();
        h.put("stateCode", b.status == 10 ? "5" : String.valueOf(b.status));
        h.put("amount", inv != null ? inv.get("amount") : b.cancelFee > 0 ? Store.money(b.cancelFee) : "");
        h.put("Favouritepickup", b.favPick);
        h.put("Favouritedrop", b.favDrop);
        h.put("cancelTimeApplied", b.cancelFee > 0 ? "1" : "0");
        h.put("cancelTime", String.valueOf((int) st.rule("freeCancelMinutes")));
        h.put("cancel_dt", b.status == 4 || b.status == 5 || b.status == 10 ? Store.time(b.closed) : "");
        String[][] keys = {{"airportFee", "airportFee", "0"}, {"baseFare", "baseFee", "0.00"},
                {"discountVal", "discountVal", "0.00"}, {"TripDistanceFee", "distFee", "0.00"},
                {"TripTimeFee", "timeFee", "0.00"}, {"TripDistance", "dis", "0"}, {"TripTime", "dur", "0"},
                {"code", "code", b.coupon}, {"cashCollected", "CashCollected", "0.00"}, {"payType", "payType", b.payType},
                {"walletDeducted", "walletDeducted", "0.00"}, {"walletDebitCredit", "walletDebitCredit", "0"},
                {"waitingFee", "waitingFee", "0.00"}, {"waitingTime", "waitingTime", "0"},
                {"sumOfLastDue", "sumOfLastDue", "0"}, {"duePayment", "duePayment", "0"},
                {"cardlastDigit", "cardLast4", ""}, {"subtotal", "subTotal", "0.00"},
                {"cardDeduct", "cardDeduct", "0.00"}, {"tip", "tip", "0.00"},
                {"extraChargeTitle", "extraChargeTitle", ""}, {"misc_charge", "misc_charge", "0.00"}};
        for (String[] k : keys) h.put(k[0], inv != null ? inv.get(k[1]) : k[2]);
        m.put("invoice", h);
        return m;
    }
}
