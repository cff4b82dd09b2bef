/*
 * Part of the stand-in for the cloud-drive server (see StubServer): share-ships of nodes to users,
 * links (V2 and V3, and the V1 forced link) with link-code access, share and link mails, the mail
 * messages kept with nodes, and team spaces with their memberships (a team space id is an owner for
 * node calls). The V1 /api/v1/share calls of the SDK demo screens share the state.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;

import com.fasterxml.jackson.databind.JsonNode;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Node;
import stubserver.StubServer.Req;
import stubserver.StubServer.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class Social {

    static final class Share {
        long id;
        long node;
        long user;
        long by;
        long at;
        String role = "viewer";
    }

    static final class Link {
        String id;
        long node;
        long by;
        long at;
        String role = "viewer";
        String accessCodeMode = "static";
        String plainAccessCode;
        Long effectiveAt;
        Long expireAt;
    }

    static final class Team {
        long id;
        long by;
        long at;
        String name;
        String description = "";
        long maxMembers;
    }

    static final class Member {
        long id;
        long team;
        long user;
        String teamRole;
        String role;
    }

    private final StubServer s;
    private final Drive d;
    final List<Share> shares = new ArrayList<>();
    final List<Link> links = new ArrayList<>();
    final Map<Long, Team> teams = new LinkedHashMap<>();
    final List<Member> members = new ArrayList<>();
    final List<Map<String, Object>> mails = new ArrayList<>();
    /** Mail messages by "owner/node/source". */
    final Map<String, String> mailMsgs = new LinkedHashMap<>();

    /** The key of a mail message: owner/node/source. */
    static String mailKey(long owner, long node, String source) {
        return owner + "/" + node + "/" + source;
    }

    Social(StubServer s) {
        this.s = s;
        this.d = s.drive;
        shareRoutes();
        linkRoutes();
        teamRoutes();
    }

    // ---- shares ----

    private void shareRoutes() {
        s.route("PUT /api/v2/shareships/*/*", r -> {
            Node n = d.item(r.id(0), r.id(1), "NoSuchItem");
            User u = d.writer(r, n.owner);
            JsonNode su = r.body().path("sharedUser");
            long id = r.num(su, "id", 0);
            return shareJson(share(n, id > 0 ? s.user(id) : s.userByLogin(r.str(su, "sharedUserLoginName")), u));
        });
        s.route("GET /api/v2/shareships/*/*", r -> {
            Node n = d.readable(r, d.item(r.id(0), r.id(1), "NoSuchItem"));
            List<Map<String, Object>> all = sharesOf(n.id);
            return map("contents", Drive.page(all, r.qInt("offset", 0), r.qInt("limit", 1000)), "totalCount", all.size());
        });
        s.route("DELETE /api/v2/shareships/*/*", r -> {
            Node n = d.item(r.id(0), r.id(1), "NoSuchItem");
            User u = r.user();
            String userId = r.q("userId");
            if (userId == null || userId.isEmpty()) {
                d.writer(r, n.owner);
                shares.removeIf(sh -> sh.node == n.id);
            } else {
                unshare(u, n, StubServer.parseId(userId));
            }
            return map();
        });
        s.route("POST /api/v2/shares/distributed", r -> {
            User u = r.user();
            List<Map<String, Object>> all = new ArrayList<>();
            List<Long> seen = new ArrayList<>();
            for (Share sh : shares) {
                if ((sh.by == u.id || d.nodes.get(sh.node).owner == u.id) && !seen.contains(sh.node)) {
                    seen.add(sh.node);
                    all.add(shareJson(sh));
                }
            }
            return sharePage(r, all, "");
        });
        s.route("POST /api/v2/shares/received", r -> sharePage(r, received(r.user()), r.str(r.body(), "keyword")));
        // V1 (SDK demo screens): the node belongs to the signed-in user
        s.route("PUT /api/v1/share/add/*", r -> {
            User u = r.user();
            Node n = d.item(u.id, r.id(0), "NoSuchItem");
            JsonNode b = r.body();
            for (JsonNode su : b.path("shareList")) {
                long id = r.num(su, "sharedUserId", 0);
                share(n, id > 0 ? s.user(id) : s.userByLogin(r.str(su, "sharedUserLoginName")), u);
            }
            if (!r.str(b, "message").isEmpty()) {
                mailMsgs.put(mailKey(n.owner, n.id, "share"), r.str(b, "message"));
            }
            return sharesOf(n.id);
        });
        s.route("GET /api/v1/share/list", r -> {
            List<Map<String, Object>> all = received(r.user());
            all.sort(Drive.order(d.v1Order(r.header("orderby"), "true".equals(r.header("des")))));
            return map("totalCount", all.size(), "content", Drive.page(all, num(r.header("offset"), 0),
                    num(r.header("limit"), 1000)));
        });
        s.route("DELETE /api/v1/share/*", r -> {
            Node n = d.item(r.user().id, r.id(0), "NoSuchItem");
            shares.removeIf(sh -> sh.node == n.id);
            return map();
        });
        s.route("GET /api/v1/share/listUser/*", r -> sharesOf(d.item(r.user().id, r.id(0), "NoSuchItem").id));
        s.route("DELETE /api/v1/share/deleteUsers/*/*", r -> {
            User u = r.user();
            unshare(u, d.item(u.id, r.id(0), "NoSuchItem"), r.id(1));
            return map();
        });
        s.route("DELETE /api/v1/share/reject/*/*", r -> {
            User u = r.user();
            unshare(u, d.item(r.id(0), r.id(1), "NoSuchItem"), u.id);
            return map();
        });
        s.route("POST /api/v1/share/listADUser", r -> {
            r.user();
            String key = r.str(r.body(), "keyword").toLowerCase(Locale.ROOT);
            List<Object> found = new ArrayList<>();
            for (User u : s.users.values()) {
                if (u.loginName.toLowerCase(Locale.ROOT).contains(key) || u.name.toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(map("id", u.id, "loginName", u.loginName, "name", u.name, "email", u.email, "domain", "",
                            "department", "", "objectSid", "", "status", "enable", "regionId", u.regionId,
                            "recycleDays", 30, "spaceUsed", d.used(u.id), "spaceQuota", -1, "modifiedAt", 0));
                }
            }
            return found;
        });
        s.route("POST /api/v2/mail", r -> {
            User u = r.user();
            JsonNode b = r.body();
            List<String> to = new ArrayList<>();
            for (JsonNode m : b.path("mailTo")) {
                if (!r.str(m, "email").trim().isEmpty()) {
                    to.add(r.str(m, "email"));
                }
            }
            String type = r.str(b, "type");
            if (to.isEmpty() || !("share".equals(type) || "link".equals(type))) {
                throw fail(400, "InvalidParameter", "a mail needs a type (share or link) and a recipient");
            }
            Map<String, Object> params = new LinkedHashMap<>();
            for (JsonNode p : b.path("params")) {
                params.put(r.str(p, "name"), r.str(p, "value"));
            }
            mails.add(map("from", u.id, "type", type, "mailTo", to, "params", params, "sentAt", System.currentTimeMillis()));
            return map();
        });
        s.route("PUT /api/v2/mailmsgs/*/*", r -> {
            Node n = d.item(r.id(0), r.id(1), "NoSuchItem");
            d.writer(r, n.owner);
            JsonNode b = r.body();
            mailMsgs.put(mailKey(n.owner, n.id, r.str(b, "source")), r.str(b, "message"));
            return map();
        });
        s.route("GET /api/v2/mailmsgs/*/*", r -> {
            Node n = d.readable(r, d.item(r.id(0), r.id(1), "NoSuchItem"));
            String message = mailMsgs.get(mailKey(n.owner, n.id, r.q("source")));
            if (message == null) {
                throw fail(404, "NoSuchItem", "no mail message");
            }
            return map("source", r.q("source"), "message", message);
        });
    }

    private Share share(Node n, User to, User by) throws Fail {
        if (to.id == n.owner) {
            throw fail(403, "Forbidden", "a node is not shared with its owner");
        }
        for (Share sh : shares) {
            if (sh.node == n.id && sh.user == to.id) {
                return sh;
            }
        }
        Share sh = new Share();
        sh.id = s.nextId();
        sh.node = n.id;
        sh.user = to.id;
        sh.by = by.id;
        sh.at = System.currentTimeMillis();
        shares.add(sh);
        return sh;
    }

    /** The owner's side removes anyone; a user may leave a share made to him. */
    private void unshare(User u, Node n, long userId) throws Fail {
        if (userId != u.id && !d.ownerAccess(u, n.owner)) {
            throw fail(403, "Forbidden");
        }
        if (!shares.removeIf(sh -> sh.node == n.id && sh.user == userId)) {
            throw fail(404, "NoSuchShare");
        }
    }

    private List<Map<String, Object>> received(User u) {
        return shareJsons(sh -> sh.user == u.id);
    }

    private List<Map<String, Object>> sharesOf(long node) {
        return shareJsons(sh -> sh.node == node);
    }

    /** The share-ships that pass the test, as the share lists answer them. */
    List<Map<String, Object>> shareJsons(Predicate<Share> test) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Share sh : shares) {
            if (test.test(sh)) {
                all.add(shareJson(sh));
            }
        }
        return all;
    }

    private Map<String, Object> sharePage(Req r, List<Map<String, Object>> all, String keyword) throws Fail {
        JsonNode b = r.body();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> m : all) {
            if (String.valueOf(m.get("name")).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                found.add(m);
            }
        }
        found.sort(Drive.order(b.path("order")));
        return map("contents", Drive.page(found, r.num(b, "offset", 0), r.num(b, "limit", 1000)), "totalCount", found.size());
    }

    Map<String, Object> shareJson(Share sh) {
        Node n = d.nodes.get(sh.node);
        User to = s.users.get(sh.user);
        Map<String, Object> m = map("id", sh.id, "nodeId", n.id, "iNodeId", n.id, "ownerId", n.owner,
                "ownerName", ownerName(n.owner), "name", n.name, "type", n.folder ? 0 : 1, "size", n.size, "status", 0,
                "createdAt", sh.at, "modifiedAt", n.modifiedAt, "modifiedBy", n.modifiedBy, "roleName", sh.role,
                "sharedUserId", to.id, "sharedUserType", "user", "sharedUserName", to.name,
                "sharedUserLoginName", to.loginName, "sharedUserEmail", to.email, "sharedUserDescrip", to.email,
                "sharedUserDescription", to.email);
        List<Object> thumbs = d.thumbList(n, null);
        if (!thumbs.isEmpty()) {
            m.put("thumbnailUrlList", thumbs);
        }
        return m;
    }

    private String ownerName(long owner) {
        return s.users.containsKey(owner) ? s.users.get(owner).name : teams.get(owner).name;
    }

    boolean sharedTo(long node, long user) {
        for (Share sh : shares) {
            if (sh.node == node && sh.user == user) {
                return true;
            }
        }
        return false;
    }

    boolean isShared(long node) {
        for (Share sh : shares) {
            if (sh.node == node) {
                return true;
            }
        }
        return false;
    }

    /** Drops what hangs on a deleted node. */
    void forget(long node) {
        shares.removeIf(sh -> sh.node == node);
        links.removeIf(l -> l.node == node);
        mailMsgs.keySet().removeIf(k -> k.split("/")[1].equals(String.valueOf(node)));
    }

    private static long num(String v, long dflt) {
        try {
            return Long.parseLong(v);
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    // ---- links ----

    private void linkRoutes() {
        s.route("GET /api/v2/nodes/*/*/links", r -> {
            Node n = d.readable(r, d.item(r.id(0), r.id(1), "NoSuchItem"));
            List<Object> out = new ArrayList<>();
            for (Link l : links) {
                if (l.node == n.id) {
                    out.add(linkJson(l));
                }
            }
            return map("links", out);
        });
        s.route("GET /api/v2/links/node", r -> {
            if (r.linkCode() == null) {
                throw fail(401, "Unauthorized", "no link code");
            }
            Link l = validLink(r.linkCode());
            Node n = d.nodes.get(l.node);
            return map("link", linkJson(l), n.folder ? "folder" : "file", d.nodeJson(n, null));
        });
        s.route("POST /api/v2/links/*/*", r -> {
            Node n = d.item(r.id(0), r.id(1), "NoSuchItem");
            return update(r, newLink(n, d.writer(r, n.owner)));
        });
        // V3 names the link by ?linkCode=; V2 updates the node's (first) link
        s.route("PUT /api/v2/links/*/*", r -> {
            Node n = d.item(r.id(0), r.id(1), "NoSuchItem");
            d.writer(r, n.owner);
            return update(r, linkOf(n, r.q("linkCode")));
        });
        s.route("GET /api/v2/links/*/*", r -> linkJson(linkOf(d.readable(r, d.item(r.id(0), r.id(1), "NoSuchItem")), null)));
        // V3: /links/{owner}/{node}?linkCode=; V2: /links/{owner}/{linkId}
        s.route("DELETE /api/v2/links/*/*", r -> {
            Link l = find(r.q("linkCode") != null ? r.q("linkCode") : r.p(1));
            if (l == null && r.q("linkCode") == null) {
                l = linkOf(d.item(r.id(0), r.id(1), "NoSuchItem"), null);
            }
            if (l == null) {
                throw fail(404, "NoSuchLink");
            }
            d.writer(r, d.nodes.get(l.node).owner);
            links.remove(l);
            return map();
        });
        s.route("GET /api/v1/link/forceGet/*/*", r -> {
            Node n = d.item(r.id(0), r.id(1), "NoSuchItem");
            User u = d.writer(r, n.owner);
            return linkJson(hasLink(n.id) ? linkOf(n, null) : newLink(n, u));
        });
    }

    private Link newLink(Node n, User by) {
        Link l = new Link();
        do {
            l.id = s.newToken().substring(0, 10);
        } while (find(l.id) != null);
        l.node = n.id;
        l.by = by.id;
        l.at = System.currentTimeMillis();
        links.add(l);
        return l;
    }

    /** Sets the link's role, access code and validity from the request body, and answers the link. */
    private Map<String, Object> update(Req r, Link l) throws Fail {
        JsonNode b = r.body();
        if (!r.str(b, "role").isEmpty()) {
            l.role = r.str(b, "role");
        }
        if (!r.str(b, "accessCodeMode").isEmpty()) {
            l.accessCodeMode = r.str(b, "accessCodeMode");
        }
        l.plainAccessCode = r.str(b, "plainAccessCode").isEmpty() ? null : r.str(b, "plainAccessCode");
        l.effectiveAt = time(r, b, "effectiveAt");
        l.expireAt = time(r, b, "expireAt");
        return linkJson(l);
    }

    private Link find(String code) {
        for (Link l : links) {
            if (l.id.equals(code)) {
                return l;
            }
        }
        return null;
    }

    /** The node's link with that code, or its first link when code is null. */
    private Link linkOf(Node n, String code) throws Fail {
        for (Link l : links) {
            if (l.node == n.id && (code == null || l.id.equals(code))) {
                return l;
            }
        }
        throw fail(404, "NoSuchLink");
    }

    private static Long time(Req r, JsonNode b, String field) throws Fail {
        long t = r.num(b, field, 0);
        return t > 0 ? t : null;
    }

    /** The link of a link code, when it is in force now. */
    Link validLink(String code) throws Fail {
        Link l = find(code);
        if (l == null) {
            throw fail(404, "NoSuchLink");
        }
        long now = System.currentTimeMillis();
        if (l.effectiveAt != null && l.effectiveAt > now) {
            throw fail(404, "LinkNotEffective");
        }
        if (l.expireAt != null && l.expireAt < now) {
            throw fail(404, "LinkExpired");
        }
        return l;
    }

    boolean hasLink(long node) {
        for (Link l : links) {
            if (l.node == node) {
                return true;
            }
        }
        return false;
    }

    Map<String, Object> linkJson(Link l) {
        return map("id", l.id, "linkCode", l.id, "role", l.role, "accessCodeMode", l.accessCodeMode,
                "plainAccessCode", l.plainAccessCode, "effectiveAt", l.effectiveAt, "expireAt", l.expireAt,
                "url", s.getCloudAppUrl() + "/p/" + l.id, "createdAt", l.at, "createdBy", l.by);
    }

    // ---- team spaces ----

    private void teamRoutes() {
        s.route("POST /api/v2/teamspaces/items", r -> {
            User u = r.user();
            if (r.num(r.body(), "userId", u.id) != u.id) {
                throw fail(403, "Forbidden");
            }
            return memberPage(r, m -> m.user == u.id);
        });
        s.route("POST /api/v2/teamspaces/all", r -> {
            r.user();
            List<Object> all = new ArrayList<>();
            for (Team t : teams.values()) {
                all.add(teamJson(t));
            }
            return map("teamSpaces", Drive.page(all, r.num(r.body(), "offset", 0), r.num(r.body(), "limit", 1000)),
                    "totalCount", all.size());
        });
        s.route("POST /api/v2/teamspaces", r -> {
            User u = r.user();
            JsonNode b = r.body();
            if (r.str(b, "name").trim().isEmpty()) {
                throw fail(400, "InvalidParameter", "a team space needs a name");
            }
            Team t = new Team();
            t.id = s.nextId();
            t.name = r.str(b, "name");
            t.description = r.str(b, "description");
            t.maxMembers = r.num(b, "maxMembers", -1);
            t.by = u.id;
            t.at = System.currentTimeMillis();
            teams.put(t.id, t);
            addMember(t, u, "admin", "auther");
            return teamJson(t);
        });
        s.route("GET /api/v2/teamspaces/*", r -> teamJson(team(r, false)));
        s.route("PUT /api/v2/teamspaces/*", r -> {
            Team t = team(r, true);
            JsonNode b = r.body();
            if (!r.str(b, "name").trim().isEmpty()) {
                t.name = r.str(b, "name");
            }
            if (b.has("description")) {
                t.description = r.str(b, "description");
            }
            return teamJson(t);
        });
        s.route("DELETE /api/v2/teamspaces/*", r -> {
            Team t = team(r, true);
            if (!"admin".equals(member(t.id, r.user().id).teamRole)) {
                throw fail(403, "Forbidden", "only the admin deletes a team space");
            }
            for (Node n : d.children(t.id, 0)) {
                d.delete(n);
            }
            members.removeIf(m -> m.team == t.id);
            teams.remove(t.id);
            return map();
        });
        s.route("POST /api/v2/teamspaces/*/memberships/items", r -> {
            Team t = team(r, false);
            return memberPage(r, m -> m.team == t.id);
        });
        s.route("POST /api/v2/teamspaces/*/memberships", r -> {
            Team t = team(r, true);
            JsonNode b = r.body();
            User u = s.user(r.num(b.path("member"), "id", 0));
            if (member(t.id, u.id) != null) {
                throw fail(409, "ExistMemberConflict");
            }
            if (t.maxMembers > 0 && count(t) >= t.maxMembers) {
                throw fail(403, "Forbidden", "the team space is full");
            }
            return memberJson(addMember(t, u, teamRole(r.str(b, "teamRole"), "member"),
                    r.str(b, "role").isEmpty() ? "editor" : r.str(b, "role")));
        });
        s.route("GET /api/v2/teamspaces/*/memberships/*", r -> memberJson(membership(team(r, false), r.id(1))));
        s.route("PUT /api/v2/teamspaces/*/memberships/*", r -> {
            Team t = team(r, true);
            Member m = membership(t, r.id(1));
            JsonNode b = r.body();
            String teamRole = teamRole(r.str(b, "teamRole"), m.teamRole);
            if ("admin".equals(teamRole) && !"admin".equals(m.teamRole)) {
                // one admin: handing it on makes the old admin a manager
                if (!"admin".equals(member(t.id, r.user().id).teamRole)) {
                    throw fail(403, "Forbidden", "only the admin hands the admin role on");
                }
                for (Member other : members) {
                    other.teamRole = other.team == t.id && "admin".equals(other.teamRole) ? "manager" : other.teamRole;
                }
            }
            m.teamRole = teamRole;
            m.role = r.str(b, "role").isEmpty() ? m.role : r.str(b, "role");
            return memberJson(m);
        });
        s.route("DELETE /api/v2/teamspaces/*/memberships/*", r -> {
            Team t = team(r, false);
            Member m = membership(t, r.id(1));
            Member me = member(t.id, r.user().id);
            if (m != me && "member".equals(me.teamRole) || "admin".equals(m.teamRole)) {
                throw fail(403, "Forbidden");
            }
            members.remove(m);
            return map();
        });
    }

    /** The team space of the path, for one of its members (for a manager or the admin when manage). */
    private Team team(Req r, boolean manage) throws Fail {
        Team t = teams.get(r.id(0));
        if (t == null) {
            throw fail(404, "NoSuchTeamspace");
        }
        Member me = member(t.id, r.user().id);
        if (me == null || manage && "member".equals(me.teamRole)) {
            throw fail(403, "Forbidden");
        }
        return t;
    }

    private Member membership(Team t, long id) throws Fail {
        for (Member m : members) {
            if (m.team == t.id && m.id == id) {
                return m;
            }
        }
        throw fail(404, "NoSuchMember");
    }

    private static String teamRole(String role, String dflt) throws Fail {
        if (role.isEmpty()) {
            return dflt;
        }
        if (!role.equals("admin") && !role.equals("manager") && !role.equals("member")) {
            throw fail(400, "InvalidTeamRole");
        }
        return role;
    }

    private Member addMember(Team t, User u, String teamRole, String role) {
        Member m = new Member();
        m.id = s.nextId();
        m.team = t.id;
        m.user = u.id;
        m.teamRole = teamRole;
        m.role = role;
        members.add(m);
        return m;
    }

    Member member(long team, long user) {
        for (Member m : members) {
            if (m.team == team && m.user == user) {
                return m;
            }
        }
        return null;
    }

    private int count(Team t) {
        int n = 0;
        for (Member m : members) {
            n += m.team == t.id ? 1 : 0;
        }
        return n;
    }

    Map<String, Object> teamJson(Team t) {
        User admin = s.users.get(t.by);
        for (Member m : members) {
            admin = m.team == t.id && "admin".equals(m.teamRole) ? s.users.get(m.user) : admin;
        }
        return map("id", t.id, "name", t.name, "description", t.description, "curNumbers", count(t),
                "createdAt", t.at, "createdBy", t.by, "createdByUserName", s.users.get(t.by).name, "ownerBy", admin.id,
                "ownedByUserName", admin.name, "status", 0, "spaceQuota", -1, "spaceUsed", d.used(t.id),
                "maxVersion", -1, "maxMembers", t.maxMembers);
    }

    /** The memberships that pass the test, as the member lists answer them. */
    List<Map<String, Object>> memberJsons(Predicate<Member> test) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Member m : members) {
            if (test.test(m)) {
                all.add(memberJson(m));
            }
        }
        return all;
    }

    private Map<String, Object> memberPage(Req r, Predicate<Member> test) throws Fail {
        List<Map<String, Object>> all = memberJsons(test);
        return map("memberships", Drive.page(all, r.num(r.body(), "offset", 0), r.num(r.body(), "limit", 1000)),
                "totalCount", all.size());
    }

    Map<String, Object> memberJson(Member m) {
        User u = s.users.get(m.user);
        return map("id", m.id, "teamspace", teamJson(teams.get(m.team)), "member",
                map("id", u.id, "type", 0, "name", u.name, "loginName", u.loginName, "description", u.email),
                "teamRole", m.teamRole, "role", m.role);
    }
}
