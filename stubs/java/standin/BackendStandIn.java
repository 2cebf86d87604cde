/*
 * Stand-in for the app's backend. BuildConfig.BASE_URL names a server that can't be had here, so
 * this small working replacement answers every endpoint of ApiService on this machine's loopback
 * address, from the data in stubs/data.json, and serves the page images, covers and update APKs
 * that its answers point to. Every answer is computed from the request and that data; state
 * (sessions, favorites, readlist, progress, requests, devices) lives in memory.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class BackendStandIn {

    /** Port to listen on (0 picks a free one) and the data file to load. */
    public static final String PORT_PROPERTY = "nex.backend.port";
    public static final String DATA_PROPERTY = "nex.backend.data";

    static final class User { int id; String username, password, display_name, role; }
    static final class Chapter { int id; double number; String title; int pages; }
    static final class Manga { int id; String slug, title, author, status, privacy, description; List<Chapter> chapters; }
    static final class Version { int version_code; String version_name, changelog; boolean mandatory; }
    static final class Data { List<User> users; List<Manga> manga; List<Version> versions; }

    static final class ApiError extends RuntimeException {
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    private static final Pattern PAGE = Pattern.compile("/pages/(\\d+)/(\\d+)\\.png");
    private static final Pattern COVER = Pattern.compile("/covers/(\\d+)\\.png");
    private static final Pattern APK = Pattern.compile("/updates/nexmanga-(\\d+)\\.apk");

    private final Gson gson = new Gson();
    private final Data data;
    private final HttpServer server;
    // Only the server's one dispatcher thread touches these.
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<Integer, Set<Integer>> favorites = new HashMap<>();
    private final Map<Integer, Set<Integer>> readlist = new HashMap<>();
    private final Map<Integer, Map<Integer, Map<String, Object>>> progress = new HashMap<>();
    /** Requested titles, and the last heartbeat of each device by device id. */
    public final List<Map<String, Object>> requests = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();

    private BackendStandIn(int port) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty(DATA_PROPERTY, "stubs/data.json")))) {
            data = gson.fromJson(r, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStandIn start(int port) throws IOException {
        return new BackendStandIn(port);
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Backend stand-in on " + start(Integer.getInteger(PORT_PROPERTY, 8080)).baseUrl());
    }

    /* ---------------- HTTP ---------------- */

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/")) {
                file(ex, path);
                return;
            }
            Map<String, Object> in = readBody(ex);
            if (path.equals("/api/login")) {
                send(ex, 200, ok(login(in)));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            User user = token != null ? sessions.get(token) : null;
            if (user == null) throw new ApiError(401, "Not signed in");
            send(ex, 200, ok(api(user, token, ex.getRequestMethod(), path.substring(5).split("/"),
                    in, ex.getRequestURI().getQuery())));
        } catch (ApiError e) {
            // Rule rejections (wrong password, empty title) are ok=false answers with HTTP 200;
            // a missing session or unknown id has its own HTTP status.
            send(ex, e.status, error(e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 500, error(String.valueOf(e)));
        }
    }

    private Map<String, Object> readBody(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) return Collections.emptyMap();
        try (Reader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            @SuppressWarnings("unchecked") Map<String, Object> m = gson.fromJson(r, Map.class);
            return m != null ? m : Collections.emptyMap();
        }
    }

    private void send(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ok", true);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ok", false);
        m.put("error", message);
        return m;
    }

    /* ---------------- API ---------------- */

    private Object login(Map<String, Object> in) {
        for (User u : data.users) {
            if (u.username.equals(in.get("username")) && u.password.equals(in.get("password"))) {
                String token = java.util.UUID.randomUUID().toString();
                sessions.put(token, u);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("token", token);
                m.put("user", user(u));
                return m;
            }
        }
        throw new ApiError(200, "Wrong username or password");
    }

    private Object api(User u, String token, String method, String[] p, Map<String, Object> in, String query) {
        String route = method + " " + p[0] + (p.length > 1 ? "/{id}" : "");
        switch (route) {
            case "POST logout": sessions.remove(token); return null;
            case "GET me": return user(u);
            case "GET manga": {
                List<Object> out = new ArrayList<>();
                for (Manga m : data.manga) out.add(brief(m));
                return out;
            }
            case "GET manga/{id}": return detail(u, manga(number(p[1])));
            case "GET chapter/{id}": return chapterPages(number(p[1]));
            case "GET favorites": return briefs(favorites, u);
            case "POST favorite": return toggle(favorites, u, in, "is_favorite");
            case "GET readlist": return briefs(readlist, u);
            case "POST readlist": return toggle(readlist, u, in, "in_readlist");
            case "GET progress": return new ArrayList<>(progressOf(u).values());
            case "POST progress": return saveProgress(u, in);
            case "POST password": {
                Object next = in.get("new_password");
                if (!u.password.equals(in.get("old_password"))) throw new ApiError(200, "Current password is wrong");
                if (!(next instanceof String) || ((String) next).isEmpty()) throw new ApiError(200, "New password is empty");
                u.password = (String) next;
                return null;
            }
            case "POST request": {
                Object title = in.get("title");
                if (!(title instanceof String) || ((String) title).trim().isEmpty()) throw new ApiError(200, "Title is empty");
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", requests.size() + 1);
                r.put("title", ((String) title).trim());
                r.put("user_id", u.id);
                r.put("requested_at", System.currentTimeMillis());
                requests.add(r);
                return r;
            }
            case "GET version": return version(query);
            case "POST heartbeat": {
                Map<String, Object> d = new LinkedHashMap<>(in);
                d.put("user_id", u.id);
                d.put("seen_at", System.currentTimeMillis());
                devices.put(String.valueOf(in.get("device_id")), d);
                return d;
            }
            default: throw new ApiError(404, "No such endpoint: " + route);
        }
    }

    private static int number(Object o) {
        try {
            return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Not a number: " + o);
        }
    }

    private Manga manga(int id) {
        for (Manga m : data.manga) if (m.id == id) return m;
        throw new ApiError(404, "No manga " + id);
    }

    private Manga mangaOf(Chapter c) {
        for (Manga m : data.manga) if (m.chapters.contains(c)) return m;
        throw new ApiError(404, "No manga for chapter " + c.id);
    }

    private Chapter chapter(int id) {
        for (Manga m : data.manga) for (Chapter c : m.chapters) if (c.id == id) return c;
        throw new ApiError(404, "No chapter " + id);
    }

    private static Map<String, Object> user(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("username", u.username);
        m.put("display_name", u.display_name);
        m.put("role", u.role);
        return m;
    }

    private Map<String, Object> brief(Manga m) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", m.id);
        b.put("slug", m.slug);
        b.put("title", m.title);
        b.put("portrait", baseUrl() + "covers/" + m.id + ".png");
        b.put("privacy", m.privacy);
        b.put("chapter_count", m.chapters.size());
        return b;
    }

    private Object detail(User u, Manga m) {
        Map<String, Object> d = brief(m);
        d.put("description", m.description);
        d.put("author", m.author);
        d.put("status", m.status);
        d.put("is_favorite", favorites.getOrDefault(u.id, Collections.emptySet()).contains(m.id));
        d.put("in_readlist", readlist.getOrDefault(u.id, Collections.emptySet()).contains(m.id));
        d.put("progress", progressOf(u).get(m.id));
        d.put("chapters", m.chapters);
        return d;
    }

    private Object chapterPages(int chapterId) {
        Chapter c = chapter(chapterId);
        List<String> urls = new ArrayList<>();
        for (int n = 1; n <= c.pages; n++) urls.add(baseUrl() + "pages/" + c.id + "/" + n + ".png");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("chapter_id", c.id);
        m.put("manga_id", mangaOf(c).id);
        m.put("number", c.number);
        m.put("title", c.title);
        m.put("page_urls", urls);
        return m;
    }

    private List<Object> briefs(Map<Integer, Set<Integer>> lists, User u) {
        List<Object> out = new ArrayList<>();
        for (int id : lists.getOrDefault(u.id, Collections.emptySet())) out.add(brief(manga(id)));
        return out;
    }

    private Object toggle(Map<Integer, Set<Integer>> lists, User u, Map<String, Object> in, String key) {
        int id = manga(number(in.get("manga_id"))).id;
        Set<Integer> set = lists.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
        if (!set.remove(id)) set.add(id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("manga_id", id);
        m.put(key, set.contains(id));
        return m;
    }

    private Map<Integer, Map<String, Object>> progressOf(User u) {
        return progress.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    private Object saveProgress(User u, Map<String, Object> in) {
        Manga m = manga(number(in.get("manga_id")));
        Chapter c = chapter(number(in.get("chapter_id")));
        if (mangaOf(c) != m) throw new ApiError(200, "Chapter " + c.id + " is not in manga " + m.id);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("manga_id", m.id);
        p.put("chapter_id", c.id);
        p.put("page_index", number(in.get("page_index")));
        p.put("updated_at", System.currentTimeMillis());
        progressOf(u).put(m.id, p);
        return p;
    }

    private Object version(String query) {
        int installed = query != null && query.startsWith("code=") ? number(query.substring(5)) : 0;
        Version newest = null;
        for (Version v : data.versions) if (newest == null || v.version_code > newest.version_code) newest = v;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("available", newest != null && newest.version_code > installed);
        if (newest == null || newest.version_code <= installed) return m;
        m.put("version_name", newest.version_name);
        m.put("version_code", newest.version_code);
        m.put("changelog", newest.changelog);
        m.put("mandatory", newest.mandatory);
        m.put("size", apk(newest).length);
        m.put("apk_url", baseUrl() + "updates/nexmanga-" + newest.version_code + ".apk");
        return m;
    }

    /* ---------------- files ---------------- */

    private void file(HttpExchange ex, String path) throws IOException {
        Matcher page = PAGE.matcher(path), cover = COVER.matcher(path), apk = APK.matcher(path);
        if (page.matches()) {
            Chapter c = chapter(number(page.group(1)));
            int n = number(page.group(2));
            if (n < 1 || n > c.pages) throw new ApiError(404, "No page " + n);
            send(ex, 200, "image/png", png(c.id, n, c.pages));
        } else if (cover.matches()) {
            send(ex, 200, "image/png", png(manga(number(cover.group(1))).id, 1, 1));
        } else if (apk.matches()) {
            int code = number(apk.group(1));
            for (Version v : data.versions) {
                if (v.version_code == code) {
                    send(ex, 200, "application/vnd.android.package-archive", apk(v));
                    return;
                }
            }
            throw new ApiError(404, "No version " + code);
        } else {
            throw new ApiError(404, "No file " + path);
        }
    }

    /** A plain page: a colour for the chapter, with a band whose height shows the page number. */
    private static byte[] png(int id, int n, int of) throws IOException {
        BufferedImage img = new BufferedImage(120, 170, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 + (id * 0x2F4A6B & 0x7F7F7F);
        int band = 170 * n / of;
        for (int y = 0; y < 170; y++) {
            for (int x = 0; x < 120; x++) img.setRGB(x, y, y < band ? colour : 0xF0F0F0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update file of a version: an archive naming that version (not an installable APK). */
    private static byte[] apk(Version v) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((v.version_name + " (" + v.version_code + ")\n" + v.changelog).getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
