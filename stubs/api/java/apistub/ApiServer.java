// Stand-in of the app's content/user API server for runs and tests: answers the calls of
// NetworkService from catalogue.json and keeps what it was sent.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves JSON from an HTTP server on 127.0.0.1. handle passes each exchange to answer, which
 * records the request line and reads the body, then routes on method and path to login, catalogue
 * reads or per-user writes. Public getters and answer are synchronized on the server object. A
 * thrown Status becomes an empty JSON object sent with that code. Login matches the catalogue's
 * users and issues a random session id, which user calls must send in the atlId cookie. Progress,
 * favourites and statistics live only in memory, keyed by email, and setDown makes every request
 * answer 503.
 */
public final class ApiServer {

    /** A stored progress, as the app's Progress class reads it. */
    public static final class Progress {
        public long contentId;
        public long rootContentId;
        public int progress;
        public int progressPercent;
        public boolean finished;
        public long updated;
    }

    private static final class Status extends RuntimeException {
        final int code;

        Status(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final Catalogue catalogue;
    private final List<String> requests = new ArrayList<>();
    /** Session id to user email. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Per user email: progress by root content id (content id for standalone items). */
    private final Map<String, Map<Long, Progress>> progress = new HashMap<>();
    private final Map<String, Set<Long>> favourites = new HashMap<>();
    private final List<JsonObject> statistics = new ArrayList<>();
    private boolean down;
    private long clock;
    private HttpServer server;

    public ApiServer(Path dataFile) throws IOException {
        catalogue = new Catalogue(dataFile);
    }

    /** Listens on 127.0.0.1 at the port, 0 for a free one. */
    public ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** "METHOD /path?query" per request, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The user's stored progress, latest first. */
    public synchronized List<Progress> progress(String email) {
        List<Progress> list = new ArrayList<>(progress.getOrDefault(email, Map.of()).values());
        list.sort(Comparator.comparingLong((Progress p) -> p.updated).reversed());
        return list;
    }

    /** The user's favourite root content ids, in the order added. */
    public synchronized List<Long> favourites(String email) {
        return new ArrayList<>(favourites.getOrDefault(email, Set.of()));
    }

    public synchronized List<JsonObject> statistics() {
        return new ArrayList<>(statistics);
    }

    /** Forgets every session id, so the next user call answers 401. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** While down every request answers 503. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            answer = answer(exchange);
        } catch (Status s) {
            status = s.code;
            answer = new JsonObject();
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonElement answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (down) throw new Status(503);
        Map<String, String> params = decode(query);
        switch (method + " " + path) {
            case "POST /api/auth/login":
                return login(parts(exchange, body));
            case "GET /api/v2/progress/getFrontPageData":
                return data(frontPageData(user(exchange)));
            case "GET /api/v2/progress/getUserFinishedProgress": {
                JsonArray finished = new JsonArray();
                for (Progress p : progress(user(exchange))) {
                    if (p.finished) finished.add(GSON.toJsonTree(p));
                }
                return data(object("progress", finished));
            }
            case "GET /api/v2/category/getByUrl":
                return data(object("category", category(params.get("url"))));
            case "GET /api/v2/vodContent/getContentPageData":
                return data(contentPage(Long.parseLong(params.get("contentId"))));
            case "GET /api/v2/contentList/getBySeriesId": {
                long id = Long.parseLong(params.get("seriesId"));
                if (!catalogue.isSeries(id)) throw new Status(404);
                JsonArray items = new JsonArray();
                for (long ep : catalogue.episodes(id)) items.add(catalogue.content(ep));
                return data(object("items", items));
            }
            case "GET /api/search/getVodContents": {
                JsonObject options = GSON.fromJson(params.get("options"), JsonObject.class);
                String phrase = options.has("phrase") ? options.get("phrase").getAsString() : "";
                long category = phrase.isEmpty() ? options.get("category").getAsLong() : 0;
                JsonArray contents = catalogue.search(phrase, category, options.get("limit").getAsInt());
                return object("audio", object("contents", contents));
            }
            case "POST /api/v1/progress": {
                Map<String, String> form = decode(body);
                Progress p = new Progress();
                p.contentId = Long.parseLong(form.get("contentId"));
                p.rootContentId = Long.parseLong(form.get("rootContentId"));
                p.progress = Integer.parseInt(form.get("progress"));
                p.progressPercent = Integer.parseInt(form.get("progressPercent"));
                p.finished = Boolean.parseBoolean(form.get("finished"));
                p.updated = clock = Math.max(clock + 1, System.currentTimeMillis());
                progress.computeIfAbsent(user(exchange), k -> new HashMap<>())
                        .put(p.rootContentId != 0 ? p.rootContentId : p.contentId, p);
                return new JsonObject();
            }
            case "POST /api/v1/favourite":
                favourites.computeIfAbsent(user(exchange), k -> new LinkedHashSet<>())
                        .add(Long.parseLong(decode(body).get("rootContentId")));
                return new JsonObject();
            case "POST /api/statistics/appStatistics":
                for (JsonElement item : GSON.fromJson(body, JsonArray.class)) statistics.add(item.getAsJsonObject());
                return new JsonObject();
            default:
        }
        if (method.equals("DELETE") && path.startsWith("/api/v1/progress/")) {
            progress.getOrDefault(user(exchange), new HashMap<>()).remove(Long.parseLong(path.substring(17)));
            return new JsonObject();
        }
        if (method.equals("DELETE") && path.startsWith("/api/v1/favourite/")) {
            favourites.getOrDefault(user(exchange), new LinkedHashSet<>()).remove(Long.parseLong(path.substring(18)));
            return new JsonObject();
        }
        throw new Status(404);
    }

    private JsonObject login(Map<String, String> parts) {
        for (int i = 0; i < catalogue.users.size(); i++) {
            JsonObject u = catalogue.users.get(i).getAsJsonObject();
            String email = u.get("email").getAsString();
            if (email.equals(parts.get("user")) && u.get("password").getAsString().equals(parts.get("pass"))) {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, email);
                JsonObject user = new JsonObject();
                user.addProperty("id", i + 1);
                user.addProperty("alias", email.substring(0, email.indexOf('@')));
                user.addProperty("atlId", session);
                user.add("name", u.get("name"));
                JsonObject login = new JsonObject();
                login.addProperty("success", true);
                login.add("user", user);
                return login;
            }
        }
        throw new Status(401);
    }

    private JsonObject frontPageData(String email) {
        JsonArray favourite = new JsonArray();
        JsonArray favouriteList = new JsonArray();
        for (long id : favourites(email)) {
            favourite.add(object("rootContentId", GSON.toJsonTree(id)));
            if (catalogue.has(id)) favouriteList.add(catalogue.content(id));
        }
        JsonArray lastWatched = new JsonArray();
        List<Progress> list = progress(email);
        for (Progress p : list) {
            if (catalogue.has(p.contentId)) lastWatched.add(catalogue.content(p.contentId));
        }
        JsonObject data = object("favourite", favourite);
        data.add("favouriteList", favouriteList);
        data.add("lastWatched", lastWatched);
        data.add("progress", GSON.toJsonTree(list));
        return data;
    }

    private JsonObject category(String url) {
        if ("raadioteater".equals(url)) {
            JsonArray sections = new JsonArray();
            for (JsonElement e : catalogue.frontPage) {
                JsonObject spec = e.getAsJsonObject();
                JsonObject section = new JsonObject();
                for (String key : List.of("header", "headerUrl", "highTimeline")) {
                    if (spec.has(key)) section.add(key, spec.get(key));
                }
                JsonArray data = new JsonArray();
                if (spec.has("items")) {
                    for (JsonElement id : spec.getAsJsonArray("items")) data.add(catalogue.content(id.getAsLong()));
                } else {
                    data = catalogue.categoryItems(spec.get("headerUrl").getAsString());
                }
                section.add("data", data);
                sections.add(section);
            }
            return object("frontPage", sections);
        }
        JsonArray items = url == null ? null : catalogue.categoryItems(url);
        if (items == null) throw new Status(404);
        return object("items", items);
    }

    private JsonObject contentPage(long id) {
        if (!catalogue.has(id)) throw new Status(404);
        long main = catalogue.isSeries(id) ? catalogue.episodes(id).get(0) : id;
        JsonObject data = object("mainContent", catalogue.content(main));
        data.add("categoryContents", catalogue.related(id));
        data.add("category", catalogue.categories(id));
        return data;
    }

    /** The email of the session in the atlId cookie; 401 for an unknown session. */
    private String user(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("atlId") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        }
        throw new Status(401);
    }

    private static JsonObject data(JsonObject data) {
        return object("data", data);
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** Decodes a query string or form body. */
    private static Map<String, String> decode(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, String> parts(HttpExchange exchange, String body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> parts = new HashMap<>();
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) {
                String value = part.substring(split + 4);
                parts.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
        return parts;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Path.of(args[1])).start(Integer.parseInt(args[0]));
        System.out.println(server.url());
    }
}
