/*
 * Stands in for the app's backend server, which can't be had: a small in-memory replacement on
 * 127.0.0.1 (JDK HttpServer + Gson). Users, posts, likes and reports live in memory, uploaded
 * images in a temp dir; storms come from the data file backend/storms.json on the classpath, or
 * from the file named by the system property "backend.storms".
 * Run: BackendServer [port] (default 8089). Callers send "User-Id" and "Token" headers; users whose
 * fbid is in the system property "backend.admins" (comma list) are admins (type 2).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Gson GSON = new Gson();
    private final HttpServer http;
    private final Path images = Files.createTempDirectory("backend-images");
    private final Set<String> admins =
            new HashSet<>(Arrays.asList(System.getProperty("backend.admins", "").split(",")));
    private final Map<Integer, User> users = new HashMap<>();
    private final TreeMap<Integer, Post> posts = new TreeMap<>();
    private int lastPost;

    static class User {
        int id, type;
        String fbid, name, picture, token;
    }

    static class Post {
        int id, reports;
        User author;
        String text, lang, country, image, time;
        double lat, lng;
        Set<Integer> likes = new HashSet<>();
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 400, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend at http://127.0.0.1:" + server.getPort() + "/");
    }

    // One dispatcher thread handles the requests in turn, so the state needs no locks.
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        User me = caller(ex);
        if (ex.getRequestMethod().equals("GET")) {
            if (path.equals("/api/posts")) {
                json(ex, 200, feed(me, "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/"));
            } else if (path.equals("/api/storms")) {
                String file = System.getProperty("backend.storms");
                send(ex, 200, file != null ? Files.readAllBytes(Path.of(file)) : resource("/backend/storms.json"),
                        "application/json");
            } else if (path.equals("/map")) {
                send(ex, 200, resource("/backend/map.html"), "text/html; charset=utf-8");
            } else if (path.matches("/images/\\d+\\.\\w+") && Files.exists(images.resolve(path.substring(8)))) {
                send(ex, 200, Files.readAllBytes(images.resolve(path.substring(8))),
                        URLConnection.guessContentTypeFromName(path));
            } else {
                send(ex, 404, null, null);
            }
            return;
        }
        if (path.equals("/api/login")) {
            login(ex, GSON.fromJson(new String(in, StandardCharsets.UTF_8), JsonObject.class));
            return;
        }
        if (me == null) {
            send(ex, 401, null, null);
            return;
        }
        if (path.equals("/api/posts")) {
            addPost(ex, me, multipart(in, ex.getRequestHeaders().getFirst("Content-Type")));
            return;
        }
        Post post = posts.get(GSON.fromJson(new String(in, StandardCharsets.UTF_8), JsonObject.class).get("id").getAsInt());
        if (post == null) {
            send(ex, 404, null, null);
        } else if (path.equals("/api/posts/like")) {
            if (!post.likes.remove(me.id)) post.likes.add(me.id);
            json(ex, 200, Map.of("likes", post.likes.size()));
        } else if (path.equals("/api/posts/report")) {
            json(ex, 200, Map.of("reports", ++post.reports));
        } else if (path.equals("/api/posts/delete")) {
            if (!canDelete(me, post)) {
                send(ex, 403, null, null);
                return;
            }
            posts.remove(post.id);
            if (post.image != null) Files.deleteIfExists(images.resolve(post.image));
            json(ex, 200, Map.of("id", post.id));
        } else {
            send(ex, 404, null, null);
        }
    }

    private User caller(HttpExchange ex) {
        String id = ex.getRequestHeaders().getFirst("User-Id");
        User user = id != null && id.matches("\\d{1,9}") ? users.get(Integer.parseInt(id)) : null;
        return user != null && user.token.equals(ex.getRequestHeaders().getFirst("Token")) ? user : null;
    }

    private static boolean canDelete(User me, Post post) {
        return me != null && (me.type == 2 || post.author == me);
    }

    private void login(HttpExchange ex, JsonObject req) throws IOException {
        String fbid = str(req, "fbid"), token = str(req, "token");
        if (fbid.isEmpty() || token.isEmpty()) {
            send(ex, 401, null, null);
            return;
        }
        User user = users.values().stream().filter(u -> u.fbid.equals(fbid)).findFirst().orElse(null);
        if (user == null) {
            user = new User();
            user.id = users.size() + 1;
            user.fbid = fbid;
            users.put(user.id, user);
        }
        user.type = admins.contains(fbid) ? 2 : 1;
        user.name = str(req, "name");
        user.picture = str(req, "picture");
        user.token = token;
        json(ex, 200, Map.of("user", user.id));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private void addPost(HttpExchange ex, User me, Map<String, Object[]> parts) throws IOException {
        Post post = new Post();
        post.id = ++lastPost;
        post.author = me;
        post.text = part(parts, "text");
        post.lang = part(parts, "lang");
        post.country = part(parts, "country");
        post.lat = Double.parseDouble(part(parts, "lat"));
        post.lng = Double.parseDouble(part(parts, "lng"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        post.time = format.format(new Date());
        Object[] image = parts.get("image");
        if (image != null) {
            String name = (String) image[0];
            post.image = post.id + (name.matches(".*\\.\\w{1,5}") ? name.substring(name.lastIndexOf('.')) : ".bin");
            Files.write(images.resolve(post.image), (byte[]) image[1]);
        }
        posts.put(post.id, post);
        json(ex, 200, Map.of("id", post.id));
    }

    private static String part(Map<String, Object[]> parts, String name) {
        return new String((byte[]) parts.get(name)[1], StandardCharsets.UTF_8);
    }

    private List<Map<String, Object>> feed(User me, String imageBase) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Post p : posts.descendingMap().values()) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("id", p.id);
            f.put("userId", p.author.id);
            f.put("userName", p.author.name);
            f.put("userImageUrl", p.author.picture);
            f.put("userType", p.author.type);
            f.put("text", p.text);
            f.put("imageUrl", p.image == null ? "" : imageBase + p.image);
            f.put("lang", p.lang);
            f.put("country", p.country);
            f.put("lat", p.lat);
            f.put("lng", p.lng);
            f.put("time", p.time);
            f.put("likesCount", p.likes.size());
            f.put("reportsCount", p.reports);
            f.put("isLiked", me != null && p.likes.contains(me.id));
            f.put("canDelete", canDelete(me, p));
            out.add(f);
        }
        return out;
    }

    /** Parts by name: {file name or null, content}. */
    private static Map<String, Object[]> multipart(byte[] body, String contentType) {
        byte[] sep = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1"))
                .getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("\\bname=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        Map<String, Object[]> parts = new HashMap<>();
        int at = indexOf(body, sep, 0);
        for (int next; at >= 0 && (next = indexOf(body, sep, at + sep.length)) >= 0; at = next) {
            int start = at + sep.length + 2;
            int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 4;
            String head = new String(body, start, content - start, StandardCharsets.UTF_8);
            Matcher n = name.matcher(head), f = file.matcher(head);
            if (n.find()) {
                parts.put(n.group(1), new Object[]{f.find() ? f.group(1) : null,
                        Arrays.copyOfRange(body, content, next - 2)});
            }
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        if (body == null && code == 200) code = 404;
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) ex.getResponseBody().write(body);
        ex.close();
    }
}
