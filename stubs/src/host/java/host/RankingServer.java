package host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the dictation ranking server (http://dictation.example/englishDictation/..., which can't be had
 * here): POST getUserRank (form: userId, score, number, and the device fields) adds the score to the user's total and
 * answers the user's totals and rank before and after it; POST getAllRank (form: userId) answers the ranking list,
 * best total first, at most the last asked "number" rows (10 if never asked), with the asking user's row added when
 * it falls outside. It keeps the scores it is sent in memory (fresh at each Host.start()) and listens on the shared
 * 127.0.0.1:80 server of host.StoreServer, answering only for the host name dictation.example.
 */
public final class RankingServer {
    public static final String HOST = "dictation.example";
    private static final String PATH = "/englishDictation/";

    /** One pupil as the server knows them. */
    static final class User {
        final String userId;
        String nickName;
        String pictureUrl;
        long totalScore;
        long weekCount;
        long week;
        int number = 10;
        final long since;

        User(String userId, long since) {
            this.userId = userId;
            this.since = since;
        }
    }

    private static RankingServer current;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private long arrivals;

    /** Gives the server a fresh state and puts it on the shared port-80 server (started by StoreServer.start()). */
    static synchronized RankingServer start() {
        HttpServer server = (HttpServer) System.getProperties().get("host.StoreServer.server");
        if (server == null) throw new IllegalStateException("StoreServer.start() must run first: it holds 127.0.0.1:80");
        current = new RankingServer();
        try {
            server.removeContext(PATH);
        } catch (IllegalArgumentException none) {
            // first start
        }
        final RankingServer s = current;
        server.createContext(PATH, s::handle);
        return s;
    }

    /** The running server. */
    public static RankingServer get() {
        return current;
    }

    /** A pupil's account as the server's user records hold it (name and picture shown in the ranking). */
    public synchronized void account(String userId, String nickName, String pictureUrl) {
        User u = user(userId);
        u.nickName = nickName;
        u.pictureUrl = pictureUrl;
    }

    /** The path of every request so far with its form fields, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private User user(String userId) {
        User u = users.get(userId);
        if (u == null) {
            u = new User(userId, arrivals++);
            users.put(userId, u);
        }
        return u;
    }

    /** Competition ranking by total score: 1 + the number of users with a higher total; 0 for an unknown user. */
    private long rank(String userId) {
        User u = users.get(userId);
        if (u == null) return 0;
        long r = 1;
        for (User o : users.values()) if (o.totalScore > u.totalScore) r++;
        return r;
    }

    private List<User> ranked() {
        List<User> l = new ArrayList<>(users.values());
        l.sort((a, b) -> a.totalScore != b.totalScore ? Long.compare(b.totalScore, a.totalScore) : Long.compare(a.since, b.since));
        return l;
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String action = ex.getRequestURI().getPath().substring(PATH.length());
        if (host == null || !host.split(":")[0].equalsIgnoreCase(HOST) || !"POST".equals(ex.getRequestMethod())) {
            reply(ex, 404, "");
            return;
        }
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String userId = form.get("userId");
        JsonObject out;
        synchronized (this) {
            requests.add(PATH + action + " " + form);
            if (userId == null || userId.isEmpty()) {
                reply(ex, 400, "");
                return;
            }
            if (action.equals("getUserRank")) {
                long score;
                try {
                    score = Long.parseLong(form.getOrDefault("score", ""));
                } catch (NumberFormatException e) {
                    reply(ex, 400, "");
                    return;
                }
                long before = rank(userId);
                User u = user(userId);
                long week = LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + 100L * LocalDate.now().get(IsoFields.WEEK_BASED_YEAR);
                if (u.week != week) {
                    u.week = week;
                    u.weekCount = 0;
                }
                u.weekCount++;
                u.totalScore += score;
                try {
                    u.number = Math.max(1, Integer.parseInt(form.getOrDefault("number", "10")));
                } catch (NumberFormatException e) {
                    u.number = 10;
                }
                out = new JsonObject();
                out.addProperty("weekCount", u.weekCount);
                out.addProperty("totalScore", u.totalScore);
                out.addProperty("nickName", u.nickName);
                out.addProperty("imageUrl", u.pictureUrl);
                out.addProperty("userId", u.userId);
                out.addProperty("afterScoreRank", rank(userId));
                out.addProperty("totalUser", users.size());
                out.addProperty("perviewScoreRank", before);
            } else if (action.equals("getAllRank")) {
                User asking = users.get(userId);
                int number = asking == null ? 10 : asking.number;
                JsonArray list = new JsonArray();
                boolean askerListed = false;
                List<User> ranked = ranked();
                for (int i = 0; i < ranked.size() && i < number; i++) {
                    list.add(row(ranked.get(i)));
                    askerListed |= ranked.get(i).userId.equals(userId);
                }
                if (asking != null && !askerListed) list.add(row(asking));
                out = new JsonObject();
                out.add("EnglishScoreInfoList", list);
            } else {
                reply(ex, 404, "");
                return;
            }
        }
        reply(ex, 200, new Gson().toJson(out));
    }

    private JsonObject row(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("nickName", u.nickName);
        o.addProperty("pictureUrl", u.pictureUrl);
        o.addProperty("score", u.totalScore);
        o.addProperty("scoreRank", rank(u.userId));
        return o;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }
        ex.close();
    }
}
