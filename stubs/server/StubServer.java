package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Stands in for the app's own server (config.json's urlEndPoint and apiKey) and for the podcast
 * directory (config.json's podcastUrl), which cannot be had. JDK only. Every answer is computed
 * from stubs/server/data.txt (read from the current directory, the project root): filtered,
 * sorted and paged here. Run: {@code java stubs/server/StubServer.java 18089}; tests:
 * {@code StubServer.start(18089)} ... {@code stop()}.
 * <p>
 * App API: GET, query parameters, every call with {@code api_key} (a wrong key gets
 * {"status":401}). Answers are ResultModel JSON {"status":200,"msg":"","datas":[...]}; radios are
 * {id, name, tags, bitRate, art: "art/<id>.png" (not served: the app shows its placeholder), link:
 * "stream/<id>", genreIds}.
 * <ul>
 * <li>/ui_configs, /themes, /genres: all of them.</li>
 * <li>/top_chart?limit=: one model {editorChoices, newReleases}, each a ResultModel of at most
 * limit radios: "Editor's choice" with status -1, "New releases" with status -2, by rank.</li>
 * <li>/top_radios?offset=&count=: all radios, most listeners first.</li>
 * <li>/top_type?type=editor|new_release&offset=&count=: a chart section, by rank.</li>
 * <li>/radios_by_genre?cat_id=&offset=&count=, /search?q=&offset=&count= (name or tags, any case).</li>
 * <li>POST /favorites (form: api_key, user_id, radio_id, type=fav, value=1) adds to, and
 * GET /favorites?user_id=&offset=&count= lists, a user's cloud favorites, newest first, held in memory.</li>
 * </ul>
 * Podcast directory (no key): /podcasts/top?country=&media=podcasts&feed=top-podcasts&limit=
 * {"feed":{"results":[{id, name, artworkUrl100}]}} like the old iTunes RSS
 * generator, by rank, country by code or name ("" = all); /podcasts/countries and
 * /podcasts/episodes?id= as ResultModels (episodes as radios: podCast, duration ms, bitRate, absolute
 * art and link to /podcasts/audio/<id>, which serves duration x 16000 bytes).
 * <p>
 * Streams: GET /stream/<id> sends silent MP3 frames at about 16000 bytes/s until the client
 * leaves. With "Icy-MetaData: 1" the answer has "icy-metaint: 16000" and after every 16000 data
 * bytes a block: length byte L, then L*16 bytes "StreamTitle='Artist - Title';StreamUrl='<art
 * URL>';" padded with \0; the title is the station's track for the current 10 seconds.
 */
public class StubServer {
    static final int BYTES_PER_SECOND = 16000, META_INT = 16000;
    /** An MP3 frame header (MPEG-1 layer III, 128 kbit/s, 44.1 kHz); the 417-byte frame is silent. */
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0};
    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> data = new HashMap<>();
    private final Map<String, List<Long>> favorites = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("StubServer on http://127.0.0.1:" + port + "/");
    }

    /**
     * Serves the port, or returns the instance this class already runs there. A test class
     * stops it when done: a class in another Robolectric sandbox loads its own copy of this class.
     */
    public static synchronized StubServer start(int port) throws IOException {
        StubServer running = RUNNING.get(port);
        if (running == null) {
            running = new StubServer(port);
            RUNNING.put(port, running);
        }
        return running;
    }

    private StubServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"))) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|");
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < fields.length; i++) {
                int eq = fields[i].indexOf('=');
                record.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
            }
            data.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(record);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        synchronized (StubServer.class) {
            RUNNING.values().remove(this);
        }
        server.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String last = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> radio = find("radio", "id", last), episode = find("episode", "id", last);
            if (path.startsWith("/stream/") && radio != null) {
                stream(ex, radio, host);
            } else if (path.startsWith("/podcasts/audio/") && episode != null) {
                long length = Long.parseLong(episode.get("duration")) * BYTES_PER_SECOND;
                ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
                ex.sendResponseHeaders(200, length);
                writeAudio(ex.getResponseBody(), 0, length);
            } else {
                Map<String, Object> answer = path.startsWith("/podcasts/") ? directory(last, q, host)
                        : !get("key").get(0).get("value").equals(q.get("api_key")) ? result(401, "Invalid API key", null)
                        : api(last, q, "POST".equals(ex.getRequestMethod()));
                send(ex, Math.max(200, (Integer) answer.getOrDefault("status", 200)), "application/json; charset=utf-8",
                        json(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> api(String name, Map<String, String> q, boolean post) {
        List<Map<String, String>> radios = get("radio");
        switch (name) {
            case "ui_configs": case "themes": case "genres":
                return ok(get(name.equals("ui_configs") ? "ui" : name.substring(0, name.length() - 1))
                        .stream().map(StubServer::plain).collect(Collectors.toList()));
            case "top_chart":
                Map<String, Object> chart = new LinkedHashMap<>();
                chart.put("editorChoices", result(-1, "Editor's choice", page(ranked("editor"), 0, num(q, "limit", 10))));
                chart.put("newReleases", result(-2, "New releases", page(ranked("newRelease"), 0, num(q, "limit", 10))));
                return ok(Collections.singletonList(chart));
            case "top_radios":
                return ok(page(radios.stream().sorted(Comparator.comparingLong(r -> -Long.parseLong(r.get("listeners"))))
                        .collect(Collectors.toList()), q));
            case "top_type":
                return ok(page(ranked("editor".equals(q.get("type")) ? "editor" : "newRelease"), q));
            case "radios_by_genre":
                return ok(page(radios.stream().filter(r -> Arrays.asList(r.get("genreIds").split(","))
                        .contains(q.get("cat_id"))).collect(Collectors.toList()), q));
            case "search":
                String query = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                return ok(page(radios.stream().filter(r -> (r.get("name") + "\n" + r.get("tags"))
                        .toLowerCase(Locale.ROOT).contains(query)).collect(Collectors.toList()), q));
            case "favorites":
                String user = q.getOrDefault("user_id", "");
                if (user.isEmpty()) return result(401, "Sign in to keep favorites in the cloud", null);
                List<Long> ids = favorites.computeIfAbsent(user, k -> new ArrayList<>());
                synchronized (ids) {
                    if (!post) {
                        return ok(page(ids.stream().map(id -> find("radio", "id", String.valueOf(id)))
                                .collect(Collectors.toList()), q));
                    }
                    Long id = Long.valueOf(q.get("radio_id"));
                    ids.remove(id);
                    ids.add(0, id);
                    return result(200, "Added to cloud favorites", null);
                }
            default:
                return result(404, "Not found", null);
        }
    }

    private Map<String, Object> directory(String name, Map<String, String> q, String host) {
        switch (name) {
            case "top":
                String country = q.getOrDefault("country", "");
                boolean podcasts = "podcasts".equals(q.get("media")) && "top-podcasts".equals(q.get("feed"));
                Map<String, String> match = get("country").stream().filter(c -> c.get("code")
                        .equalsIgnoreCase(country) || c.get("name").equalsIgnoreCase(country)).findFirst().orElse(null);
                String code = country.isEmpty() ? "" : match != null ? match.get("code") : "?";
                List<Map<String, Object>> results = get("podcast").stream()
                        .filter(p -> podcasts && (code.isEmpty() || p.get("country").equals(code)))
                        .sorted(Comparator.comparingInt(p -> Integer.parseInt(p.get("rank"))))
                        .limit(num(q, "limit", 10)).map(p -> {
                            Map<String, Object> m = plain(p, "id", "name");
                            m.put("artworkUrl100", host + "art/p" + p.get("id") + ".png");
                            return m;
                        }).collect(Collectors.toList());
                return Collections.singletonMap("feed", Collections.singletonMap("results", results));
            case "countries":
                return ok(get("country").stream().map(StubServer::plain).collect(Collectors.toList()));
            case "episodes":
                Map<String, String> podcast = find("podcast", "id", q.get("id"));
                return ok(get("episode").stream().filter(e -> e.get("podcast").equals(podcast.get("id"))).map(e -> {
                    Map<String, Object> m = plain(e, "id", "name");
                    m.put("art", host + "art/p" + podcast.get("id") + ".png");
                    m.put("link", host + "podcasts/audio/" + e.get("id"));
                    m.put("duration", Long.parseLong(e.get("duration")) * 1000);
                    m.put("podCast", true);
                    m.put("bitRate", String.valueOf(BYTES_PER_SECOND * 8 / 1000));
                    return m;
                }).collect(Collectors.toList()));
            default:
                return result(404, "Not found", null);
        }
    }

    /** The station's stream; see the class comment. Runs until the client disconnects. */
    private void stream(HttpExchange ex, Map<String, String> radio, String host) throws IOException {
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (icy) ex.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        String[] tracks = radio.get("tracks").split(";");
        for (long sent = 0; ; sent += BYTES_PER_SECOND / 10) {
            writeAudio(out, sent, BYTES_PER_SECOND / 10);
            if (icy && (sent + BYTES_PER_SECOND / 10) % META_INT == 0) {
                String track = tracks[(int) (System.currentTimeMillis() / 10000 % tracks.length)];
                byte[] text = ("StreamTitle='" + track + "';StreamUrl='" + host + "art/" + radio.get("id")
                        + ".png';").getBytes(StandardCharsets.UTF_8);
                byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
                block[0] = (byte) ((text.length + 15) / 16);
                System.arraycopy(text, 0, block, 1, text.length);
                out.write(block);
            }
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Writes bytes [from, from + length) of an endless run of silent 417-byte MP3 frames. */
    private static void writeAudio(OutputStream out, long from, long length) throws IOException {
        byte[] buffer = new byte[BYTES_PER_SECOND];
        for (long done = 0; done < length; ) {
            int n = (int) Math.min(buffer.length, length - done);
            for (int i = 0; i < n; i++) {
                int inFrame = (int) ((from + done + i) % 417);
                buffer[i] = inFrame < FRAME_HEADER.length ? FRAME_HEADER[inFrame] : 0;
            }
            out.write(buffer, 0, n);
            done += n;
        }
    }

    private List<Map<String, String>> get(String kind) {
        return data.getOrDefault(kind, Collections.emptyList());
    }

    private Map<String, String> find(String kind, String key, String value) {
        return get(kind).stream().filter(r -> r.get(key).equalsIgnoreCase(String.valueOf(value))).findFirst().orElse(null);
    }

    /** The radios with a rank > 0 under this key, by rank. */
    private List<Map<String, String>> ranked(String key) {
        return get("radio").stream().filter(r -> Integer.parseInt(r.get(key)) > 0)
                .sorted(Comparator.comparingInt(r -> Integer.parseInt(r.get(key)))).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> list, Map<String, String> q) {
        return page(list, num(q, "offset", 0), num(q, "count", 20));
    }

    private static <T> List<T> page(List<T> list, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return list.subList(from, Math.min(list.size(), from + Math.max(count, 0)));
    }

    private static int num(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The record's fields (or the named ones) as JSON values: whole numbers as numbers. */
    private static Map<String, Object> plain(Map<String, String> record, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : keys.length > 0 ? Arrays.asList(keys) : record.keySet()) {
            String value = record.get(key);
            m.put(key, value.matches("-?\\d{1,18}") ? (Object) Long.valueOf(value) : value);
        }
        return m;
    }

    private static Map<String, Object> ok(List<?> datas) {
        return result(200, "", datas);
    }

    /** A ResultModel; radio records (those with tracks) among the datas become radio JSON. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> result(int status, String msg, List<?> datas) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        if (datas != null) {
            m.put("datas", datas.stream().map(d -> d instanceof Map && ((Map<?, ?>) d).containsKey("tracks")
                    ? radioJson((Map<String, String>) d) : d).collect(Collectors.toList()));
        }
        return m;
    }

    private static Map<String, Object> radioJson(Map<String, String> r) {
        Map<String, Object> m = plain(r, "id", "name", "tags");
        m.put("bitRate", r.get("bitRate"));
        m.put("art", "art/" + r.get("id") + ".png");
        m.put("link", "stream/" + r.get("id"));
        m.put("genreIds", Arrays.stream(r.get("genreIds").split(",")).map(Integer::valueOf).collect(Collectors.toList()));
        return m;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) o).forEach((k, v) -> j.add(json(String.valueOf(k)) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).stream().map(StubServer::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
