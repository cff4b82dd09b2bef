/*
 * Stand-in for the cloud-drive server that the client SDK (com.huawei.sharedrive.sdk.android) and the
 * app (com.huawei.onebox) talk to: its "cloudapp", UAM (accounts) and UFM (files) services in one small
 * HTTP server on 127.0.0.1. It keeps users, tokens, folders, files and their bytes, uploads, shares,
 * links, mail, team spaces and node tasks in memory and answers each call from that state.
 * Users are read at start from stubs/server/users.txt (or the file named by -Dstubserver.users).
 * This file: start/stop, HTTP plumbing, routing, accounts and tokens, client info.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    /** Lifetime of an access token, in seconds; it is the "timeout" the login answers. */
    static final long TOKEN_SECONDS = 3600;
    static final long REFRESH_SECONDS = 7 * 24 * 3600;
    static final String CLIENT_VERSION = "VersionNo=1\nVersion=1.0\nChineseDesc=1.0\nEnglishDesc=1.0";

    final ObjectMapper json = new ObjectMapper();
    private final ServerSocket socket;
    private final Thread acceptor;
    private final ExecutorService pool;
    private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<>());
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    /** Devices (their x-device-sn) an administrator has disabled: they sign in no more. */
    private final Set<String> disabledDevices = new HashSet<>();
    /** Server settings that GET /api/v2/config hands out. */
    final Map<String, String> config = new HashMap<>();
    private final byte[] clientPackage;
    private long lastId;
    final Drive drive;
    final Social social;

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Cloud-drive stand-in running; server address: " + server.getCloudAppUrl());
        server.acceptor.join();
    }

    private StubServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stubserver.users", "stubs/server/users.txt")),
                StandardCharsets.UTF_8)) {
            String[] f = line.split(",");
            if (f.length == 4 && !line.startsWith("#")) {
                User u = new User(nextId(), f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim());
                users.put(u.id, u);
            }
        }
        config.put("linkAccessKeyRule", "simple");
        clientPackage = zip("version.properties", CLIENT_VERSION.getBytes(StandardCharsets.UTF_8));
        drive = new Drive(this);
        social = new Social(this);
        accountRoutes();
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket c = socket.accept();
                    connections.add(c);
                    pool.execute(() -> connection(c));
                } catch (IOException | RuntimeException e) {
                    // closed by stop()
                }
            }
        }, "stubserver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The address the app's server-address setting takes. */
    public String getCloudAppUrl() {
        return base() + "/cloudapp";
    }

    public void stop() {
        try {
            socket.close();
            synchronized (connections) {
                for (Socket c : connections) {
                    c.close();
                }
            }
        } catch (IOException e) {
            // closing anyway
        }
        pool.shutdownNow();
    }

    String base() {
        return "http://127.0.0.1:" + getPort();
    }

    synchronized long nextId() {
        return ++lastId;
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---- state for tests to read ----

    public synchronized long userId(String loginName) {
        try {
            return userByLogin(loginName).id;
        } catch (Fail e) {
            throw new IllegalArgumentException("no user " + loginName);
        }
    }

    /** Disables a device, as an administrator would. */
    public synchronized void disableDevice(String deviceSn) {
        disabledDevices.add(deviceSn);
    }

    /** The first node of that owner (user or team space) with that name, or null. */
    public synchronized Node findNode(long ownerId, String name) {
        for (Node n : drive.nodes.values()) {
            if (n.owner == ownerId && n.name.equals(name)) {
                return n;
            }
        }
        return null;
    }

    public synchronized List<Node> children(long ownerId, long parentId) {
        return drive.children(ownerId, parentId);
    }

    public synchronized byte[] content(Node file) {
        return drive.blobs.get(file.md5);
    }

    /** Every share-ship, as the shareships list answers it. */
    public synchronized List<Map<String, Object>> shares() {
        return social.shareJsons(sh -> true);
    }

    public synchronized List<Map<String, Object>> links() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Social.Link l : social.links) {
            Map<String, Object> m = social.linkJson(l);
            m.put("ownerId", drive.nodes.get(l.node).owner);
            m.put("nodeId", l.node);
            out.add(m);
        }
        return out;
    }

    public synchronized List<Map<String, Object>> teamSpaces() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Social.Team t : social.teams.values()) {
            out.add(social.teamJson(t));
        }
        return out;
    }

    public synchronized List<Map<String, Object>> teamMembers(long teamId) {
        return social.memberJsons(m -> m.team == teamId);
    }

    /** The mails sent through POST /api/v2/mail, each with its sender's user id under "from". */
    public synchronized List<Map<String, Object>> mails() {
        return new ArrayList<>(social.mails);
    }

    public synchronized String mailMessage(long ownerId, long nodeId, String source) {
        return social.mailMsgs.get(Social.mailKey(ownerId, nodeId, source));
    }

    // ---- accounts, tokens, client ----

    private void accountRoutes() {
        route("POST /api/v2/login", r -> {
            if (disabledDevices.contains(r.header("x-device-sn"))) {
                throw fail(401, "ClientUnauthorized", "the device is disabled");
            }
            return loginJson(login(r.body()));
        });
        route("GET /api/v2/serverurl", r -> {
            String type = r.q("type");
            if (!"uam".equals(type) && !"ufm".equals(type) && !"cloudapp".equals(type)) {
                throw fail(400, "InvalidParameter");
            }
            return map("serverUrl", base() + "/" + type);
        });
        route("PUT /api/v2/token", r -> {
            Session s = renew(r);
            return map("token", s.token, "refreshToken", s.refresh, "timeout", TOKEN_SECONDS);
        });
        Handler logout = r -> {
            r.user();
            drop(tokens.get(r.header("Authorization")));
            return map();
        };
        route("DELETE /api/v2/token", logout);
        route("POST /api/v2/users/search", r -> {
            r.user();
            String key = r.str(r.body(), "keyword").toLowerCase(Locale.ROOT);
            List<Object> found = new ArrayList<>();
            for (User u : users.values()) {
                if (!key.isEmpty() && (u.loginName.toLowerCase(Locale.ROOT).contains(key)
                        || u.name.toLowerCase(Locale.ROOT).contains(key) || u.email.toLowerCase(Locale.ROOT).contains(key))) {
                    found.add(userJson(u));
                }
            }
            return map("users", found);
        });
        // the users file is the directory the LDAP look-up reads
        route("POST /api/v2/users/ldapuser", r -> {
            r.user();
            return userJson(userByLogin(r.str(r.body(), "loginName")));
        });
        route("GET /api/v2/config", r -> {
            r.user();
            String value = config.get(r.q("option"));
            if (value == null) {
                throw fail(404, "NoSuchOption");
            }
            return List.of(map("option", r.q("option"), "value", value));
        });
        route("POST /api/v2/client/info", r -> {
            if (!"ANDROID".equals(r.str(r.body(), "clientType"))) {
                throw fail(404, "NoSuchClient");
            }
            return map("downloadUrl", base() + "/cloudapp/api/v2/client/download",
                    "versionInfo", CLIENT_VERSION + "\nTotalSize=" + clientPackage.length);
        });
        route("GET /api/v2/client/download", r -> new Reply(200, "application/vnd.android.package-archive", clientPackage));
        // V1 accounts (SDK demo screens)
        route("PUT /api/v1/auth/login", r -> {
            Session s = login(r.body());
            return map("token", s.token, "refreshToken", s.refresh, "userId", s.userId);
        });
        route("GET /api/v1/auth/token", r -> {
            Session s = renew(r);
            return map("token", s.token, "refreshToken", s.refresh, "userId", s.userId);
        });
        route("DELETE /api/v1/auth/logout", logout);
        route("GET /api/v1/regions/list", r -> {
            r.user();
            return List.of(map("id", 1, "name", "default", "description", "the only region", "isDefault", true));
        });
        route("PUT /api/v1/regions/*/*", r -> {
            User u = r.user();
            if (r.id(1) != u.id) {
                throw fail(403, "Forbidden");
            }
            if (r.id(0) != 1) {
                throw fail(404, "NoSuchRegion");
            }
            u.regionId = r.id(0);
            return map();
        });
    }

    private Session login(JsonNode body) throws Fail {
        String name = body.path("loginName").asText();
        for (User u : users.values()) {
            if (u.loginName.equals(name) && u.password.equals(body.path("password").asText())) {
                return newSession(u.id);
            }
        }
        throw fail(401, "Unauthorized", "wrong login name or password");
    }

    Map<String, Object> loginJson(Session s) {
        User u = users.get(s.userId);
        return map("token", s.token, "refreshToken", s.refresh, "timeout", TOKEN_SECONDS, "cloudUserId", u.id,
                "userId", u.id, "loginName", u.loginName, "name", u.name, "email", u.email);
    }

    private Session newSession(long userId) {
        Session s = new Session(userId, newToken(), newToken());
        s.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        s.refreshExpires = System.currentTimeMillis() + REFRESH_SECONDS * 1000;
        tokens.put(s.token, s);
        refreshTokens.put(s.refresh, s);
        return s;
    }

    /**
     * A new session for the refresh token the request carries: the old access token stays good
     * until it times out; the refresh token is used up.
     */
    private Session renew(Req r) throws Fail {
        Session old = refreshTokens.get(r.header("Authorization"));
        if (old == null || old.refreshExpires < System.currentTimeMillis()) {
            throw fail(401, "Unauthorized");
        }
        refreshTokens.remove(old.refresh);
        return newSession(old.userId);
    }

    private void drop(Session s) {
        if (s != null) {
            tokens.remove(s.token);
            refreshTokens.remove(s.refresh);
        }
    }

    User userByLogin(String loginName) throws Fail {
        for (User u : users.values()) {
            if (u.loginName.equals(loginName)) {
                return u;
            }
        }
        throw fail(404, "NoSuchUser");
    }

    User user(long id) throws Fail {
        User u = users.get(id);
        if (u == null) {
            throw fail(404, "NoSuchUser");
        }
        return u;
    }

    Map<String, Object> userJson(User u) {
        return map("cloudUserId", u.id, "id", u.id, "userId", u.id, "name", u.name, "loginName", u.loginName,
                "email", u.email, "description", u.email);
    }

    static byte[] zip(String entry, byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry(entry));
            zos.write(data);
            zos.closeEntry();
        }
        return bos.toByteArray();
    }

    // ---- HTTP plumbing ----

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String[] parts, Handler handler) {
            this.method = method;
            this.parts = parts;
            this.handler = handler;
        }
    }

    /** spec = "VERB /api/..." where "*" stands for one path segment, handed to the handler as r.p(i). */
    void route(String spec, Handler h) {
        String[] sp = spec.split(" ", 2);
        routes.add(new Route(sp[0], sp[1].substring(1).split("/"), h));
    }

    /**
     * One HTTP/1.1 connection: requests one after the other (keep-alive), bodies by Content-Length or
     * chunked. Answers always carry a Content-Length; header names go out exactly as written, since the
     * SDK looks "x-hw-syncVersion" up case-sensitively.
     */
    private void connection(Socket c) {
        try (InputStream in = new BufferedInputStream(c.getInputStream());
                OutputStream out = new BufferedOutputStream(c.getOutputStream())) {
            for (String line = line(in); line != null; line = line(in)) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                    int colon = h.indexOf(':');
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = "chunked".equalsIgnoreCase(headers.get("transfer-encoding")) ? chunked(in)
                        : in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                Reply reply = answer(request[0], request[1], headers, body);
                StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + " " + (reply.status < 300 ? "OK" : "Error")
                        + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\n");
                for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                    head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                }
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                out.write(reply.body);
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP
        } finally {
            connections.remove(c);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch = in.read(); ch != '\n'; ch = in.read()) {
            if (ch < 0) {
                return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
            }
            if (ch != '\r') {
                b.write(ch);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] chunked(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
            b.write(in.readNBytes(size));
            line(in);
        }
        for (String trailer = line(in); trailer != null && !trailer.isEmpty(); trailer = line(in)) {
            // trailers are not used
        }
        return b.toByteArray();
    }

    private Reply answer(String method, String target, Map<String, String> headers, byte[] body) {
        try {
            URI uri;
            try {
                uri = URI.create(target);
            } catch (IllegalArgumentException e) {
                throw fail(400, "InvalidParameter", "bad URL: " + target);
            }
            // every base (".../cloudapp", ".../uam", ".../ufm", or any other prefix) reaches the same API
            String path = uri.getPath();
            int api = path.indexOf("/api/");
            Req r = new Req(method, api < 0 ? path : path.substring(api), uri.getRawQuery(), headers, body);
            Object out;
            synchronized (this) {
                out = dispatch(r);
            }
            return out instanceof Reply ? (Reply) out : jsonReply(200, out);
        } catch (Fail f) {
            return jsonReply(f.status, map("code", f.code, "message", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            return jsonReply(500, map("code", "InternalServerError", "message", String.valueOf(e)));
        }
    }

    private Object dispatch(Req r) throws Exception {
        String[] seg = r.path.substring(1).split("/");
        boolean pathKnown = false;
        for (Route route : routes) {
            if (route.parts.length != seg.length) {
                continue;
            }
            List<String> captured = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < seg.length && match; i++) {
                if (route.parts[i].equals("*")) {
                    captured.add(seg[i]);
                } else {
                    match = route.parts[i].equals(seg[i]);
                }
            }
            if (match) {
                pathKnown = true;
                if (route.method.equals(r.method)) {
                    r.params = captured;
                    return route.handler.handle(r);
                }
            }
        }
        throw pathKnown ? fail(405, "MethodNotAllowed") : fail(404, "NoSuchItem", "no such resource: " + r.path);
    }

    Reply jsonReply(int status, Object body) {
        try {
            return new Reply(status, "application/json;charset=UTF-8", json.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Fail fail(int status, String code) {
        return new Fail(status, code, code);
    }

    static Fail fail(int status, String code, String message) {
        return new Fail(status, code, message);
    }

    /** An error answer: the HTTP status and the {code, message} body the SDK parses into ClientException. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its path from "/api/" on, the captured path segments, query, headers and body. */
    final class Req {
        final String method;
        final String path;
        final byte[] raw;
        final Map<String, String> query = new HashMap<>();
        private final Map<String, String> headers;
        List<String> params;
        private JsonNode body;

        Req(String method, String path, String q, Map<String, String> headers, byte[] raw) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.raw = raw;
            if (q != null) {
                for (String kv : q.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        query.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
        }

        String p(int i) {
            return params.get(i);
        }

        long id(int i) throws Fail {
            return parseId(p(i));
        }

        String q(String name) {
            return query.get(name);
        }

        int qInt(String name, int dflt) {
            try {
                return Integer.parseInt(q(name));
            } catch (RuntimeException e) {
                return dflt;
            }
        }

        String header(String name) {
            return headers.getOrDefault(name.toLowerCase(Locale.ROOT), "");
        }

        JsonNode body() throws Fail {
            if (body == null) {
                try {
                    body = raw.length == 0 ? JsonNodeFactory.instance.objectNode() : json.readTree(raw);
                } catch (IOException e) {
                    throw fail(400, "InvalidParameter", "body is not JSON");
                }
            }
            return body;
        }

        String str(JsonNode node, String field) {
            JsonNode v = node.path(field);
            return v.isValueNode() && !v.isNull() ? v.asText() : "";
        }

        /** A number sent as a JSON number or as a numeric string; dflt when absent. */
        long num(JsonNode node, String field, long dflt) throws Fail {
            String v = str(node, field);
            return v.isEmpty() || v.equals("null") ? dflt : parseId(v);
        }

        /** The signed-in user of the token in the Authorization header. */
        User user() throws Fail {
            Session s = tokens.get(header("Authorization"));
            if (s == null || s.expires < System.currentTimeMillis()) {
                throw fail(401, "Unauthorized", "the token is missing, unknown or expired");
            }
            return users.get(s.userId);
        }

        /** The link code of an "Authorization: link,<code>" header, or null. */
        String linkCode() {
            String a = header("Authorization");
            return a.startsWith("link,") ? a.substring(5).split(",")[0] : null;
        }
    }

    static long parseId(String v) throws Fail {
        try {
            return Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            throw fail(400, "InvalidParameter", "not a number: " + v);
        }
    }

    static final class User {
        final long id;
        final String loginName;
        final String password;
        final String name;
        final String email;
        long regionId = 1;

        User(long id, String loginName, String password, String name, String email) {
            this.id = id;
            this.loginName = loginName;
            this.password = password;
            this.name = name;
            this.email = email;
        }
    }

    static final class Session {
        final long userId;
        final String token;
        final String refresh;
        long expires;
        long refreshExpires;

        Session(long userId, String token, String refresh) {
            this.userId = userId;
            this.token = token;
            this.refresh = refresh;
        }
    }

    /** A folder or file of an owner (a user or a team space); the root folder of every owner has id 0. */
    public static final class Node {
        long id;
        long owner;
        long parent;
        String name;
        boolean folder;
        long size;
        String md5;
        String sha1;
        long createdAt;
        long modifiedAt;
        long contentCreatedAt;
        long contentModifiedAt;
        long createdBy;
        long modifiedBy;
        long syncVersion;
        /** Earlier contents of a file, newest first. */
        final List<Node> versions = new ArrayList<>();

        public long getId() {
            return id;
        }

        public long getOwnerId() {
            return owner;
        }

        public long getParentId() {
            return parent;
        }

        public String getName() {
            return name;
        }

        public boolean isFolder() {
            return folder;
        }
    }
}
