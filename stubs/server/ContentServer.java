/*
 * Stand-in for the app's content server (the API the app reaches at ServerConfig.getFlapBaseUrl())
 * and for the ad network its feeds ask for ads. It answers from the JSON files of a data folder and
 * stores what the app posts there. Run: java stubs/server/ContentServer.java <port> <data-folder>
 *
 * Data folder:
 *   config.json            the app's config              GET  /v1/config
 *   remote-config.json     {key: value} of the remote config (Firebase stand-in)   GET /v1/remoteconfig
 *   editions.json          [{id, displayName}]           GET  /v1/editions
 *   user.json              the user before sign-in: sections [{remoteid, title, feedType}], magazines [...]
 *   users/<uid>.json       a signed-in user (made from user.json at the first sign-in; "anonymous.json" before)
 *                                                        GET  /v1/user?uid=    POST /v1/login {username}
 *                                                        POST /v1/account {uid, username}   POST /v1/mute {uid, author, muted}
 *                                                        POST /v1/home {uid, remoteid, inHome}   GET /v1/magazines?uid=
 *                                                        POST /v1/magazine/delete {uid, remoteid}
 *   authorizations.json    {token: uid} of devices a user signed in by QR code   POST /v1/authorize {uid, token}
 *   sections/<remoteid>.json  {"section": {title, feedType, ...}, "items": [...], "sidebarGroups": [...], "pageSize": n}
 *                          (remoteid "auth/flipboard/topic/tech" is sections/auth/flipboard/topic/tech.json)
 *                                                        GET  /v1/section?id=&pageKey=   GET /v1/sidebar?id=
 *   commentary.json        {activityId: {profileMetrics: [...]}}   GET /v1/commentary?ids=a,b
 *   likes.json             {socialId: true}; merged into items as isLiked   POST /v1/like {socialId, liked}
 *   a flip or composed post is added on top of its magazine's sections file   POST /v1/flip {magazineId, text, item, image}
 *   images/                pictures of composed posts    GET  /images/<name>
 *   ads.json               the ad network's ads, [ad, ...]; an ad with "section" goes only to that section
 *                                                        GET  /v1/ads?section=...   GET /v1/ads/impression?ad_id=&status=
 *   impressions.json       impressions the app reported
 *   traces.json            "METHOD path" of each request the app asked to trace (parameter trace=true)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {
    private final Path data;
    private final HttpServer server;
    private final Map<String, Integer> adTurns = new HashMap<>();

    public ContentServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(Integer.parseInt(args[0]), Path.of(args[1]));
        server.start();
        System.out.println("Content server on http://localhost:" + server.port() + "/ serving " + args[1]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            Object body = "POST".equals(exchange.getRequestMethod())
                    ? Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : null;
            Map<String, Object> in = body instanceof Map ? cast(body) : new LinkedHashMap<>();
            if ("true".equals(q.get("trace"))) {
                List<Object> traces = exists("traces.json") ? cast(read("traces.json")) : new ArrayList<>();
                traces.add(exchange.getRequestMethod() + " " + path);
                write("traces.json", traces);
            }
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/jpeg", Files.readAllBytes(file("images/" + path.substring(8))));
                return;
            }
            send(exchange, 200, "application/json", Json.write(answer(exchange, path, q, in)).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchFileException404 | java.nio.file.NoSuchFileException e) {
            send(exchange, 404, "text/plain", ("Not found: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(HttpExchange exchange, String path, Map<String, String> q, Map<String, Object> in) throws IOException {
        switch (path) {
            case "/v1/config": return read("config.json");
            case "/v1/remoteconfig": return read("remote-config.json");
            case "/v1/editions": return read("editions.json");
            case "/v1/user": return user(q.get("uid"));
            case "/v1/magazines": return user(q.get("uid")).getOrDefault("magazines", new ArrayList<>());
            case "/v1/login": {
                String name = String.valueOf(in.getOrDefault("username", "")).trim();
                if (name.isEmpty() || in.get("username") == null) throw new IllegalArgumentException("A user name is needed");
                Map<String, Object> user = user(name);
                user.put("uid", name);
                user.put("username", name);
                user.put("anonymous", false);
                if (user.get("accounts") == null) {
                    Map<String, Object> account = new LinkedHashMap<>();
                    account.put("service", "flipboard");
                    account.put("name", name);
                    user.put("accounts", new ArrayList<>(List.of(account)));
                }
                return saveUser(name, user);
            }
            case "/v1/account": {
                Map<String, Object> user = user((String) in.get("uid"));
                user.put("username", in.get("username"));
                return saveUser((String) in.get("uid"), user);
            }
            case "/v1/mute": {
                Map<String, Object> user = user((String) in.get("uid"));
                Map<String, Object> state = cast(user.computeIfAbsent("state", k -> new LinkedHashMap<>()));
                List<Object> muted = cast(state.computeIfAbsent("mutedAuthors", k -> new ArrayList<>()));
                muted.remove(in.get("author"));
                if (Boolean.TRUE.equals(in.get("muted"))) muted.add(in.get("author"));
                return saveUser((String) in.get("uid"), user);
            }
            case "/v1/home": {
                Map<String, Object> user = user((String) in.get("uid"));
                List<Object> sections = cast(user.computeIfAbsent("sections", k -> new ArrayList<>()));
                String remoteid = (String) in.get("remoteid");
                sections.removeIf(s -> remoteid.equals(((Map<?, ?>) s).get("remoteid")));
                if (Boolean.TRUE.equals(in.get("inHome"))) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("remoteid", remoteid);
                    Map<String, Object> meta = cast(section(remoteid).getOrDefault("section", new LinkedHashMap<>()));
                    entry.put("title", meta.get("title"));
                    entry.put("feedType", meta.get("feedType"));
                    sections.add(entry);
                }
                return saveUser((String) in.get("uid"), user);
            }
            case "/v1/magazine/delete": {
                Map<String, Object> user = user((String) in.get("uid"));
                List<Object> magazines = cast(user.computeIfAbsent("magazines", k -> new ArrayList<>()));
                magazines.removeIf(m -> in.get("remoteid").equals(((Map<?, ?>) m).get("remoteid")));
                return saveUser((String) in.get("uid"), user);
            }
            case "/v1/section": {
                Map<String, Object> section = section(q.get("id"));
                List<Object> items = cast(section.getOrDefault("items", new ArrayList<>()));
                int size = ((Number) section.getOrDefault("pageSize", 20L)).intValue();
                int from = q.get("pageKey") == null ? 0 : Integer.parseInt(q.get("pageKey"));
                int to = Math.min(items.size(), from + size);
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("section", section.get("section"));
                page.put("items", markLikes(new ArrayList<>(items.subList(Math.min(from, to), to))));
                page.put("pageKey", to < items.size() ? String.valueOf(to) : null);
                return page;
            }
            case "/v1/sidebar": return section(q.get("id")).getOrDefault("sidebarGroups", new ArrayList<>());
            case "/v1/commentary": {
                Map<String, Object> all = exists("commentary.json") ? cast(read("commentary.json")) : new LinkedHashMap<>();
                List<Object> items = new ArrayList<>();
                for (String id : q.getOrDefault("ids", "").split(",")) {
                    if (all.get(id) == null) continue;
                    Map<String, Object> item = new LinkedHashMap<>(cast(all.get(id)));
                    item.put("id", id);
                    items.add(item);
                }
                return Map.of("items", items);
            }
            case "/v1/authorize": {
                if (in.get("uid") == null || in.get("token") == null) throw new IllegalArgumentException("Sign in first");
                Map<String, Object> all = exists("authorizations.json") ? cast(read("authorizations.json")) : new LinkedHashMap<>();
                all.put((String) in.get("token"), in.get("uid"));
                write("authorizations.json", all);
                return Map.of("ok", true);
            }
            case "/v1/like": {
                Map<String, Object> likes = exists("likes.json") ? cast(read("likes.json")) : new LinkedHashMap<>();
                likes.put((String) in.get("socialId"), Boolean.TRUE.equals(in.get("liked")));
                write("likes.json", likes);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("socialId", in.get("socialId"));
                item.put("isLiked", likes.get(in.get("socialId")));
                return item;
            }
            case "/v1/flip": return flip(exchange, in);
            case "/v1/ads": {
                List<Object> ads = new ArrayList<>();
                for (Object ad : (List<?>) read("ads.json")) {
                    Object only = ((Map<?, ?>) ad).get("section");
                    if (only == null || only.equals(q.get("section"))) ads.add(ad);
                }
                if (ads.isEmpty()) return Map.of("ads", ads);
                int turn = adTurns.merge(q.get("section"), 1, Integer::sum) - 1;
                List<Object> answer = new ArrayList<>(List.of(ads.get(turn % ads.size())));
                if (ads.size() > 1) answer.add(ads.get((turn + 1) % ads.size()));
                return Map.of("ads", answer);
            }
            case "/v1/ads/impression": {
                List<Object> impressions = exists("impressions.json") ? cast(read("impressions.json")) : new ArrayList<>();
                impressions.add(new LinkedHashMap<>(q));
                write("impressions.json", impressions);
                return Map.of("ok", true);
            }
            default: throw new NoSuchFileException404(path);
        }
    }

    /** A flip (an item with a caption) or a composed post (text and picture) on top of the magazine. */
    private Object flip(HttpExchange exchange, Map<String, Object> in) throws IOException {
        String magazineId = (String) in.get("magazineId");
        String name = "sections/" + magazineId + ".json";
        Map<String, Object> section = exists(name) ? section(magazineId) : new LinkedHashMap<>();
        List<Object> items = cast(section.computeIfAbsent("items", k -> new ArrayList<>()));
        Map<String, Object> item = in.get("item") instanceof Map ? new LinkedHashMap<>(cast(in.get("item"))) : new LinkedHashMap<>();
        String id = "post-" + System.currentTimeMillis() + "-" + items.size();
        if (in.get("item") == null) {
            item.put("type", "status");
            item.put("text", in.get("text"));
        } else if (in.get("text") != null) {
            item.put("description", in.get("text"));
        }
        item.put("id", id);
        item.put("dateCreated", System.currentTimeMillis() / 1000);
        if (in.get("image") != null) {
            Files.createDirectories(file("images"));
            Files.write(file("images/" + id + ".jpg"), Base64.getDecoder().decode((String) in.get("image")));
            String host = exchange.getRequestHeaders().getFirst("Host");
            item.put("image", Map.of("originalURL", "http://" + host + "/images/" + id + ".jpg"));
        }
        items.add(0, item);
        write(name, section);
        return item;
    }

    private Map<String, Object> section(String remoteid) throws IOException {
        if (remoteid == null) throw new IllegalArgumentException("No section id");
        return cast(read("sections/" + remoteid + ".json"));
    }

    private List<Object> markLikes(List<Object> items) throws IOException {
        Map<String, Object> likes = exists("likes.json") ? cast(read("likes.json")) : new HashMap<>();
        for (Object o : items) {
            Map<String, Object> item = cast(o);
            Object liked = likes.get(item.get("socialId"));
            if (liked != null) item.put("isLiked", liked);
            if (item.get("items") instanceof List) markLikes(cast(item.get("items")));
        }
        return items;
    }

    private Map<String, Object> user(String uid) throws IOException {
        String name = "users/" + (uid == null || uid.isEmpty() ? "anonymous" : uid) + ".json";
        Map<String, Object> user = cast(read(exists(name) ? name : "user.json"));
        if (uid == null || uid.isEmpty()) {
            user.remove("uid");
            user.put("anonymous", true);
        }
        return user;
    }

    private Object saveUser(String uid, Map<String, Object> user) throws IOException {
        write("users/" + (uid == null || uid.isEmpty() ? "anonymous" : uid) + ".json", user);
        return user;
    }

    private Path file(String name) {
        Path path = data.resolve(name).normalize();
        if (!path.startsWith(data.normalize())) throw new IllegalArgumentException("Outside the data folder: " + name);
        return path;
    }

    private boolean exists(String name) {
        return Files.exists(file(name));
    }

    private Object read(String name) throws IOException {
        return Json.parse(Files.readString(file(name)));
    }

    private void write(String name, Object value) throws IOException {
        Path path = file(name);
        Files.createDirectories(path.getParent());
        Files.writeString(path, Json.write(value));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object value) {
        return (T) value;
    }

    private static class NoSuchFileException404 extends RuntimeException {
        NoSuchFileException404(String path) {
            super(path);
        }
    }

    /** Just enough JSON: objects keep their key order, integral numbers stay integral. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) throw new IllegalArgumentException("Trailing text in JSON at " + json.i);
            return value;
        }

        /**
         * Character.isWhitespace also skips characters that the JSON standard does not count as
         * whitespace, such as form feed and vertical tab, so such input is read where a strict
         * parser rejects it.
         */
        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            space();
            if (i >= s.length()) throw new IllegalArgumentException("JSON ends early");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') { i++; return map; }
                while (true) {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                    if (s.charAt(i++) == '}') return map;
                    if (s.charAt(i - 1) != ',') throw new IllegalArgumentException("Expected , or } at " + (i - 1));
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') { i++; return list; }
                while (true) {
                    list.add(value());
                    space();
                    if (s.charAt(i++) == ']') return list;
                    if (s.charAt(i - 1) != ',') throw new IllegalArgumentException("Expected , or ] at " + (i - 1));
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.isEmpty()) throw new IllegalArgumentException("Unexpected '" + c + "' at " + start);
            // This reads more than the JSON standard allows. "+5" fails the integer pattern and
            // gives the double 5.0, and "007" gives the long 7. An integer beyond the long range,
            // or a malformed run such as "1.2.3", throws NumberFormatException, which handle
            // answers with 400.
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("Expected " + c + " at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return out.toString();
                if (c != '\\') { out.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    // Any other escaped character is kept as it is. So \/ gives /, as JSON
                    // requires, and an escape the standard does not define, such as \q, gives q
                    // instead of an error.
                    default: out.append(e);
                }
            }
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value == null || value instanceof Boolean || value instanceof Number) {
                // Numbers are written by toString. A double NaN or infinity comes out as NaN or
                // Infinity, which standard JSON has no form for, and a whole double such as 5.0
                // stays 5.0.
                out.append(value);
            } else if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (!first) out.append(',');
                    first = false;
                    write(String.valueOf(entry.getKey()), out);
                    out.append(':');
                    write(entry.getValue(), out);
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    if (!first) out.append(',');
                    first = false;
                    write(item, out);
                }
                out.append(']');
            } else {
                out.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            }
        }
    }
}
