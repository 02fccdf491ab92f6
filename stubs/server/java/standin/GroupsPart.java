package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the platform's server, part "groups": the academy's groups (groups/ajax/get_elements.php),
 * a group's card (mobile/groups.php get_group_card, create_group, edit_group), joining and leaving
 * (groups/actions/*.php), members and join requests (groups/actions/actions.php), and the filter settings
 * that the groups and events lists ask for first (ajax/filters/actions.php, as a prefix route: a part that
 * owns the filters may answer it instead). Data: data/groups.json ("groups": each with its members,
 * admins and join requests as user ids).
 */
final class GroupsPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on("ajax/filters/actions.php*", null, GroupsPart::filters);
        routes.on("groups/ajax/get_elements.php", null, GroupsPart::list);
        routes.on("mobile/groups.php", "get_group_card", r -> card(r, group(r, r.param("groupId"))));
        routes.on("mobile/groups.php", "create_group", r -> {
            String title = r.param("title", "").trim();
            if (title.isEmpty()) throw new Reply.Refusal(400, "title needed");
            JsonObject g = r.store.add("groups", StandIn.json("title", title, "description", r.param("description", ""),
                    "introduction", "", "public", "1".equals(r.param("isPublic")) || "true".equals(r.param("isPublic")),
                    "ownerId", r.userId(), "academyId", 8723, "members", WallPart.array(r.userId()),
                    "admins", WallPart.array(r.userId()), "requests", new JsonArray(),
                    "timeAdded", System.currentTimeMillis() / 1000));
            return card(r, g);
        });
        routes.on("mobile/groups.php", "edit_group", r -> {
            JsonObject g = group(r, r.param("groupId"));
            if (!has(g, "admins", r.userId())) throw new Reply.Refusal(403, "not an admin");
            g.addProperty("title", r.param("title", WallPart.str(g, "title")));
            g.addProperty("description", r.param("description", WallPart.str(g, "description")));
            if (r.param("isPublic") != null) g.addProperty("public", "1".equals(r.param("isPublic")) || "true".equals(r.param("isPublic")));
            return card(r, g);
        });
        routes.on("groups/actions/join.php", null, r -> {
            JsonObject g = group(r, r.param("group_id"));
            if (!WallPart.bool(g, "public", false)) return StandIn.json("result", "error");
            add(g, "members", r.userId());
            return StandIn.json("result", "success", "groupData", groupData(r, g));
        });
        routes.on("groups/actions/request_to_join.php", null, r -> {
            JsonObject g = group(r, r.param("group_id"));
            add(g, "requests", r.userId());
            return StandIn.json("result", "success", "groupData", groupData(r, g));
        });
        routes.on("groups/actions/delete_group_request.php", null, r -> {
            JsonObject g = group(r, r.param("group_id"));
            g.getAsJsonArray("requests").remove(new JsonPrimitive(r.userId()));
            return StandIn.json("result", "success", "groupData", groupData(r, g));
        });
        routes.on("groups/actions/delete_group.php", null, r -> {
            JsonObject g = group(r, r.param("group_id"));
            if (!r.userId().equals(WallPart.str(g, "ownerId"))) return StandIn.json("result", "error");
            r.store.remove("groups", "id", WallPart.str(g, "id"));
            return StandIn.json("result", "success");
        });
        routes.on("groups/actions/delete_member.php", null, r -> {
            JsonObject g = group(r, r.param("group_id"));
            String who = "1".equals(r.param("me")) ? r.userId() : r.param("user_id", "");
            if (!who.equals(r.userId()) && !has(g, "admins", r.userId())) return StandIn.json("result", "error");
            g.getAsJsonArray("members").remove(new JsonPrimitive(who));
            g.getAsJsonArray("admins").remove(new JsonPrimitive(who));
            return StandIn.json("result", "success", "groupData", groupData(r, g),
                    "hasAccess", WallPart.bool(g, "public", false));
        });
        routes.on("groups/actions/actions.php", null, GroupsPart::actions);
    }

    /** getFiltersSettings: the groups' type (all or mine) for the groups list; no filters for the other lists. */
    private static Object filters(Request r) {
        String type = r.param("type", "");
        JsonArray list = new JsonArray();
        JsonObject values = new JsonObject();
        if (type.startsWith("groups")) {
            list.add(StandIn.json("id", "type_id", "title", "Groups", "type", "radio", "options", options("0", "All groups", "1", "My groups")));
            values.addProperty("type_id", "0");
        }
        return StandIn.json("status", 200, "message", "", "data", StandIn.json("type", type,
                "filters", StandIn.json("values", values, "list", list)));
    }

    private static JsonArray options(String... idTitle) {
        JsonArray out = new JsonArray();
        for (int i = 0; i + 1 < idTitle.length; i += 2) out.add(StandIn.json("id", idTitle[i], "title", idTitle[i + 1], "name", idTitle[i + 1]));
        return out;
    }

    /** The groups of the academy (or the user's own), searched by title, filtered to mine with type_id=1, newest first. */
    private static Object list(Request r) {
        String me = r.userId();
        String q = r.param("q", "").toLowerCase();
        boolean mine = "groupsPersonal".equals(r.param("type")) || "1".equals(r.param("type_id"));
        int acad = r.intParam("acad_id", 8723);
        boolean byTitle = r.param("sorting", "").contains("title");
        List<JsonObject> list = r.store.where("groups", g -> g.get("academyId").getAsInt() == acad
                && (WallPart.bool(g, "public", false) || has(g, "members", me) || has(g, "requests", me) || has(g, "invited", me))
                && (!mine || has(g, "members", me))
                && (q.isEmpty() || WallPart.str(g, "title").toLowerCase().contains(q)));
        list.sort(byTitle ? Comparator.comparing((JsonObject g) -> WallPart.str(g, "title"))
                : Comparator.comparingLong((JsonObject g) -> g.get("timeAdded").getAsLong()).reversed());
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.page(list, r.intParam("start", 0), PAGE)) {
            JsonObject g = e.getAsJsonObject();
            JsonObject owner = r.store.get("users", "id", WallPart.str(g, "ownerId"));
            items.add(StandIn.json("id", g.get("id").getAsInt(), "title", WallPart.str(g, "title"),
                    "description", WallPart.str(g, "description"), "public", WallPart.bool(g, "public", false),
                    "image", WallPart.str(g, "image"),
                    "discussions", StandIn.json("count", r.store.where("discussionTopics", t -> WallPart.str(t, "groupId").equals(WallPart.str(g, "id"))).size()),
                    "people", StandIn.json("count", g.getAsJsonArray("members").size()),
                    "user", StandIn.json("firstname", WallPart.str(owner, "firstname"), "lastname", WallPart.str(owner, "lastname"))));
        }
        boolean manager = !r.store.where("memberships", m -> WallPart.str(m, "userId").equals(me) && "manager".equals(WallPart.str(m, "role"))).isEmpty();
        return StandIn.json("create", manager, "items", items, "more", list.size() > r.intParam("start", 0) + PAGE);
    }

    static JsonObject group(Request r, String id) {
        return r.store.get("groups", "id", id);
    }

    static boolean has(JsonObject g, String list, String userId) {
        return g.has(list) && g.getAsJsonArray(list).contains(new JsonPrimitive(userId));
    }

    static void add(JsonObject g, String list, String userId) {
        if (!g.has(list)) g.add(list, new JsonArray());
        if (!has(g, list, userId)) g.getAsJsonArray(list).add(userId);
    }

    /** The group as GroupInfo.fromJson reads it, for the asking user. */
    static JsonObject groupData(Request r, JsonObject g) {
        String me = r.userId();
        String id = WallPart.str(g, "id");
        JsonObject owner = r.store.get("users", "id", WallPart.str(g, "ownerId"));
        List<JsonObject> posts = r.store.where("wallPosts", p -> "group".equals(WallPart.str(p, "wall")) && id.equals(WallPart.str(p, "theId")));
        return StandIn.json("groupId", g.get("id").getAsInt(), "title", WallPart.str(g, "title"),
                "description", WallPart.str(g, "description"), "introduction", WallPart.str(g, "introduction"),
                "isPublic", WallPart.bool(g, "public", false),
                "discussionsNum", r.store.where("discussionTopics", t -> id.equals(WallPart.str(t, "groupId"))).size(),
                "membersNum", g.getAsJsonArray("members").size(), "adminsNum", g.getAsJsonArray("admins").size(),
                "thumb", WallPart.str(g, "image"), "coverImage", WallPart.str(g, "cover"), "isEnabled", true,
                "isAdmin", has(g, "admins", me), "isMember", has(g, "members", me), "isInvited", has(g, "invited", me),
                "canRequestJoin", !WallPart.bool(g, "public", false) && !has(g, "members", me),
                "hasRequestedJoin", has(g, "requests", me),
                "owner", StandIn.json("userId", owner.get("id").getAsLong(), "fullname", WallPart.name(owner)),
                "postsNum", posts.stream().filter(p -> WallPart.bool(p, "approved", true)).count(),
                "contentNum", 0, "pollsNum", 0,
                "postShouldBeApproved", WallPart.bool(g, "postsNeedApproval", false) && !has(g, "admins", me),
                "postsPendingApproval", has(g, "admins", me) ? posts.stream().filter(p -> !WallPart.bool(p, "approved", true)).count() : 0,
                "scheduledPosts", has(g, "admins", me) ? posts.stream().filter(p -> p.has("publishingDate")).count() : 0);
    }

    /** get_group_card: the group, the user's permissions in it and its latest post and topic. */
    static JsonObject card(Request r, JsonObject g) {
        String me = r.userId();
        String id = WallPart.str(g, "id");
        boolean member = has(g, "members", me);
        boolean admin = has(g, "admins", me);
        boolean owner = me.equals(WallPart.str(g, "ownerId"));
        boolean sees = member || WallPart.bool(g, "public", false);
        JsonObject permissions = StandIn.json("hasWall", sees, "hasDiscussions", sees, "hasContent", sees,
                "hasGroupMembers", sees, "hasPolls", false, "hasPendingRequests", admin && !WallPart.bool(g, "public", false),
                "hasLeave", member && !owner, "hasDelete", owner, "hasEditBadges", admin, "hasSendInvitations", admin,
                "hasEditGroup", admin, "hasEditImage", admin, "hasEditCover", admin, "hasAddMembers", admin,
                "canPostWall", member, "canCreateDiscussion", member);
        JsonObject reply = StandIn.json("groupData", groupData(r, g), "permissions", permissions);
        List<JsonObject> posts = r.store.where("wallPosts", p -> "group".equals(WallPart.str(p, "wall")) && id.equals(WallPart.str(p, "theId"))
                && WallPart.bool(p, "approved", true) && !p.has("publishingDate"));
        posts.sort(Comparator.comparingLong((JsonObject p) -> p.get("timeAdded").getAsLong()).reversed());
        JsonArray latest = new JsonArray();
        if (sees && !posts.isEmpty()) {
            JsonObject post = WallPart.view(r, posts.get(0));
            post.addProperty("text", WallPart.str(posts.get(0).getAsJsonObject("post"), "status"));
            latest.add(post);
        }
        reply.add("latestWall", latest);
        JsonObject content = LibraryPart.latestOfGroup(r, id);
        if (sees && content != null) reply.add("latestContent", content);
        List<JsonObject> topics = r.store.where("discussionTopics", t -> id.equals(WallPart.str(t, "groupId")) && WallPart.bool(t, "approved", true));
        topics.sort(Comparator.comparing((JsonObject t) -> WallPart.str(t, "dateStart")).reversed());
        if (sees && !topics.isEmpty()) {
            String topicId = WallPart.str(topics.get(0), "id");
            List<JsonObject> comments = r.store.where("discussionComments", c -> topicId.equals(WallPart.str(c, "topicId")) && "0".equals(WallPart.str(c, "parentId")));
            JsonObject discussion = StandIn.json("topic", WallPart.topicView(r, topics.get(0)));
            if (!comments.isEmpty()) discussion.add("comment", WallPart.discussionCommentView(r, comments.get(comments.size() - 1)));
            reply.add("latestDiscussion", discussion);
        }
        return reply;
    }

    /** groups/actions/actions.php: members, join requests, admins. */
    private static Object actions(Request r) {
        JsonObject g = group(r, r.param("group_id"));
        String me = r.userId();
        String action = r.param("action", "");
        switch (action) {
            case "getMembers": {
                List<JsonObject> people = new java.util.ArrayList<>();
                for (JsonElement id : g.getAsJsonArray("members")) people.add(r.store.get("users", "id", id.getAsString()));
                int offset = r.intParam("offset", 0);
                JsonArray out = new JsonArray();
                boolean admin = has(g, "admins", me);
                for (JsonElement e : Store.page(people, offset, PAGE)) {
                    JsonObject u = e.getAsJsonObject();
                    String uid = WallPart.str(u, "id");
                    out.add(StandIn.json("id", u.get("id").getAsLong(), "name", WallPart.name(u),
                            "photo", "{standin}/img/user" + uid + ".png", "url", "",
                            "canDeletePerson", admin && !uid.equals(me) && !uid.equals(WallPart.str(g, "ownerId")),
                            "canBeAddedAsAdmin", admin && !has(g, "admins", uid), "isAdmin", has(g, "admins", uid),
                            "canAwardBadge", admin && !uid.equals(me), "me", uid.equals(me)));
                }
                return StandIn.json("people", out, "more", people.size() > offset + PAGE);
            }
            case "getRequests": {
                JsonArray out = new JsonArray();
                for (JsonElement id : g.getAsJsonArray("requests")) {
                    JsonObject u = r.store.get("users", "id", id.getAsString());
                    out.add(StandIn.json("userId", u.get("id").getAsLong(), "firstname", WallPart.str(u, "firstname"),
                            "lastname", WallPart.str(u, "lastname"), "imageURL", "{standin}/img/user" + WallPart.str(u, "id") + ".png",
                            "timestamp", 1796000000));
                }
                return StandIn.json("requests", out);
            }
            case "acceptRequest":
            case "rejectRequest": {
                if (!has(g, "admins", me)) return StandIn.json("result", "error");
                String who = r.param("user_id", "");
                g.getAsJsonArray("requests").remove(new JsonPrimitive(who));
                if (action.equals("acceptRequest")) add(g, "members", who);
                return StandIn.json("result", "success");
            }
            case "setAdmin": {
                if (!has(g, "admins", me)) return StandIn.json("return", false);
                String who = r.param("user_id", "");
                if ("1".equals(r.param("admin"))) add(g, "admins", who);
                else g.getAsJsonArray("admins").remove(new JsonPrimitive(who));
                return StandIn.json("return", true);
            }
            default:
                throw new Reply.Refusal(404, "groups/actions/actions.php has no action " + action);
        }
    }
}
