// Stand-in for PubNub's real-time network service: the part of its HTTP protocol that the
// pubnub-gson 4.x client uses (time, subscribe long-poll, presence heartbeat and leave, publish).
// Messages are kept in memory per channel under increasing 17-digit timetokens; a subscribe
// long-poll waits until a message newer than its timetoken arrives on one of its channels.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PubNubHub {

    /** How long a subscribe call waits for a message before it returns empty. */
    private static final long POLL_MILLIS = 5000;

    private static final Object LOCK = new Object();
    /**
     * Messages stay in memory for the life of the process, and a subscribe with an old timetoken
     * gets every later one; PubNub keeps only a limited buffer of recent messages per channel.
     */
    private static final Map<String, List<Message>> CHANNELS = new HashMap<>();
    private static long lastToken;
    private static final Map<String, Long> HANDSHAKES = new HashMap<>();
    private static final List<Object[]> WAITING = new ArrayList<>();

    private static final class Message {
        final long token;
        final String channel;
        final String publisher;
        final JsonElement payload;

        Message(long token, String channel, String publisher, JsonElement payload) {
            this.token = token;
            this.channel = channel;
            this.publisher = publisher;
            this.payload = payload;
        }
    }

    private PubNubHub() {
    }

    public static void register(HttpServer server) {
        server.createContext("/time/", PubNubHub::time);
        server.createContext("/v2/subscribe/", PubNubHub::subscribe);
        server.createContext("/v2/presence/", PubNubHub::presence);
        server.createContext("/publish/", PubNubHub::publishRequest);
    }

    /** Queues a message (a JSON text) on a channel under a new timetoken and wakes the long-polls. */
    public static void publish(String channel, String messageJson) {
        queue(channel, null, JsonParser.parseString(messageJson));
    }

    private static long queue(String channel, String publisher, JsonElement payload) {
        synchronized (LOCK) {
            long token = nextToken();
            CHANNELS.computeIfAbsent(channel, c -> new ArrayList<>())
                    .add(new Message(token, channel, publisher, payload));
            LOCK.notifyAll();
            return token;
        }
    }

    /** Current time in units of 100 ns (17 digits), always above every token given before. */
    private static long nextToken() {
        synchronized (LOCK) {
            lastToken = Math.max(System.currentTimeMillis() * 10000L, lastToken + 1);
            return lastToken;
        }
    }

    // GET /time/0 -> [timetoken]
    private static void time(HttpExchange ex) throws IOException {
        WebApis.send(ex, 200, "[" + nextToken() + "]");
    }

    // GET /v2/subscribe/{subKey}/{channel,channel...}/0?tt=&tr=
    private static void subscribe(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getRawPath().split("/");
        if (path.length < 5) {
            WebApis.send(ex, 400, "{\"status\":400,\"error\":true,\"message\":\"Invalid Arguments\"}");
            return;
        }
        // The subscribe key is only echoed into each message and never checked, and the publish
        // path's keys are ignored; PubNub rejects requests with unknown keys.
        String subKey = WebApis.decode(path[3]);
        List<String> channels = new ArrayList<>();
        for (String c : path[4].split(",")) {
            channels.add(WebApis.decode(c));
        }
        Map<String, String> q = WebApis.query(ex.getRequestURI().getRawQuery());
        long since = q.containsKey("tt") ? Long.parseLong(q.get("tt")) : 0;
        String region = q.getOrDefault("tr", "1");

        long token;
        List<Message> found = new ArrayList<>();
        if (since == 0) {
            // first call of a subscribe loop: only the current timetoken
            synchronized (LOCK) {
                token = nextToken();
                for (String c : channels) {
                    HANDSHAKES.put(c, token);
                }
            }
        } else {
            synchronized (LOCK) {
                long end = System.currentTimeMillis() + POLL_MILLIS;
                Object[] poll = {channels, since};
                WAITING.add(poll);
                while (true) {
                    for (String c : channels) {
                        for (Message m : CHANNELS.getOrDefault(c, new ArrayList<>())) {
                            if (m.token > since) {
                                found.add(m);
                            }
                        }
                    }
                    long left = end - System.currentTimeMillis();
                    if (!found.isEmpty() || left <= 0) {
                        break;
                    }
                    try {
                        LOCK.wait(left);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                WAITING.remove(poll);
            }
            found.sort((a, b) -> Long.compare(a.token, b.token));
            token = found.isEmpty() ? since : found.get(found.size() - 1).token;
        }

        JsonObject meta = new JsonObject();
        meta.addProperty("t", String.valueOf(token));
        meta.addProperty("r", Integer.parseInt(region));
        JsonArray messages = new JsonArray();
        for (Message m : found) {
            JsonObject published = new JsonObject();
            published.addProperty("t", String.valueOf(m.token));
            published.addProperty("r", 1);
            JsonObject o = new JsonObject();
            o.addProperty("a", "1");
            o.addProperty("f", 0);
            if (m.publisher != null) {
                o.addProperty("i", m.publisher);
            }
            o.add("p", published);
            o.addProperty("k", subKey);
            o.addProperty("c", m.channel);
            o.add("d", m.payload);
            o.addProperty("b", m.channel);
            messages.add(o);
        }
        JsonObject envelope = new JsonObject();
        envelope.add("t", meta);
        envelope.add("m", messages);
        WebApis.send(ex, 200, envelope.toString());
    }

    /**
     * The timetoken of the channel's latest subscribe handshake, and whether a subscribe loop that
     * began after it is waiting on the channel, so that what is published now reaches that
     * subscriber (tests wait for a new handshake after a resume).
     */
    public static long handshake(String channel) {
        synchronized (LOCK) {
            return HANDSHAKES.getOrDefault(channel, 0L);
        }
    }

    public static boolean listening(String channel) {
        synchronized (LOCK) {
            for (Object[] poll : WAITING) {
                if (((List<?>) poll[0]).contains(channel) && (Long) poll[1] >= HANDSHAKES.getOrDefault(channel, 0L)) {
                    return true;
                }
            }
            return false;
        }
    }

    // GET /v2/presence/sub-key/{subKey}/channel/{channels}/heartbeat and .../leave
    private static void presence(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (path.endsWith("/heartbeat")) {
            WebApis.send(ex, 200, "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\"}");
        } else if (path.endsWith("/leave")) {
            WebApis.send(ex, 200,
                    "{\"status\":200,\"message\":\"OK\",\"action\":\"leave\",\"service\":\"Presence\"}");
        } else {
            WebApis.send(ex, 404, "{\"status\":404,\"error\":true,\"message\":\"Not Found\"}");
        }
    }

    // GET /publish/{pubKey}/{subKey}/0/{channel}/0/{message}, POST /publish/{pubKey}/{subKey}/0/{channel}/0
    private static void publishRequest(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getRawPath().split("/");
        String text = null;
        if ("POST".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else if (path.length >= 8) {
            text = WebApis.decode(path[7]);
        }
        if (path.length < 7 || text == null) {
            WebApis.send(ex, 400, "[0,\"Invalid Arguments\",\"0\"]");
            return;
        }
        JsonElement payload;
        try {
            payload = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            WebApis.send(ex, 400, "[0,\"Invalid JSON\",\"0\"]");
            return;
        }
        long token = queue(WebApis.decode(path[5]), WebApis.query(ex.getRequestURI().getRawQuery()).get("uuid"), payload);
        WebApis.send(ex, 200, "[1,\"Sent\",\"" + token + "\"]");
    }
}
