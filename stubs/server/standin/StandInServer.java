// Stand-in for the app's own backend server, which is not in this repository: a small working
// replacement on localhost (port from the setting standin.port, default 8765) that keeps users,
// codes, sessions, cards, addresses, vehicles, wallets and bookings in memory and does the work of
// each method from what it is sent and what it holds. It is also the dispatcher that commands the
// drivers, whose side is a plain stand-in driven through /driver/... or the static methods below.
// The tests start it in-process with start(port); main runs it alone. Routes: POST /METHOD (the
// backend, by the last path segment), /driver/ACTION, /payment/... (the card page), /terms,
// /help/... (the support texts); PubNubHub, WebApis and S3Store add their own.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.Store.Booking;
import standin.Store.User;

public final class StandInServer {
    private static volatile StandInServer current;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final Dispatcher dispatcher;
    private final Backend backend;
    private final String base;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        base = "http://localhost:" + http.getAddress().getPort() + "/";
        dispatcher = new Dispatcher(store, base);
        backend = new Backend(store, dispatcher, base);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::backendCall);
        http.createContext("/driver/", this::driverCall);
        http.createContext("/payment/", this::paymentPage);
        http.createContext("/help/", this::helpPage);
        http.createContext("/terms", ex -> WebApis.send(ex, 200,
                html("Terms and Conditions", esc(store.backend.get("terms").getAsString()))));
        PubNubHub.register(http);
        WebApis.register(http);
        S3Store.register(http, store.fleet);
    }

    /** Starts a stand-in server with fresh state; it becomes the one the static methods act on. */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.http.start();
            current = s;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (current == this) current = null;
    }

    public static void main(String[] args) {
        int port = Integer.getInteger("standin.port", 8765);
        start(port);
        System.out.println("Stand-in server on http://localhost:" + port + "/ (driver control under /driver/)");
    }

    // ---- static hooks for the tests (they act on the server last started)

    /** The last verification code "sent" to a phone number (with or without country code), or null. */
    public static String lastCode(String phone) {
        Store st = server().store;
        synchronized (st) {
            String key = st.codeKey(Store.digits(phone));
            return key == null ? null : st.codes.get(key);
        }
    }

    /** The text of the last SMS with a code sent to a phone number, or null. */
    public static String lastSms(String phone) {
        String code = lastCode(phone);
        return code == null ? null : Backend.sms(code);
    }

    /** The id of the latest booking, or null when there is none. */
    public static String latestBookingId() {
        Store st = server().store;
        synchronized (st) {
            return st.bookings.isEmpty() ? null : st.bookings.get(st.bookings.size() - 1).bid;
        }
    }

    /** The nearest free driver of the booking's type accepts it (a=4, status 6). Returns the message published. */
    public static String acceptBooking(String bid) { return drive("accept", bid, null, Double.NaN, Double.NaN); }

    /** The driver moves (a=6, 7 or 8 with the position, by the booking's state). */
    public static String moveDriver(String bid, double lat, double lng) { return drive("move", bid, null, lat, lng); }

    /** The driver has arrived at the pickup (a=4, status 7). */
    public static String driverArrived(String bid) { return drive("arrive", bid, null, Double.NaN, Double.NaN); }

    /** The trip starts (a=4, status 8). */
    public static String startTrip(String bid) { return drive("start", bid, null, Double.NaN, Double.NaN); }

    /** The trip ends and the invoice is raised (a=4, status 9 with the invoice). */
    public static String endTrip(String bid) { return drive("end", bid, null, Double.NaN, Double.NaN); }

    /** The driver cancels the booking (a=10). */
    public static String driverCancels(String bid) { return drive("cancel", bid, null, Double.NaN, Double.NaN); }

    /** No driver takes the waiting booking: all drivers busy (a=10). */
    public static String allDriversBusy(String bid) { return drive("busy", bid, null, Double.NaN, Double.NaN); }

    private static StandInServer server() {
        StandInServer s = current;
        if (s == null) throw new IllegalStateException("the stand-in server is not running");
        return s;
    }

    private static String drive(String action, String bid, String mid, double lat, double lng) {
        return server().act(action, bid, mid, lat, lng);
    }

    /** One driver action on a booking (an empty id means the latest booking); throws IllegalStateException when it cannot be done. */
    private String act(String action, String bid, String mid, double lat, double lng) {
        synchronized (store) {
            Booking b = dispatcher.find(bid);
            switch (action) {
                case "accept": return dispatcher.accept(b, mid);
                case "move": return dispatcher.move(b, lat, lng);
                case "arrive": return dispatcher.arrive(b);
                case "start": return dispatcher.start(b);
                case "end":
                    if (!Double.isNaN(lat)) dispatcher.move(b, lat, lng);
                    return dispatcher.end(b);
                case "cancel": return dispatcher.cancel(b);
                case "busy": return dispatcher.busy(b);
                default: throw new IllegalStateException("unknown driver action " + action);
            }
        }
    }

    // ---- HTTP

    private void backendCall(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        JsonObject p = params(ex);
        Map<String, Object> reply;
        synchronized (store) {
            reply = backend.call(method, p);
        }
        if (reply == null) WebApis.send(ex, 404, Store.GSON.toJson(Backend.fail("1", "No method " + method)));
        else WebApis.send(ex, 200, Store.GSON.toJson(reply));
    }

    /**
     * The driver control: /driver/accept|move|arrive|start|end|cancel|busy with bid (empty: the latest
     * booking) and mid, lat, lng where they apply; /driver/bookings lists the bookings and
     * /driver/booking?bid= shows one.
     */
    private void driverCall(HttpExchange ex) throws IOException {
        JsonObject p = params(ex);
        String action = ex.getRequestURI().getPath().substring("/driver/".length());
        Map<String, Object> reply = Backend.ok("");
        try {
            if (action.equals("bookings")) {
                List<Map<String, Object>> list = new ArrayList<>();
                synchronized (store) {
                    dispatcher.expire();
                    for (Booking b : store.bookings) list.add(dispatcher.statusData(b));
                }
                reply.put("bookings", list);
            } else if (action.equals("booking")) {
                synchronized (store) {
                    reply.put("booking", dispatcher.statusData(dispatcher.find(Backend.s(p, "bid"))));
                }
            } else {
                String msg = act(action, Backend.s(p, "bid"), Backend.s(p, "mid"),
                        Store.number(Backend.s(p, "lat")), Store.number(Backend.s(p, "lng")));
                reply.put("published", JsonParser.parseString(msg));
            }
        } catch (IllegalStateException e) {
            reply = Backend.fail("1", e.getMessage());
        }
        WebApis.send(ex, 200, Store.GSON.toJson(reply));
    }

    /**
     * The payment page of PaymentUrl: a card form whose post ends on payment/success.php (card saved)
     * or payment/error.php (declined), the addresses the app's web view watches. With an amount (the
     * wallet's "add money") the card saved is also charged that amount into the wallet.
     */
    private void paymentPage(HttpExchange ex) throws IOException {
        String page = ex.getRequestURI().getPath().substring("/payment/".length());
        JsonObject p = params(ex);
        if (page.equals("success.php")) {
            WebApis.send(ex, 200, html("Card saved", "Your card ending in " + esc(Backend.s(p, "last4")) + " has been saved."));
        } else if (page.equals("error.php")) {
            WebApis.send(ex, 200, html("Card declined", esc(Backend.s(p, "reason"))));
        } else if (page.equals("card") && ex.getRequestMethod().equals("POST")) {
            String result;
            synchronized (store) {
                result = saveCard(store.userBySid(Backend.s(p, "sid")), p);
            }
            ex.getResponseHeaders().add("Location", result);
            WebApis.send(ex, 302, "");
        } else if (page.equals("card")) {
            String sid = esc(Backend.s(p, "sid")), amount = esc(Backend.s(p, "amount"));
            WebApis.send(ex, 200, html(amount.isEmpty() ? "Add a card" : "Add " + amount + " to your wallet",
                    "<form method=\"post\" action=\"" + base + "payment/card?sid=" + sid + "\">"
                            + (amount.isEmpty() ? "" : "<input type=\"hidden\" name=\"amount\" value=\"" + amount + "\">")
                            + "<p>Card number <input name=\"number\" inputmode=\"numeric\"></p>"
                            + "<p>Expiry <input name=\"month\" size=\"2\" placeholder=\"MM\"> / "
                            + "<input name=\"year\" size=\"4\" placeholder=\"YYYY\"></p>"
                            + "<p>CVC <input name=\"cvc\" size=\"4\"></p>"
                            + "<p><button type=\"submit\">Save card</button></p></form>"));
        } else {
            WebApis.send(ex, 404, html("Not found", ""));
        }
    }

    /** Checks the card (Luhn, expiry, CVC), saves it and returns the address to go to. */
    private String saveCard(User u, JsonObject p) throws UnsupportedEncodingException {
        String number = Store.digits(Backend.s(p, "number")), cvc = Store.digits(Backend.s(p, "cvc"));
        int month = (int) Store.number(Backend.s(p, "month")), year = (int) Store.number(Backend.s(p, "year"));
        if (year < 100) year += 2000;
        Calendar now = Calendar.getInstance();
        String error = u == null ? "Your session was not found"
                : number.length() < 13 || number.length() > 19 || !luhn(number) ? "The card number is not valid"
                : month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
                ? "The card has expired" : cvc.length() < 3 || cvc.length() > 4 ? "The CVC is not valid" : null;
        if (error != null) return base + "payment/error.php?reason=" + URLEncoder.encode(error, "UTF-8");
        Map<String, String> card = new LinkedHashMap<>();
        card.put("id", "card_" + store.newId());
        card.put("last4", number.substring(number.length() - 4));
        card.put("type", number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
                : number.matches("3[47].*") ? "American Express" : "Card");
        u.cards.add(card);
        double amount = Store.number(Backend.s(p, "amount"));
        if (amount > 0) {
            u.wallet += amount;
            store.walletEntry(u, "1", amount);
        }
        return base + "payment/success.php?last4=" + card.get("last4");
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The support texts behind the links of the support method: /help/I or /help/I/J. */
    private void helpPage(HttpExchange ex) throws IOException {
        String[] at = ex.getRequestURI().getPath().substring("/help/".length()).split("/");
        try {
            JsonObject o = store.backend.getAsJsonArray("support").get(Integer.parseInt(at[0])).getAsJsonObject();
            if (at.length > 1) o = o.getAsJsonArray("childs").get(Integer.parseInt(at[1])).getAsJsonObject();
            WebApis.send(ex, 200, html(esc(o.get("tag").getAsString()), esc(o.get("text").getAsString())));
        } catch (RuntimeException e) {
            WebApis.send(ex, 404, html("Not found", ""));
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The request's parameters: the query string and the body, a JSON object or a form. */
    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        WebApis.query(ex.getRequestURI().getRawQuery()).forEach(p::addProperty);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                p.add(e.getKey(), e.getValue());
        } else WebApis.query(body).forEach(p::addProperty);
        return p;
    }
}
