/*
 * Part of the stand-in for the cloud-drive server (see StubServer): the UFM file service. Folders and
 * files per owner (a user or a team space) with their bytes, listing, search, copy/move/delete, uploads
 * (pre-upload with flash upload, whole and part PUTs, commit, resume, cancel, URL refresh), downloads
 * with Range, image thumbnails, versions, metadata as the SQLite file the SDK's db code reads, and
 * async node tasks. V1 (/api/v1) folder calls of the SDK demo screens share the handlers.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;

import com.fasterxml.jackson.databind.JsonNode;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Node;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.User;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Keeps the whole drive in memory, so nothing survives a restart of the process: nodes maps ids to
 * files and folders, blobs holds contents by MD5, and uploads, tickets and failedTasks hold open
 * uploads, download and thumbnail tokens, and failed tasks. The constructor registers the routes
 * with the StubServer. Each handler resolves its node through item, folder or file, then checks
 * the caller with writer (owner or team member) or readable (owner, share or link code) before it
 * reads or changes the maps. A root is never stored: root builds a new folder node on each call,
 * and folder treats id 0 as that root. Node changes made through add and changed bump the shared
 * syncVersion, which the metadata routes filter on.
 */
final class Drive {

    /** The table the SDK's SqliteService4FilesINodeImpl reads (SharedriveSdCardDBOpenHelper). */
    private static final String FILES_INODE = "CREATE TABLE IF NOT EXISTS files_inode (id bigint(20) NOT NULL,"
            + "parentId bigint(20) NOT NULL,type tinyint(4) NOT NULL,status tinyint(4) NOT NULL,name varchar(255) NOT NULL,"
            + "size bigint(20) NOT NULL,sha1 varchar(64) default NULL,objectId varchar(32) default NULL,"
            + "createdAt datetime default NULL,modifiedAt datetime default NULL,contentCreatedAt datetime default NULL,"
            + "contentModifiedAt datetime default NULL,syncVersion bigint(32) NOT NULL)";

    private final StubServer s;
    final Map<Long, Node> nodes = new LinkedHashMap<>();
    /** File contents by their MD5; the same bytes are kept once. */
    final Map<String, byte[]> blobs = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    /** Download and thumbnail URLs: token to "d/<node>" or "t/<node>/<width>/<height>", and back. */
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, String> ticketOf = new HashMap<>();
    /** Async tasks that failed, with the failure code; a finished task is no longer known ("NotFound"). */
    private final Map<Long, String> failedTasks = new HashMap<>();
    private long syncVersion;

    /** An upload in progress: the file id it will get and the parts received so far. */
    static final class Upload {
        long fileId;
        long owner;
        long parent;
        long by;
        String name;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
    }

    Drive(StubServer s) {
        this.s = s;
        Handler create = r -> {
            long owner = r.id(0);
            User u = writer(r, owner);
            JsonNode b = r.body();
            long parent = r.num(b, "parent", 0);
            folder(owner, parent, "NoSuchParent");
            String name = freeName(owner, parent, name(r.str(b, "name")), false, true);
            Node n = add(s.nextId(), owner, parent, name, true, u.id);
            n.contentCreatedAt = r.num(b, "contentCreatedAt", n.createdAt);
            return nodeJson(n, null);
        };
        s.route("POST /api/v2/folders/*", create);
        s.route("PUT /api/v1/folders/*", create);
        s.route("POST /api/v2/folders/*/*/items", r -> {
            JsonNode b = r.body();
            return listing(readable(r, folder(r.id(0), r.id(1), "NoSuchFolder")), b.path("order"),
                    r.num(b, "offset", 0), r.num(b, "limit", 1000), b.path("thumbnail"));
        });
        s.route("GET /api/v1/folders/*/*/items", r -> {
            return listing(readable(r, folder(r.id(0), r.id(1), "NoSuchFolder")),
                    v1Order(r.q("orderby"), "true".equals(r.q("des"))), r.qInt("offset", 0), r.qInt("limit", 1000), null);
        });
        Handler folderInfo = r -> nodeJson(readable(r, folder(r.id(0), r.id(1), "NoSuchFolder")), null);
        s.route("GET /api/v2/folders/*/*", folderInfo);
        s.route("GET /api/v1/folders/*/*", folderInfo);
        Handler rename = r -> {
            Node n = item(r.id(0), r.id(1), "NoSuchItem");
            User u = writer(r, n.owner);
            String name = name(r.str(r.body(), "name"));
            if (!name.equals(n.name)) {
                n.name = freeName(n.owner, n.parent, name, false, n.folder);
                changed(n, u.id);
            }
            return nodeJson(n, null);
        };
        s.route("PUT /api/v2/folders/*/*", rename);
        s.route("PUT /api/v1/folders/*/*/rename", rename);
        s.route("PUT /api/v2/files/*/*", rename);
        s.route("PUT /api/v1/files/*/*/rename", rename);
        Handler delete = r -> {
            Node n = item(r.id(0), r.id(1), "NoSuchItem");
            writer(r, n.owner);
            delete(n);
            return map();
        };
        s.route("DELETE /api/v2/folders/*/*", delete);
        s.route("DELETE /api/v1/folders/*/*", delete);
        s.route("DELETE /api/v2/files/*/*", delete);
        s.route("DELETE /api/v1/files/*/*", delete);
        Handler copy = r -> {
            Node n = readable(r, item(r.id(0), r.id(1), "NoSuchItem"));
            JsonNode b = r.body();
            long destOwner = r.num(b, "destOwnerId", n.owner);
            User u = writer(r, destOwner);
            return nodeJson(copy(n, destOwner, r.num(b, "destParent", 0), b.path("autoRename").asBoolean(), u.id), null);
        };
        Handler move = r -> {
            Node n = item(r.id(0), r.id(1), "NoSuchItem");
            writer(r, n.owner);
            JsonNode b = r.body();
            long destOwner = r.num(b, "destOwnerId", n.owner);
            User u = writer(r, destOwner);
            // V1 moves under the name the request gives
            String name = b.path("name").asText().isEmpty() ? n.name : b.path("name").asText();
            return nodeJson(move(n, destOwner, r.num(b, "destParent", 0), name, b.path("autoRename").asBoolean(), u.id), null);
        };
        for (String p : new String[] {"/api/v2/folders/*/*/", "/api/v1/folders/*/*/", "/api/v2/files/*/*/", "/api/v1/files/*/*/"}) {
            s.route("PUT " + p + "copy", copy);
            s.route("PUT " + p + "move", move);
        }
        s.route("POST /api/v2/nodes/*/search", r -> {
            JsonNode b = r.body();
            return search(r, r.str(b, "name"), b.path("order"), r.num(b, "offset", 0), r.num(b, "limit", 1000),
                    b.path("thumbnail"));
        });
        s.route("PUT /api/v1/search/*/items", r -> search(r, r.str(r.body(), "name"), null,
                StubServer.parseId(r.header("offset").isEmpty() ? "0" : r.header("offset")),
                StubServer.parseId(r.header("limit").isEmpty() ? "1000" : r.header("limit")), null));
        s.route("POST /api/v1/folders/*/*/details", r -> {
            Node parent = readable(r, folder(r.id(0), r.id(1), "NoSuchParent"));
            Node n = child(parent.owner, parent.id, r.str(r.body(), "name"));
            if (n == null || !n.folder) {
                throw fail(404, "NoSuchFolder");
            }
            return nodeJson(n, null);
        });
        s.route("GET /api/v2/nodes/*/*/path", r -> {
            Node n = readable(r, item(r.id(0), r.id(1), "NoSuchItem"));
            List<Object> path = new ArrayList<>();
            for (Node a = nodes.get(n.parent); a != null; a = nodes.get(a.parent)) {
                path.add(nodeJson(a, null));
            }
            return path;
        });
        fileRoutes();
        metadataRoutes();
    }

    private void fileRoutes() {
        s.route("PUT /api/v2/files/*", r -> preUpload(r, false));
        s.route("PUT /api/v1/files/*", r -> preUpload(r, true));
        Handler refresh = r -> {
            String old = r.str(r.body(), r.body().has("uploadURL") ? "uploadURL" : "uploadUrl");
            String token = old.substring(old.lastIndexOf('/') + 1);
            Upload up = uploads.get(token);
            if (up == null || up.fileId != r.id(1) || up.owner != r.id(0)) {
                throw fail(404, "NoSuchFile", "no upload of this file is open");
            }
            writer(r, up.owner);
            uploads.remove(token);
            String fresh = s.newToken();
            uploads.put(fresh, up);
            return map("uploadUrl", uploadUrl(fresh), "uploadURL", uploadUrl(fresh), "fileId", up.fileId, "id", up.fileId);
        };
        s.route("PUT /api/v2/files/*/*/refreshurl", refresh);
        s.route("PUT /api/v1/files/*/*/refreshToken", refresh);
        // the upload URL: data PUTs need no Authorization; resume (GET), cancel (DELETE) and commit do
        s.route("PUT /api/v2/uploads/*", r -> {
            Upload up;
            byte[] bytes;
            if ("true".equals(r.q("commit"))) {
                up = openUpload(r);
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                List<Integer> ids = new ArrayList<>();
                for (JsonNode p : r.body().path("parts")) {
                    if (p.has("partId")) {
                        ids.add((int) r.num(p, "partId", -1));
                    }
                }
                // Without a part list in the body, the parts are joined in ascending partId order,
                // as the TreeMap keeps them. A listed id that never arrived fails the whole
                // commit.
                for (int id : ids.isEmpty() ? up.parts.keySet() : ids) {
                    if (!up.parts.containsKey(id)) {
                        throw fail(400, "InvalidPart", "part " + id + " was not uploaded");
                    }
                    all.write(up.parts.get(id));
                }
                bytes = all.toByteArray();
            } else {
                up = uploads.get(r.p(0));
                if (up == null) {
                    throw fail(403, "Forbidden", "the upload URL is no longer valid");
                }
                if (r.q("partId") != null) {
                    up.parts.put((int) StubServer.parseId(r.q("partId")), r.raw);
                    return map("partId", r.q("partId"), "size", r.raw.length);
                }
                bytes = r.raw;
            }
            // The token ends with the upload either way, so a whole PUT or a commit can't be
            // repeated on the same URL. Part PUTs return before this line and keep the token.
            uploads.remove(r.p(0));
            return nodeJson(store(up.owner, up.parent, up.name, up.fileId, bytes, up.by), null);
        });
        s.route("GET /api/v2/uploads/*", r -> {
            List<Object> parts = new ArrayList<>();
            for (Map.Entry<Integer, byte[]> p : openUpload(r).parts.entrySet()) {
                parts.add(map("partId", p.getKey(), "size", p.getValue().length));
            }
            return map("parts", parts);
        });
        s.route("DELETE /api/v2/uploads/*", r -> {
            Upload up = openUpload(r);
            uploads.remove(r.p(0));
            return map("fileId", up.fileId);
        });
        Handler info = r -> nodeJson(readable(r, file(r.id(0), r.id(1))), null);
        s.route("GET /api/v2/files/*/*", info);
        s.route("GET /api/v1/files/*/*", info);
        s.route("GET /api/v1/files/*/*/contents", r -> download(blobs.get(readable(r, file(r.id(0), r.id(1))).md5),
                r.header("Range")));
        s.route("GET /api/v2/files/*/*/url", r -> {
            Node n = readable(r, file(r.id(0), r.id(1)));
            return map("downloadUrl", s.base() + "/ufm/api/v2/downloads/" + ticket("d/" + n.id));
        });
        s.route("GET /api/v2/downloads/*", r -> {
            Node n = nodes.get(StubServer.parseId(ticketKey(r.p(0), "d").split("/")[1]));
            if (n == null) {
                throw fail(404, "NoSuchFile");
            }
            return download(blobs.get(n.md5), r.header("Range"));
        });
        s.route("GET /api/v2/files/*/*/thumbUrl", r -> {
            Node n = readable(r, file(r.id(0), r.id(1)));
            if (image(n) == null) {
                throw fail(404, "NoThumbnail");
            }
            return map("thumbnailUrl", thumbUrl(n, r.qInt("width", 75), r.qInt("height", 75)));
        });
        s.route("GET /api/v2/thumbnails/*", r -> {
            String[] key = ticketKey(r.p(0), "t").split("/");
            Node n = nodes.get(StubServer.parseId(key[1]));
            BufferedImage img = n == null ? null : image(n);
            if (img == null) {
                throw fail(404, "NoThumbnail");
            }
            // The image shrinks to fit width x height, keeping its aspect ratio, but is never
            // enlarged. For example, a 400 x 200 image asked for at 75 x 75 gives scale 0.1875 and
            // a 75 x 38 thumbnail.
            double scale = Math.min(1.0, Math.min(Double.parseDouble(key[2]) / img.getWidth(),
                    Double.parseDouble(key[3]) / img.getHeight()));
            int w = Math.max(1, (int) Math.round(img.getWidth() * scale));
            int h = Math.max(1, (int) Math.round(img.getHeight() * scale));
            BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = thumb.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(thumb, "png", png);
            return new Reply(200, "image/png", png.toByteArray());
        });
        Handler versions = r -> {
            Node n = readable(r, file(r.id(0), r.id(1)));
            List<Map<String, Object>> all = new ArrayList<>();
            all.add(nodeJson(n, null));
            for (Node v : n.versions) {
                all.add(nodeJson(v, null));
            }
            return map("totalCount", all.size(), "versions", page(all, r.qInt("offset", 0), r.qInt("limit", 1000)));
        };
        s.route("GET /api/v2/files/*/*/versions", versions);
        s.route("GET /api/v1/files/*/*/versions", versions);
        s.route("POST /api/v2/tasks/nodes", r -> {
            JsonNode b = r.body();
            String type = r.str(b, "type");
            long srcOwner = r.num(b, "srcOwnerId", r.user().id);
            long task = s.nextId();
            try {
                for (JsonNode item : b.path("srcNodeList")) {
                    Node n = item(srcOwner, r.num(item, "srcNodeId", -1), "NoSuchSource");
                    long destOwner = r.num(b, "destOwnerId", srcOwner);
                    long dest = r.num(b, "destFolderId", 0);
                    if ("delete".equals(type)) {
                        writer(r, srcOwner);
                        delete(n);
                    } else if ("copy".equals(type)) {
                        readable(r, n);
                        copy(n, destOwner, dest, b.path("autoRename").asBoolean(), writer(r, destOwner).id);
                    } else if ("move".equals(type)) {
                        writer(r, srcOwner);
                        move(n, destOwner, dest, n.name, b.path("autoRename").asBoolean(), writer(r, destOwner).id);
                    } else {
                        throw fail(400, "InvalidParameter", "unknown task type " + type);
                    }
                }
            } catch (Fail f) {
                // Bad requests and a missing sign-in fail the POST itself. Any other failure stops
                // the loop at that item, keeps the items already handled, and is recorded under
                // the task id for the status route to report.
                if (f.status == 400 || f.status == 401) {
                    throw f;
                }
                failedTasks.put(task, f.code);
            }
            return map("taskId", task, "id", task);
        });
        s.route("GET /api/v2/tasks/nodes/*", r -> {
            r.user();
            String failure = failedTasks.get(r.id(0));
            return map("taskId", r.id(0), "status", failure == null ? "NotFound" : failure);
        });
    }

    /**
     * Pre-upload of a file: when the server holds the same bytes already (by MD5, or by SHA-1 as V1
     * sends it) the file is stored at once (flash upload, 201 in V2); else an upload URL is handed out.
     */
    private Object preUpload(Req r, boolean v1) throws Fail {
        long owner = r.id(0);
        User u = writer(r, owner);
        JsonNode b = r.body();
        long parent = r.num(b, "parent", 0);
        folder(owner, parent, "NoSuchParent");
        String name = name(r.str(b, "name"));
        Node old = child(owner, parent, name);
        if (old != null && old.folder) {
            throw fail(409, "RepeatNameConflict");
        }
        long fileId = old != null ? old.id : s.nextId();
        String hash = r.str(b, "md5").toLowerCase(Locale.ROOT);
        byte[] known = blobs.get(hash);
        // As a fallback, the first node whose sha1 equals the sent hash supplies its MD5 blob;
        // this serves V1 clients that put SHA-1 in the md5 field.
        for (Node n : nodes.values()) {
            known = known == null && hash.equals(n.sha1) ? blobs.get(n.md5) : known;
        }
        // A flash upload also needs the size to match. A request without a size accepts the known
        // bytes as they are.
        if (known != null && known.length == r.num(b, "size", known.length)) {
            Map<String, Object> m = nodeJson(store(owner, parent, name, fileId, known, u.id), null);
            if (v1) {
                return map("fileID", fileId, "file", m);
            }
            m.put("fileId", fileId);
            return s.jsonReply(201, m);
        }
        Upload up = new Upload();
        up.fileId = fileId;
        up.owner = owner;
        up.parent = parent;
        up.name = name;
        up.by = u.id;
        String token = s.newToken();
        uploads.put(token, up);
        return v1 ? map("fileID", fileId, "url", uploadUrl(token)) : map("fileId", fileId, "uploadUrl", uploadUrl(token));
    }

    private void metadataRoutes() {
        s.route("GET /api/v2/metadata/*/*", r -> {
            Node top = readable(r, folder(r.id(0), r.id(1), "NoSuchFolder"));
            return metadata(subtree(top, new ArrayList<>()), "true".equals(r.q("zip")));
        });
        s.route("GET /api/v2/metadata/*", r -> {
            long owner = r.id(0);
            readable(r, root(owner));
            long since = StubServer.parseId(r.q("syncVersion") == null ? "0" : r.q("syncVersion"));
            List<Node> rows = new ArrayList<>();
            for (Node n : nodes.values()) {
                if (n.owner == owner && n.syncVersion > since) {
                    rows.add(n);
                }
            }
            return metadata(rows, "true".equals(r.q("zip")));
        });
        s.route("GET /api/v1/metadata/*/*", r -> new Reply(200, "application/octet-stream",
                sqlite(subtree(readable(r, folder(r.id(0), r.id(1), "NoSuchFolder")), new ArrayList<>()))));
        s.route("PUT /api/v1/metadata/*/*/change", r -> {
            long since = r.num(r.body(), "modifiedAt", 0);
            List<Node> rows = new ArrayList<>();
            for (Node n : subtree(readable(r, folder(r.id(0), r.id(1), "NoSuchFolder")), new ArrayList<>())) {
                if (n.modifiedAt >= since) {
                    rows.add(n);
                }
            }
            return new Reply(200, "application/octet-stream", sqlite(rows));
        });
    }

    // ---- access ----

    /** True when the user owns the space: it is the user, or a team space the user is a member of. */
    boolean ownerAccess(User u, long owner) {
        return u.id == owner || s.social.member(owner, u.id) != null;
    }

    /** The signed-in user, who may change everything of the owner. */
    User writer(Req r, long owner) throws Fail {
        User u = r.user();
        root(owner);
        if (!ownerAccess(u, owner)) {
            throw fail(403, "Forbidden");
        }
        return u;
    }

    /** n, when the request may read it: by owning it, by a share to the user, or by a link code. */
    Node readable(Req r, Node n) throws Fail {
        String code = r.linkCode();
        if (code != null) {
            Social.Link l = s.social.validLink(code);
            if (under(n, l.node)) {
                return n;
            }
            throw fail(403, "Forbidden");
        }
        User u = r.user();
        if (ownerAccess(u, n.owner)) {
            return n;
        }
        for (Node a = n; a != null; a = nodes.get(a.parent)) {
            if (s.social.sharedTo(a.id, u.id)) {
                return n;
            }
        }
        throw fail(403, "Forbidden");
    }

    /** True when n is the node ancestor or lies below it. */
    boolean under(Node n, long ancestor) {
        for (Node a = n; a != null; a = nodes.get(a.parent)) {
            if (a.id == ancestor) {
                return true;
            }
        }
        return false;
    }

    // ---- the tree ----

    Node root(long owner) throws Fail {
        if (!s.users.containsKey(owner) && !s.social.teams.containsKey(owner)) {
            throw fail(404, "NoSuchUser", "no user or team space " + owner);
        }
        Node n = new Node();
        n.owner = owner;
        n.parent = -1;
        n.name = "";
        n.folder = true;
        return n;
    }

    /** A node that is not a root. */
    Node item(long owner, long id, String missing) throws Fail {
        Node n = nodes.get(id);
        if (n == null || n.owner != owner) {
            root(owner);
            throw fail(404, missing);
        }
        return n;
    }

    Node folder(long owner, long id, String missing) throws Fail {
        Node n = id == 0 ? root(owner) : item(owner, id, missing);
        if (!n.folder) {
            throw fail(404, missing);
        }
        return n;
    }

    Node file(long owner, long id) throws Fail {
        Node n = item(owner, id, "NoSuchFile");
        if (n.folder) {
            throw fail(404, "NoSuchFile");
        }
        return n;
    }

    List<Node> children(long owner, long parent) {
        List<Node> out = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.owner == owner && n.parent == parent) {
                out.add(n);
            }
        }
        return out;
    }

    Node child(long owner, long parent, String name) {
        for (Node n : children(owner, parent)) {
            if (n.name.equals(name)) {
                return n;
            }
        }
        return null;
    }

    private List<Node> subtree(Node top, List<Node> out) {
        for (Node c : children(top.owner, top.id)) {
            out.add(c);
            subtree(c, out);
        }
        return out;
    }

    long used(long owner) {
        long sum = 0;
        for (Node n : nodes.values()) {
            sum += n.owner == owner ? n.size : 0;
        }
        return sum;
    }

    private static String name(String name) throws Fail {
        if (name.trim().isEmpty() || name.contains("/") || name.contains("\\")) {
            throw fail(400, "InvalidParameter", "bad name: " + name);
        }
        return name;
    }

    private String freeName(long owner, long parent, String name, boolean autoRename, boolean folder) throws Fail {
        if (child(owner, parent, name) == null) {
            return name;
        }
        if (!autoRename) {
            throw fail(409, "RepeatNameConflict");
        }
        int dot = folder ? -1 : name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // For example, if a.txt is taken and a(1).txt is free, the result is a(1).txt. A folder
        // name keeps any dot in its stem, so v1.0 becomes v1.0(1).
        for (int i = 1;; i++) {
            String candidate = stem + "(" + i + ")" + ext;
            if (child(owner, parent, candidate) == null) {
                return candidate;
            }
        }
    }

    private Node add(long id, long owner, long parent, String name, boolean folder, long by) {
        Node n = new Node();
        n.id = id;
        n.owner = owner;
        n.parent = parent;
        n.name = name;
        n.folder = folder;
        n.createdAt = n.contentCreatedAt = System.currentTimeMillis();
        n.createdBy = by;
        changed(n, by);
        n.contentModifiedAt = n.modifiedAt;
        nodes.put(id, n);
        return n;
    }

    private void changed(Node n, long by) {
        n.modifiedAt = System.currentTimeMillis();
        n.modifiedBy = by;
        n.syncVersion = ++syncVersion;
    }

    /** Writes data as the file fileId, or as a new version when that file (or one of the same name) exists. */
    private Node store(long owner, long parent, String name, long fileId, byte[] data, long by) throws Fail {
        Node n = nodes.get(fileId);
        if (n == null || n.owner != owner) {
            n = child(owner, parent, name);
        }
        if (n != null && n.folder) {
            throw fail(409, "RepeatNameConflict");
        }
        if (n == null) {
            n = add(fileId, owner, parent, name, false, by);
        } else {
            // The current content is kept as a version node with a new id of its own. That node is
            // not put in nodes, so item cannot find it and thumbList gives it no thumbnail.
            Node old = new Node();
            old.id = s.nextId();
            old.owner = n.owner;
            old.parent = n.parent;
            old.name = n.name;
            old.size = n.size;
            old.md5 = n.md5;
            old.sha1 = n.sha1;
            old.createdAt = old.contentCreatedAt = n.contentModifiedAt;
            old.modifiedAt = old.contentModifiedAt = n.contentModifiedAt;
            old.createdBy = old.modifiedBy = n.modifiedBy;
            n.versions.add(0, old);
            changed(n, by);
        }
        n.md5 = digest("MD5", data);
        n.sha1 = digest("SHA-1", data);
        n.size = data.length;
        n.contentModifiedAt = n.modifiedAt;
        blobs.put(n.md5, data);
        return n;
    }

    private Node copy(Node src, long destOwner, long destParent, boolean autoRename, long by) throws Fail {
        Node dest = folder(destOwner, destParent, "NoSuchDest");
        if (src.folder && src.owner == destOwner && under(dest, src.id)) {
            throw fail(409, src.id == dest.id ? "SameNodeConflict" : "SubFolderConflict");
        }
        return cloneTree(src, destOwner, destParent, freeName(destOwner, destParent, src.name, autoRename, src.folder), by);
    }

    private Node cloneTree(Node src, long owner, long parent, String name, long by) {
        Node c = add(s.nextId(), owner, parent, name, src.folder, by);
        c.size = src.size;
        c.md5 = src.md5;
        c.sha1 = src.sha1;
        c.contentCreatedAt = src.contentCreatedAt;
        c.contentModifiedAt = src.contentModifiedAt;
        for (Node ch : src.folder ? children(src.owner, src.id) : new ArrayList<Node>()) {
            cloneTree(ch, owner, c.id, ch.name, by);
        }
        return c;
    }

    private Node move(Node src, long destOwner, long destParent, String name, boolean autoRename, long by) throws Fail {
        Node dest = folder(destOwner, destParent, "NoSuchDest");
        if (src.owner == destOwner) {
            if (src.id == dest.id) {
                throw fail(409, "SameNodeConflict");
            }
            if (src.folder && under(dest, src.id)) {
                throw fail(409, "SubFolderConflict");
            }
            if (src.parent == destParent) {
                throw fail(409, "SameParentConflict");
            }
        }
        // Only src is renamed and reparented. Its descendants keep their parent ids and only take
        // the new owner, so the subtree travels with src.
        src.name = freeName(destOwner, destParent, name, autoRename, src.folder);
        List<Node> moved = subtree(src, new ArrayList<>());
        moved.add(src);
        for (Node n : moved) {
            n.owner = destOwner;
        }
        src.parent = destParent;
        changed(src, by);
        return src;
    }

    void delete(Node n) {
        for (Node c : children(n.owner, n.id)) {
            delete(c);
        }
        nodes.remove(n.id);
        s.social.forget(n.id);
    }

    // ---- answers ----

    Map<String, Object> nodeJson(Node n, JsonNode thumbnail) {
        boolean shared = s.social.isShared(n.id);
        boolean linked = s.social.hasLink(n.id);
        Map<String, Object> m = map("id", n.id, "type", n.folder ? 0 : 1, "name", n.name, "parent", n.parent,
                "size", n.size, "status", 0, "ownerBy", n.owner, "ownedBy", n.owner, "ownerId", n.owner,
                "createdAt", n.createdAt, "modifiedAt", n.modifiedAt, "contentCreatedAt", n.contentCreatedAt,
                "contentModifiedAt", n.contentModifiedAt, "createdBy", n.createdBy, "modifiedBy", n.modifiedBy,
                "description", "", "syncVersion", n.syncVersion, "isShare", shared, "share", shared,
                "isSharelink", linked, "sharelink", linked, "isEncrypt", false, "encrypt", false, "isSync", false,
                "sync", false);
        if (!n.folder) {
            m.put("version", String.valueOf(n.versions.size() + 1));
            m.put("md5", n.md5);
            m.put("sha1", n.sha1);
            m.put("identity", n.md5);
            m.put("etag", n.md5);
            m.put("objectId", n.md5);
            List<Object> thumbs = thumbList(n, thumbnail);
            if (!thumbs.isEmpty()) {
                m.put("thumbnailUrlList", thumbs);
                m.put("thumbnailURL", ((Map<?, ?>) thumbs.get(0)).get("thumbnailUrl"));
            }
        }
        return m;
    }

    /** Thumbnail URLs of a stored image file (not of its older versions), one per size asked for (75 x 75 when none is). */
    List<Object> thumbList(Node n, JsonNode sizes) {
        List<Object> out = new ArrayList<>();
        if (nodes.get(n.id) == n && !n.folder && n.name.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|bmp)")) {
            if (sizes == null || sizes.size() == 0) {
                out.add(map("thumbnailUrl", thumbUrl(n, 75, 75), "width", 75, "height", 75));
            } else {
                for (JsonNode t : sizes) {
                    int w = t.path("width").asInt(75);
                    int h = t.path("height").asInt(75);
                    out.add(map("thumbnailUrl", thumbUrl(n, w, h), "width", w, "height", h));
                }
            }
        }
        return out;
    }

    /** The V1 order: one field (the name when none is given), descending or not. */
    JsonNode v1Order(String field, boolean desc) {
        return s.json.createArrayNode().add(s.json.createObjectNode()
                .put("field", field == null || field.isEmpty() ? "name" : field)
                .put("direction", desc ? "DESC" : "ASC"));
    }

    private Map<String, Object> listing(Node folder, JsonNode order, long offset, long limit, JsonNode thumbs) {
        return sorted(children(folder.owner, folder.id), order, offset, limit, thumbs);
    }

    private Map<String, Object> search(Req r, String name, JsonNode order, long offset, long limit, JsonNode thumbs)
            throws Fail {
        long owner = r.id(0);
        writer(r, owner);
        if (name.trim().isEmpty()) {
            throw fail(400, "InvalidParameter", "no name to search for");
        }
        List<Node> found = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.owner == owner && n.name.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                found.add(n);
            }
        }
        return sorted(found, order, offset, limit, thumbs);
    }

    /** {folders, files, totalCount}: folders first, each in the order asked for, then one page of both. */
    private Map<String, Object> sorted(List<Node> found, JsonNode order, long offset, long limit, JsonNode thumbs) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Node n : found) {
            all.add(nodeJson(n, thumbs));
        }
        // Sorting by the type number puts folders (0) before files (1). The page is then cut from
        // this single list: with offset 0 and limit 2 over one folder and three files, the answer
        // holds the folder and the first file.
        all.sort(Comparator.<Map<String, Object>>comparingInt(m -> (Integer) m.get("type")).thenComparing(order(order)));
        List<Object> folders = new ArrayList<>();
        List<Object> files = new ArrayList<>();
        for (Map<String, Object> m : page(all, offset, limit)) {
            ((Integer) m.get("type") == 0 ? folders : files).add(m);
        }
        return map("folders", folders, "files", files, "totalCount", all.size());
    }

    /** The comparator of an order list [{field, direction: ASC|DESC}], by name when it is empty. */
    static Comparator<Map<String, Object>> order(JsonNode order) {
        Comparator<Map<String, Object>> byName = (a, b) -> compare(a.get("name"), b.get("name"));
        Comparator<Map<String, Object>> c = null;
        if (order != null) {
            for (JsonNode o : order) {
                String field = o.path("field").asText("name");
                Comparator<Map<String, Object>> k = (a, b) -> compare(a.get(field), b.get(field));
                k = "DESC".equalsIgnoreCase(o.path("direction").asText()) ? k.reversed() : k;
                c = c == null ? k : c.thenComparing(k);
            }
        }
        return c == null ? byName : c.thenComparing(byName);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    /** One page; a limit that is not set (0 or less) takes up to 1000. */
    static <T> List<T> page(List<T> all, long offset, long limit) {
        int from = (int) Math.min(Math.max(offset, 0), all.size());
        // For example, 5 items with offset 3 and limit 0 give items 3 and 4, and an offset past
        // the end gives an empty page.
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + (limit <= 0 ? 1000 : limit))));
    }

    private Reply download(byte[] data, String range) throws Fail {
        if (!range.startsWith("bytes=")) {
            return new Reply(200, "application/octet-stream", data);
        }
        String[] se = range.substring(6).split("-", -1);
        long start = se[0].isEmpty() ? 0 : StubServer.parseId(se[0]);
        // For a 10-byte file, bytes=2-4 gives 3 bytes with Content-Range bytes 2-4/10, bytes=7-
        // gives bytes 7-9, and an end past the file is cut to 9.
        long end = se.length < 2 || se[1].isEmpty() ? data.length - 1 : Math.min(StubServer.parseId(se[1]), data.length - 1);
        if (data.length == 0 && start == 0) {
            return new Reply(200, "application/octet-stream", data);
        }
        if (start > end) {
            throw fail(400, "InvalidRange");
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(data, (int) start, part, 0, part.length);
        Reply reply = new Reply(206, "application/octet-stream", part);
        reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        return reply;
    }

    private Upload openUpload(Req r) throws Fail {
        Upload up = uploads.get(r.p(0));
        if (up == null) {
            throw fail(404, "NoSuchFile", "no such upload");
        }
        writer(r, up.owner);
        return up;
    }

    private String uploadUrl(String token) {
        return s.base() + "/ufm/api/v2/uploads/" + token;
    }

    private String thumbUrl(Node n, int width, int height) {
        return s.base() + "/ufm/api/v2/thumbnails/" + ticket("t/" + n.id + "/" + width + "/" + height);
    }

    private String ticket(String key) {
        // Each key keeps one token, so asking again for the same file and size returns the same
        // URL. The tickets map turns the token back into its key for ticketKey.
        return ticketOf.computeIfAbsent(key, k -> {
            String t = s.newToken();
            tickets.put(t, k);
            return t;
        });
    }

    private String ticketKey(String token, String kind) throws Fail {
        String key = tickets.get(token);
        if (key == null || !key.startsWith(kind + "/")) {
            throw fail(404, "NoSuchItem", "unknown URL");
        }
        return key;
    }

    private BufferedImage image(Node n) {
        try {
            return ImageIO.read(new ByteArrayInputStream(blobs.get(n.md5)));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private Reply metadata(List<Node> rows, boolean zip) throws IOException, SQLException {
        byte[] db = sqlite(rows);
        Reply reply = new Reply(200, "application/octet-stream", zip ? StubServer.zip("metadata.db", db) : db);
        reply.headers.put("x-hw-syncVersion", String.valueOf(syncVersion));
        return reply;
    }

    /** The rows as a SQLite file holding the files_inode table. */
    private byte[] sqlite(List<Node> rows) throws IOException, SQLException {
        Path file = Files.createTempFile("stubserver-metadata", ".db");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties())) {
            try (Statement st = c.createStatement()) {
                st.execute(FILES_INODE);
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO files_inode VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
                for (Node n : rows) {
                    Object[] v = {n.id, n.parent, n.folder ? 0 : 1, 0, n.name, n.size, n.sha1, n.md5,
                        time.format(new Date(n.createdAt)), time.format(new Date(n.modifiedAt)),
                        time.format(new Date(n.contentCreatedAt)), time.format(new Date(n.contentModifiedAt)),
                        n.syncVersion};
                    for (int i = 0; i < v.length; i++) {
                        ps.setObject(i + 1, v[i]);
                    }
                    ps.executeUpdate();
                }
            }
        }
        byte[] bytes = Files.readAllBytes(file);
        Files.delete(file);
        return bytes;
    }

    static String digest(String algorithm, byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
