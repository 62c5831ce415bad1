package host;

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
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the store's servers: the resource server the handlers call (GET /download/&lt;action&gt;?..., also
 * answering for the old-interface and paper-fallback hosts), the comment server (POST /comment/getResource and
 * /comment/commitResource), the files (/files/&lt;id&gt;/&lt;version&gt;/&lt;id&gt;.&lt;ext&gt; or the book's fileName; a byte range
 * when asked; status 500 to the first "failFirst" fetches of a file) and the covers
 * (/covers/&lt;id&gt;.png). It listens on 127.0.0.1:80 (the code's server names point there through src/test/hosts)
 * and serves the catalogue host/store-catalogue.json: every answer is computed from the catalogue and the request,
 * and the comments it is sent are kept in memory (reset by each Host.start()).
 */
public final class StoreServer {
    /** The JVM-wide HttpServer (shared by the class loaders of Robolectric's sandboxes). */
    private static final String SERVER_KEY = "host.StoreServer.server";
    public static final String HOST = "http://mini.vendor.example";

    private static StoreServer current;

    private final JsonObject catalogue;
    private final int pageSize;
    private final Map<String, List<JsonObject>> comments = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<>());
    /** Per book id: how many newer versions of its file went up since the start, and how often it was fetched. */
    private final Map<Integer, Integer> published = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<Integer, Integer> fetched = new java.util.concurrent.ConcurrentHashMap<>();

    private StoreServer() {
        InputStream in = StoreServer.class.getResourceAsStream("/host/store-catalogue.json");
        catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        pageSize = catalogue.get("pageSize").getAsInt();
        for (JsonElement e : catalogue.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            thread(c.get("resourceId").getAsString()).add(c.deepCopy());
        }
        for (List<JsonObject> l : comments.values()) {
            l.sort((a, b) -> b.get("commentTime").getAsString().compareTo(a.get("commentTime").getAsString()));
        }
    }

    /** Starts the server once per JVM (waiting while another run holds the port) and gives it a fresh state. */
    static synchronized StoreServer start() {
        HttpServer server = (HttpServer) System.getProperties().get(SERVER_KEY);
        if (server == null) {
            server = bind();
            System.getProperties().put(SERVER_KEY, server);
        }
        current = new StoreServer();
        try {
            server.removeContext("/");
        } catch (IllegalArgumentException none) {
            // first start
        }
        final StoreServer s = current;
        server.createContext("/", s::handle);
        return s;
    }

    /** The running server. */
    public static StoreServer get() {
        return current;
    }

    private static HttpServer bind() {
        long until = System.currentTimeMillis() + 15 * 60 * 1000L;
        while (true) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "StoreServer");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                return server;
            } catch (BindException busy) {
                if (System.currentTimeMillis() > until) throw new IllegalStateException("127.0.0.1:80 stays busy", busy);
                System.out.println("StoreServer: 127.0.0.1:80 is held by another run; waiting");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The path and query of every request so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** From now on the given action (e.g. "getGradeList", "getResource") answers with status 500. */
    public void fail(String action) {
        failing.add(action);
    }

    /** From now on the given action answers normally again. */
    public void recover(String action) {
        failing.remove(action);
    }

    /** A newer version of the book's file goes up: its version (part of the file's URL) is raised by one. */
    public void publish(int id) {
        published.merge(id, 1, Integer::sum);
    }

    /** The comments kept for a resource, newest first. */
    public synchronized List<JsonObject> comments(String resourceId) {
        return new ArrayList<>(thread(resourceId));
    }

    /** The catalogue's book with that id, as the server lists it. */
    public JsonObject book(int id) {
        JsonObject b = raw(id);
        return b == null ? null : present(b);
    }

    private List<JsonObject> thread(String resourceId) {
        return comments.computeIfAbsent(resourceId, k -> new ArrayList<>());
    }

    // ---------------------------------------------------------------------------------------- dispatch

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getRawPath();
            String query = x.getRequestURI().getRawQuery();
            requests.add(path + (query == null ? "" : "?" + query));
            String action = path.substring(path.lastIndexOf('/') + 1);
            if (failing.contains(action)) {
                send(x, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/")) {
                Object body = download(action, params(query));
                if (body == null) {
                    send(x, 404, "text/plain", ("no action " + action).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(x, 200, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/comment/") && "POST".equals(x.getRequestMethod())) {
                String form = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = comment(action, params(form));
                send(x, body == null ? 404 : 200, "application/json;charset=UTF-8",
                        String.valueOf(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                int id = Integer.parseInt(path.split("/")[2]);
                JsonObject b = raw(id);
                int fetches = fetched.merge(id, 1, Integer::sum);
                JsonObject file = b == null || !b.has("file") ? new JsonObject() : b.getAsJsonObject("file");
                if (b == null) send(x, 404, "text/plain", new byte[0]);
                else if (file.has("failFirst") && fetches <= file.get("failFirst").getAsInt()) send(x, 500, "text/plain", new byte[0]);
                else sendFile(x, StoreFiles.make(b));
            } else if (path.startsWith("/covers/")) {
                send(x, 200, "image/png", StoreFiles.cover(Integer.parseInt(action.replace(".png", ""))));
            } else {
                send(x, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A file, or its part from the byte a "Range: bytes=N-" header asks for (206). */
    private static void sendFile(HttpExchange x, byte[] file) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from <= 0 || from >= file.length) {
            send(x, 200, "application/octet-stream", file);
            return;
        }
        x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        send(x, 206, "application/octet-stream", java.util.Arrays.copyOfRange(file, from, file.length));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }

    /** Query or form parameters, each name with its values in order; values are URL-decoded when they can be. */
    private static Map<String, List<String>> params(String query) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return m;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException | IOException raw) {
                // a raw value with a lone '%'
            }
            m.computeIfAbsent(k, key -> new ArrayList<>()).add(v);
        }
        return m;
    }

    /** A parameter's first value, or null when it is absent, empty or the text "null". */
    private static String p(Map<String, List<String>> q, String name) {
        List<String> l = q.get(name);
        String v = l == null ? null : l.get(0);
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    private static Integer n(Map<String, List<String>> q, String name) {
        String v = p(q, name);
        try {
            return v == null ? null : Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------- store

    private Object download(String action, Map<String, List<String>> q) {
        Integer module = n(q, "module"), gradeType = n(q, "gradeType"), grade = n(q, "gradeId");
        Integer subject = n(q, "subjectId"), press = n(q, "pressId");
        switch (action) {
            case "getModuleList":
                return wrap("moduleList", pick("modules", "moduleId", select(null, gradeType, null, null, null)));
            case "getGradeList":
                return wrap("gradeList", pick("grades", "gradeId", select(module, gradeType, null, null, null)));
            case "getSubjectForSifting":
                return wrap("subjectList", pick("subjects", "subjectId", select(module, gradeType, grade, null, null)));
            case "getPressForSifting":
                return wrap("pressList", pick("presses", "pressId", select(module, null, grade, subject, null)));
            case "getBookListByModuleNew":
                return page(select(module, null, grade, subject, press), n(q, "nowPage"), 1);
            case "getBookListByModuleOld":
                return page(select(module, null, grade, subject, press), n(q, "nowPage"), 0);
            case "getSearchData": {
                String key = p(q, "keyword");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject b : select(module, gradeType, null, null, null)) {
                    if (key != null && plain(b.get("title").getAsString()).toLowerCase(Locale.ROOT)
                            .contains(key.trim().toLowerCase(Locale.ROOT))) {
                        found.add(b);
                    }
                }
                return page(found, n(q, "nowPage"), 1);
            }
            case "getDataListById": {
                List<JsonObject> found = new ArrayList<>();
                for (String id : q.getOrDefault("ids", Collections.emptyList())) {
                    JsonObject b = raw(Integer.parseInt(id.trim()));
                    if (b != null) found.add(b);
                }
                return list(found);
            }
            case "getBookInfo": {
                String title = p(q, "title");
                for (JsonObject b : select(module, null, null, null, null)) {
                    String t = plain(b.get("title").getAsString());
                    if (t.equals(title) || (t + "." + b.get("fileExt").getAsString()).equals(title)) return present(b);
                }
                return "";
            }
            case "getChapterByBookId":
                return chapters(n(q, "bookId"));
            case "getTPList": {
                Integer of = n(q, "jfId");
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement e : catalogue.getAsJsonArray("books")) {
                    JsonObject b = e.getAsJsonObject();
                    if (of != null && b.has("paperOf") && b.get("paperOf").getAsInt() == of) found.add(b);
                }
                return list(found);
            }
            default:
                return null;
        }
    }

    /** The books that match every filter given (null = any), in catalogue order. */
    private List<JsonObject> select(Integer module, Integer gradeType, Integer grade, Integer subject, Integer press) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            if (!b.has("moduleId") || (module != null && b.get("moduleId").getAsInt() != module)) continue;
            if (grade != null && b.get("gradeId").getAsInt() != grade) continue;
            if (subject != null && b.get("subjectId").getAsInt() != subject) continue;
            if (press != null && b.get("pressId").getAsInt() != press) continue;
            if (gradeType != null && entry("grades", b.get("gradeId").getAsInt()).get("gradeType").getAsInt() != gradeType) {
                continue;
            }
            l.add(b);
        }
        return l;
    }

    /** The entries of a catalogue list (modules, grades, ...) that some of the books use, as {id, title}. */
    private JsonArray pick(String list, String key, List<JsonObject> books) {
        Set<Integer> used = new HashSet<>();
        for (JsonObject b : books) used.add(b.get(key).getAsInt());
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (used.contains(o.get("id").getAsInt())) {
                JsonObject item = new JsonObject();
                item.add("id", o.get("id"));
                item.add("title", o.get("title"));
                out.add(item);
            }
        }
        return out;
    }

    private JsonObject entry(String list, int id) {
        for (JsonElement e : catalogue.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject raw(int id) {
        return entry("books", id);
    }

    private static JsonObject wrap(String key, JsonArray a) {
        JsonObject o = new JsonObject();
        o.add(key, a);
        return o;
    }

    /** One page of books: page numbers start at {@code first}; a page past the end is an empty list. */
    private JsonObject page(List<JsonObject> books, Integer nowPage, int first) {
        int from = ((nowPage == null ? first : nowPage) - first) * pageSize;
        return list(from < 0 || from >= books.size() ? Collections.emptyList()
                : books.subList(from, Math.min(books.size(), from + pageSize)));
    }

    private JsonObject list(List<JsonObject> books) {
        JsonArray a = new JsonArray();
        for (JsonObject b : books) a.add(present(b));
        return wrap("dataList", a);
    }

    /** A book as the app reads it (the BookInfo keys); fields the catalogue adds are passed through. */
    private JsonObject present(JsonObject b) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            switch (e.getKey()) {
                case "moduleId": case "gradeId": case "subjectId": case "pressId": case "file": case "version":
                case "fileName":
                case "cover": case "chapters":
                    break;
                default:
                    o.add(e.getKey(), e.getValue());
            }
        }
        int id = b.get("id").getAsInt();
        String ext = b.get("fileExt").getAsString();
        byte[] file;
        try {
            file = StoreFiles.make(b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        o.addProperty("moduleName", title("modules", b, "moduleId"));
        o.addProperty("grade", title("grades", b, "gradeId"));
        o.addProperty("subject", title("subjects", b, "subjectId"));
        o.addProperty("publisher", title("presses", b, "pressId"));
        int version = (b.has("version") ? b.get("version").getAsInt() : 1) + published.getOrDefault(id, 0);
        String name = b.has("fileName") ? b.get("fileName").getAsString() : id + "." + ext;
        o.addProperty("filePath", HOST + "/files/" + id + "/" + version + "/" + name);
        o.addProperty("fileSize", size(file.length));
        if (!b.has("md5")) o.addProperty("md5", md5(file));   // a catalogue's md5 is listed as it stands
        boolean cover = !b.has("cover") || b.get("cover").getAsBoolean();
        o.addProperty("pic", cover ? HOST + "/covers/" + id + ".png" : "null");
        // (no bakUrl: the app fills it from its own download record, the URL its copy came from)
        for (String k : new String[] {"edition", "lastTime", "content", "classId", "gjc_videoClassId",
                "gjc_tpClassId", "gjc_testId"}) {
            if (!o.has(k)) o.addProperty(k, "null");
        }
        return o;
    }

    private String title(String list, JsonObject b, String key) {
        JsonObject e = b.has(key) ? entry(list, b.get(key).getAsInt()) : null;
        return e == null ? "null" : e.get("title").getAsString();
    }

    /** getChapterByBookId: the chapters of a lesson book (childNum = number of children) and the videos of its chapters. */
    private JsonObject chapters(Integer bookId) {
        JsonObject book = bookId == null ? null : raw(bookId);
        JsonObject o = new JsonObject();
        JsonArray tree = new JsonArray();
        Set<String> ids = new HashSet<>();
        if (book != null && book.has("chapters")) {
            for (JsonElement c : book.getAsJsonArray("chapters")) tree.add(chapter(c.getAsJsonObject(), ids));
        }
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            if (b.has("classId") && ids.contains(b.get("classId").getAsString().toLowerCase(Locale.ROOT))) videos.add(b);
        }
        o.add("chapterList", tree);
        o.add("dataList", list(videos).get("dataList"));
        return o;
    }

    private static JsonObject chapter(JsonObject c, Set<String> ids) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("title", c.get("title"));
        ids.add(c.get("id").getAsString().toLowerCase(Locale.ROOT));
        JsonArray children = new JsonArray();
        if (c.has("children")) {
            for (JsonElement k : c.getAsJsonArray("children")) children.add(chapter(k.getAsJsonObject(), ids));
        }
        o.addProperty("childNum", children.size());
        o.add("childList", children);
        return o;
    }

    // ---------------------------------------------------------------------------------------- comments

    private synchronized JsonObject comment(String action, Map<String, List<String>> f) {
        String id = p(f, "resourceId");
        if ("getResource".equals(action)) {
            List<JsonObject> all = thread(String.valueOf(id));
            Integer size = n(f, "pageSize"), no = n(f, "pageNo");
            int per = size == null || size <= 0 ? 5 : size, from = ((no == null ? 1 : no) - 1) * per;
            JsonArray page = new JsonArray();
            for (int i = Math.max(0, from); i < Math.min(all.size(), from + per); i++) page.add(all.get(i));
            JsonObject o = new JsonObject();
            o.addProperty("totalRecord", all.size());
            o.add("resourceInformation", page);
            return o;
        }
        if (!"commitResource".equals(action)) return null;
        JsonObject o = new JsonObject();
        String text = f.containsKey("commentText") ? f.get("commentText").get(0) : "";
        if (id == null || !id.matches("\\d+") || raw(Integer.parseInt(id)) == null) {
            o.addProperty("serverMessage", "fail_404");
        } else if (length(text) > 256) {
            o.addProperty("serverMessage", "commentText_too_long");
        } else if (illegal(text) || text.trim().isEmpty()) {
            o.addProperty("serverMessage", "commentText_content_illegal");
        } else {
            JsonObject c = new JsonObject();
            c.addProperty("resourceId", id);
            c.addProperty("userName", p(f, "userName") == null ? "" : p(f, "userName"));
            Float score = null;
            try {
                score = Float.valueOf(p(f, "userScore"));
            } catch (RuntimeException notANumber) {
                // no score
            }
            c.addProperty("userScore", score == null ? 0f : Math.max(0f, Math.min(5f, score)));
            c.addProperty("commentText", text);
            c.addProperty("commentTime", LocalDate.now().toString());
            thread(id).add(0, c);
            o.addProperty("serverMessage", "success_200");
        }
        return o;
    }

    private boolean illegal(String text) {
        for (JsonElement w : catalogue.getAsJsonArray("illegalWords")) {
            if (text.toLowerCase(Locale.ROOT).contains(w.getAsString().toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    /** The comment length rule: a character of 1..126 counts one half, any other one. */
    private static long length(String s) {
        double len = 0;
        for (char c : s.toCharArray()) len += c > 0 && c < 127 ? 0.5 : 1;
        return Math.round(len);
    }

    // ---------------------------------------------------------------------------------------- helpers

    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", "");
    }

    private static String size(long bytes) {
        if (bytes >= 1024 * 1024) return String.format(Locale.ROOT, "%.1fMB", bytes / 1048576.0);
        if (bytes >= 1024) return String.format(Locale.ROOT, "%.1fKB", bytes / 1024.0);
        return bytes + "B";
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) s.append(String.format("%02x", b));
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
