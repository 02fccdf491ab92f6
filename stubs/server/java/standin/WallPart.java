/*
 * Each handler that register binds reads the request's parameters, looks up or changes JSON
 * records in the shared r.store, and answers with a JSON tree built for the asking user, so two
 * users reading the same post get different like, pin and edit flags. stream/wall.php and
 * mobile/discussionBoard.php each go through one switch, keyed by the type parameter and by
 * r.action, while the library comment, course card and bookmark routes are inline lambdas.
 * Permissions come from mayPin, which on a group wall checks the group's admins and on any other
 * wall asks only whether the user holds any manager membership, and mayEdit, which also lets the
 * post's author through. getPosts returns the newest PAGE matching posts, below the timeAdded
 * parameter when d is "down", while discussion comments are paged by the start offset.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the platform's server: the wall's posts, likes, comments, pins,
 * approvals and edits (stream/wall.php, by its "type"), the link preview (api/v1/bookmark/parse),
 * the comments of library items (library/ajax/v2/*_comment(s).php) and the discussion boards
 * (mobile/discussionBoard.php, course/card/actions/actions.php). Data: data/wall.json
 * ("wallPosts", "wallComments", "wallBrands", "libraryComments", "discussionTopics",
 * "discussionComments").
 *
 * A stored post keeps its wall ("academy", "group", "myWall") and theId, its author (userId), its
 * content ("post": status, link, title, description, image, provider, and the attachments that the
 * storage stand-in recorded: images[] and files[] of {filename, size, src}; and what it shares, as
 * WallPost.listFromJson reads it: courses[], polls[], events[], ...), who liked it
 * (likedBy), pinned, approved, publishingDate and statusPost (a user's own status, not one the
 * academy made). Each reply is computed for the asking user in the shape ApiParser.parseWallPosts reads.
 */
final class WallPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on("stream/wall.php", null, WallPart::wall);
        // The comments of a library item (prefix routes: a part that owns the library may answer them instead).
        routes.on("library/ajax/v2/get_comments.php*", null, r -> {
            String id = r.param("id", "");
            List<JsonObject> all = r.store.where("libraryComments", c -> str(c, "elementId").equals(id));
            all.sort(Comparator.comparing((JsonObject c) -> str(c, "tag")));
            int wanted = r.intParam("count", 0) + 5;
            JsonArray out = new JsonArray();
            for (JsonObject c : all.subList(Math.max(0, all.size() - wanted), all.size())) out.add(libraryComment(r, c));
            return StandIn.json("comments", out, "hasMore", all.size() > wanted);
        });
        routes.on("library/ajax/v2/add_comment.php*", null, r -> {
            String text = r.param("comment", "").trim();
            if (text.isEmpty()) throw new Reply.Refusal(400, "empty comment");
            String tag = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC)
                    .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"));
            JsonObject c = r.store.add("libraryComments", StandIn.json("elementId", r.param("id", ""), "userId", r.userId(),
                    "text", text, "tag", tag));
            return libraryComment(r, c);
        });
        routes.on("library/ajax/v2/delete_comment.php*", null, r -> {
            JsonObject c = r.store.find("libraryComments", "id", r.param("comment_id"));
            if (c == null || !r.userId().equals(str(c, "userId"))) return StandIn.json("status", 403);
            r.store.remove("libraryComments", "id", str(c, "id"));
            return StandIn.json("status", 200);
        });
        // Group discussion boards, and the comments, replies and votes of a course's topic (the course
        // boards' topics, "courseTopics", belong to the course card's part).
        for (String action : new String[]{"get_topics_group", "create_topic_group", "get_topic_info_group", "get_comments_group",
                "add_comment_group", "get_replies_group", "add_reply_group", "vote_comment_group",
                "get_comments", "add_comment", "get_replies", "add_reply", "vote_comment"}) {
            routes.on("mobile/discussionBoard.php", action, WallPart::discussion);
        }
        routes.on("course/card/actions/actions.php*", null, r -> {
            JsonObject c = r.store.find("discussionComments", "id", r.param("comment_id", r.param("cid")));
            if (c == null) return StandIn.json("status", 404);
            if ("approveComment".equals(r.param("action"))) c.addProperty("approved", true);
            else if ("deleteComment".equals(r.param("action"))) r.store.remove("discussionComments", "id", str(c, "id"));
            else return StandIn.json("status", 400);
            return StandIn.json("status", 200);
        });
        routes.on("api/v1/bookmark/parse", null, r -> {
            String url = r.param("url", "");
            return StandIn.json("preview", StandIn.json("id", "1", "url", url, "name", "Page at " + url,
                    "type", "link", "thumbnail", "", "files", array("{standin}/img/preview.png")));
        });
    }

    private static Object wall(Request r) {
        String type = r.param("type", "");
        switch (type) {
            case "getPosts":
                return posts(r);
            case "getPost": {
                // A post that is gone, or in a private group the user is not in, answers "error".
                JsonObject post = r.store.find("wallPosts", "id", r.param("streamId"));
                if (post == null || !visible(r, post)) return "error";
                JsonArray out = new JsonArray();
                // the single post's screen shows its like button by "liked": the viewer's like
                JsonObject one = view(r, post);
                one.add("liked", one.get("likeStatus"));
                out.add(one);
                return StandIn.json("posts", out);
            }
            case "status":
                return newPost(r);
            case "likePost":
                return likePost(r);
            case "insertComment":
                return insertComment(r);
            case "likeComment":
                return likeComment(r);
            case "pinPost":
            case "unPinPost": {
                JsonObject post = r.store.get("wallPosts", "id", r.param("streamId"));
                post.addProperty("pinned", type.equals("pinPost"));
                return StandIn.json("status", true);
            }
            case "approveStream":
            case "declineStream": {
                JsonObject post = r.store.get("wallPosts", "id", r.param("postId"));
                // only an admin of the post's group (a manager, on the academy's wall); the app reloads on an integer status alone
                if (!mayPin(r, post)) return StandIn.json("status", false);
                if (type.equals("approveStream")) post.addProperty("approved", true);
                else r.store.remove("wallPosts", "id", post.get("id").getAsString());
                return StandIn.json("status", 1);
            }
            case "deleteStream": {
                JsonObject post = r.store.get("wallPosts", "id", r.param("postId"));
                if (!mayEdit(r, post)) return StandIn.json("status", 0);
                r.store.remove("wallPosts", "id", post.get("id").getAsString());
                r.store.remove("wallComments", "postId", post.get("id").getAsString());
                return StandIn.json("status", 1);
            }
            case "savePostStatus": {
                JsonObject post = r.store.get("wallPosts", "id", r.param("streamId"));
                if (!mayEdit(r, post)) throw new Reply.Refusal(403, "not your post");
                post.getAsJsonObject("post").addProperty("status", r.param("status", ""));
                return StandIn.json("status", 1);
            }
            case "savePublishingDate": {
                JsonObject post = r.store.get("wallPosts", "id", r.param("postId"));
                if (!mayEdit(r, post)) return StandIn.json("error", "not your post");
                String date = r.param("publishingDate", "");
                if (date.isEmpty()) post.remove("publishingDate");
                else post.addProperty("publishingDate", date);
                return StandIn.json("status", 1);
            }
            case "getBrands":
                return StandIn.json("brands", StandIn.json("data", r.store.list("wallBrands"), "selected", 0, "active", true));
            default:
                throw new Reply.Refusal(404, "stream/wall.php has no type " + type);
        }
    }

    /** The posts of one wall, newest first, filtered as the wall's view options ask (the pending ones to their authors and to those who run the wall), one page at a time. */
    private static Object posts(Request r) {
        String wall = r.param("wall", "academy");
        String theId = r.param("theId", "");
        boolean pending = "1".equals(r.param("approval"));
        boolean scheduled = "1".equals(r.param("scheduledOnly"));
        boolean statusOnly = "1".equals(r.param("statusOnly"));
        long before = "down".equals(r.param("d")) ? r.intParam("timeAdded", Integer.MAX_VALUE) : Long.MAX_VALUE;
        List<JsonObject> list = r.store.where("wallPosts", p -> wall.equals(str(p, "wall")) && theId.equals(str(p, "theId"))
                && (pending ? !bool(p, "approved", true) && mayEdit(r, p) : bool(p, "approved", true))
                && (scheduled == p.has("publishingDate"))
                && (!statusOnly || bool(p, "statusPost", false))
                && p.get("timeAdded").getAsLong() < before);
        list.sort(Comparator.comparingLong((JsonObject p) -> p.get("timeAdded").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        for (JsonElement p : Store.page(list, 0, PAGE)) out.add(view(r, p.getAsJsonObject()));
        return StandIn.json("posts", out);
    }

    /** A stored post as the app reads it, for the user who asks. */
    static JsonObject view(Request r, JsonObject p) {
        String me = r.userId();
        JsonObject author = r.store.get("users", "id", str(p, "userId"));
        JsonArray likedBy = p.has("likedBy") ? p.getAsJsonArray("likedBy") : new JsonArray();
        boolean liked = likedBy.contains(new com.google.gson.JsonPrimitive(me));
        JsonArray likers = new JsonArray();
        for (JsonElement id : likedBy) likers.add("{standin}/img/user" + id.getAsString() + ".png");
        List<JsonObject> comments = r.store.where("wallComments", c -> str(c, "postId").equals(str(p, "id")));
        JsonArray commentViews = new JsonArray();
        for (JsonObject c : comments) commentViews.add(commentView(r, c));
        JsonObject content = p.has("post") ? p.getAsJsonObject("post") : new JsonObject();
        int images = content.has("images") ? content.getAsJsonArray("images").size() : 0;
        JsonObject v = StandIn.json(
                "id", p.get("id").getAsInt(),
                "header", name(author) + (p.has("headerText") ? " " + str(p, "headerText") : ""),
                "userName", name(author),
                "userPhoto", "{standin}/img/user" + str(author, "id") + ".png",
                "dateAdd", str(p, "dateAdd"),
                "timeAdded", p.get("timeAdded").getAsLong(),
                "likes", likedBy.size(),
                "likeStatus", liked,
                // the wall shows a post's pin area by "liked": the viewer may pin it
                "liked", mayPin(r, p),
                "likesHeader", likedBy.size() + (likedBy.size() == 1 ? " person likes this" : " people like this"),
                "likesText", liked ? "You like this" : "",
                "commentsCount", comments.size(),
                "attachmentCount", Math.min(images, 4),
                "editable", mayEdit(r, p),
                // the row shows its approve and decline bar in place of its footer, and its menu, on a post not published
                // yet: one awaiting approval, or scheduled (whose row shows its date)
                "pinned", !bool(p, "approved", true) || p.has("publishingDate"),
                "hidden", bool(p, "allowComments", true),
                "deleted", mayEdit(r, p) && "group".equals(str(p, "wall")),
                "allowComments", bool(p, "pinned", false), // the pin area's state (WallAdapter.pinClickListener)
                "tags", likers,
                "comments", commentViews,
                "post", content);
        if (p.has("publishingDate")) v.addProperty("text", str(p, "publishingDate"));
        return v;
    }

    static JsonObject commentView(Request r, JsonObject c) {
        JsonObject author = r.store.get("users", "id", str(c, "userId"));
        JsonArray likedBy = c.has("likedBy") ? c.getAsJsonArray("likedBy") : new JsonArray();
        return StandIn.json("id", c.get("id").getAsInt(), "name", name(author),
                "photo", "{standin}/img/user" + str(author, "id") + ".png", "dateAdd", str(c, "dateAdd"),
                "text", str(c, "text"), "likes", likedBy.size(),
                "likesHeader", likedBy.contains(new com.google.gson.JsonPrimitive(r.userId())) ? "Unlike" : "Like",
                "liked", likedBy.contains(new com.google.gson.JsonPrimitive(r.userId())));
    }

    /** A comment on a library item as ApiParser.parseContentComment reads it; "checked" = the user may delete it. */
    static JsonObject libraryComment(Request r, JsonObject c) {
        JsonObject author = r.store.get("users", "id", str(c, "userId"));
        return StandIn.json("id", c.get("id").getAsInt(), "name", name(author),
                "photo", "{standin}/img/user" + str(author, "id") + ".png", "text", str(c, "text"),
                "tag", str(c, "tag"), "dateAdd", str(c, "tag"), "checked", r.userId().equals(str(c, "userId")));
    }

    /**
     * type=status: a new post with its text, link and the attachments the storage stand-in stored; it awaits approval where
     * its group or academy (hasWallPostApprovalOption) asks for it, unless one who runs the wall posts it.
     */
    private static Object newPost(Request r) {
        String me = r.userId();
        String wall = r.param("wall", "academy");
        JsonObject content = new JsonObject();
        for (String key : new String[]{"status", "link", "title", "description", "provider"}) {
            content.addProperty(key, r.param(key, ""));
        }
        content.addProperty("image", r.param("photo", ""));
        content.add("images", attachments(r, "images"));
        content.add("files", attachments(r, "files"));
        boolean approved = true;
        if ("group".equals(wall)) {
            JsonObject group = r.store.find("groups", "id", r.param("theId"));
            approved = group == null || !bool(group, "postsNeedApproval", false) || isAdmin(group, me);
        } else if ("academy".equals(wall)) {
            JsonObject academy = r.store.find("academies", "id", r.param("theId"));
            approved = academy == null || !bool(academy, "hasWallPostApprovalOption", false)
                    || mayPin(r, StandIn.json("wall", wall, "theId", r.param("theId", "")));
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject post = StandIn.json("wall", wall, "theId", r.param("theId", ""), "userId", me,
                "dateAdd", "Just now", "timeAdded", now, "approved", approved, "statusPost", true,
                "likedBy", new JsonArray(), "post", content);
        String date = r.param("publishingDate", "");
        if (!date.isEmpty()) post.addProperty("publishingDate", date);
        r.store.add("wallPosts", post);
        return StandIn.json("status", 1, "id", post.get("id"));
    }

    /** images[i][..] / files[i][..] of the form, as {filename, size, src}; src is the stored file's URL (a file's path, an image's thumb). */
    private static JsonArray attachments(Request r, String name) {
        JsonArray out = new JsonArray();
        for (int i = 0; ; i++) {
            String filename = r.param(name + "[" + i + "][filename]");
            if (filename == null) return out;
            String src = r.param(name + "[" + i + "][filepath]", r.param(name + "[" + i + "][thumb]", ""));
            String size = r.param(name + "[" + i + "][size]", "0");
            out.add(StandIn.json("filename", filename, "size", size.replaceAll("\\..*", ""), "src", src));
        }
    }

    private static Object likePost(Request r) {
        JsonObject post = r.store.get("wallPosts", "id", r.param("postId"));
        toggle(post, r.userId(), "0".equals(r.param("likeStatus")));
        return StandIn.json("status", 1, "likes", post.getAsJsonArray("likedBy").size());
    }

    private static Object insertComment(Request r) {
        JsonObject post = r.store.get("wallPosts", "id", r.param("postId"));
        String text = r.param("text", "");
        if (text.isEmpty()) throw new Reply.Refusal(400, "empty comment");
        JsonObject c = r.store.add("wallComments", StandIn.json("postId", str(post, "id"), "userId", r.userId(),
                "text", text, "dateAdd", "Just now", "likedBy", new JsonArray()));
        JsonArray out = new JsonArray();
        out.add(commentView(r, c));
        return out;
    }

    private static Object likeComment(Request r) {
        JsonObject c = r.store.get("wallComments", "id", r.param("commentId"));
        boolean like = "0".equals(r.param("likeStatus"));
        toggle(c, r.userId(), like);
        JsonObject v = commentView(r, c);
        return StandIn.json("likeStatus", like ? 1 : 0, "likes", String.valueOf(v.get("likes").getAsInt()),
                "likesHeader", str(v, "likesHeader"));
    }

    private static void toggle(JsonObject item, String userId, boolean like) {
        if (!item.has("likedBy")) item.add("likedBy", new JsonArray());
        JsonArray likedBy = item.getAsJsonArray("likedBy");
        com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(userId);
        likedBy.remove(me);
        if (like) likedBy.add(me);
    }

    static boolean visible(Request r, JsonObject post) {
        if (!"group".equals(str(post, "wall"))) return true;
        JsonObject group = r.store.find("groups", "id", str(post, "theId"));
        return group != null && (bool(group, "public", false) || GroupsPart.has(group, "members", r.userId()));
    }

    /** The author, or a manager of the academy, or an admin of the group. */
    private static boolean mayEdit(Request r, JsonObject post) {
        return r.userId().equals(str(post, "userId")) || mayPin(r, post);
    }

    /** Whether the user runs the post's wall: an admin of its group, or a manager of the academy. */
    private static boolean mayPin(Request r, JsonObject post) {
        String me = r.userId();
        if ("group".equals(str(post, "wall"))) {
            JsonObject group = r.store.find("groups", "id", str(post, "theId"));
            return group != null && isAdmin(group, me);
        }
        return !r.store.where("memberships", m -> str(m, "userId").equals(me) && "manager".equals(str(m, "role"))).isEmpty();
    }

    private static boolean isAdmin(JsonObject group, String userId) {
        return group.has("admins") && group.getAsJsonArray("admins").contains(new com.google.gson.JsonPrimitive(userId));
    }

    static String name(JsonObject user) {
        return str(user, "firstname") + " " + str(user, "lastname");
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static boolean bool(JsonObject o, String key, boolean fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsBoolean() : fallback;
    }

    static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    // ---- group discussion boards ----

    static JsonObject topicView(Request r, JsonObject t) {
        String id = str(t, "id");
        List<JsonObject> comments = r.store.where("discussionComments", c -> str(c, "topicId").equals(id));
        JsonObject v = StandIn.json("discussionId", t.get("id").getAsInt(), "discussionTitle", str(t, "title"),
                "posts", comments.size(), "views", t.has("views") ? t.get("views").getAsInt() : 0, "delete", false,
                "dateStart", str(t, "dateStart"), "dateLastInsert", str(t, "dateStart"),
                "sourceId", Integer.parseInt(str(t, t.has("groupId") ? "groupId" : "courseId")), "approved", bool(t, "approved", true), "read_only", false, "votes", 0);
        return v;
    }

    static JsonObject discussionCommentView(Request r, JsonObject c) {
        JsonObject u = r.store.get("users", "id", str(c, "userId"));
        String id = str(c, "id");
        List<JsonObject> replies = r.store.where("discussionComments", x -> str(x, "parentId").equals(id));
        int votes = 0;
        int mine = 0;
        if (c.has("votes")) {
            for (java.util.Map.Entry<String, JsonElement> e : c.getAsJsonObject("votes").entrySet()) {
                votes += e.getValue().getAsInt();
                if (e.getKey().equals(r.userId())) mine = e.getValue().getAsInt();
            }
        }
        JsonArray replyData = new JsonArray();
        if (!replies.isEmpty()) replyData.add(discussionCommentView(r, replies.get(replies.size() - 1)));
        return StandIn.json("discussion_id", Integer.parseInt(str(c, "topicId")), "date_add", str(c, "dateAdd"),
                "votes", votes, "userVote", mine, "user_id", u.get("id").getAsLong(), "comment", str(c, "comment"),
                "firstname", str(u, "firstname"), "lastname", str(u, "lastname"),
                "picture_url", "{standin}/img/user" + str(u, "id") + ".png", "comment_id", c.get("id").getAsInt(),
                "is_professor", false, "me", str(u, "id").equals(r.userId()), "timestamp", c.get("time").getAsDouble(),
                "delete", str(u, "id").equals(r.userId()), "approved", bool(c, "approved", true),
                "replies", StandIn.json("count", replies.size(), "data", replyData));
    }

    private static Object discussion(Request r) {
        String me = r.userId();
        long now = System.currentTimeMillis() / 1000;
        String today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString();
        switch (r.action) {
            case "get_topics_group": {
                String groupId = r.param("groupId", "");
                JsonArray data = new JsonArray();
                for (JsonObject t : r.store.where("discussionTopics", t -> str(t, "groupId").equals(groupId))) data.add(topicView(r, t));
                return StandIn.json("data", data);
            }
            case "get_topic_info_group":
                return StandIn.json("info", topicView(r, r.store.get("discussionTopics", "id", r.param("discussionId"))));
            case "create_topic_group": {
                String title = r.param("title", "").trim();
                String comment = r.param("comment", "").trim();
                if (title.isEmpty() || comment.isEmpty()) return StandIn.json("result", "error");
                JsonObject t = r.store.add("discussionTopics", StandIn.json("groupId", r.param("groupId", ""), "title", title,
                        "userId", me, "dateStart", today, "views", 0, "approved", true));
                r.store.add("discussionComments", StandIn.json("topicId", str(t, "id"), "parentId", "0", "userId", me,
                        "comment", comment, "dateAdd", today, "time", now, "approved", true));
                return StandIn.json("result", "success", "needsApproval", false, "data", topicView(r, t));
            }
            case "get_comments":
            case "get_comments_group": {
                String topic = r.param("discussionId", "");
                JsonObject t = r.store.find(r.action.equals("get_comments") ? "courseTopics" : "discussionTopics", "id", topic);
                if (t == null) throw new Reply.Refusal(404, "no topic " + topic);
                boolean pending = "1".equals(r.param("pending")) || "true".equals(r.param("pending"));
                List<JsonObject> list = r.store.where("discussionComments", c -> str(c, "topicId").equals(topic)
                        && "0".equals(str(c, "parentId")) && bool(c, "approved", true) != pending);
                int start = r.intParam("start", 0);
                JsonArray out = new JsonArray();
                for (JsonElement c : Store.page(list, start, PAGE)) out.add(discussionCommentView(r, c.getAsJsonObject()));
                JsonObject group = r.store.find("groups", "id", str(t, "groupId"));
                // Pending comments are shown to a group's admins, and on a course's topic to the academy's managers.
                boolean moderator = group != null ? GroupsPart.has(group, "admins", me) : t.has("courseId")
                        && !r.store.where("memberships", m -> str(m, "userId").equals(me) && "manager".equals(str(m, "role"))).isEmpty();
                return StandIn.json("comments", out, "hasMore", list.size() > start + PAGE, "showPending", moderator);
            }
            case "add_comment":
            case "add_comment_group": {
                String text = r.param("comment", "").trim();
                if (text.isEmpty()) return StandIn.json("error", "empty");
                JsonObject c = r.store.add("discussionComments", StandIn.json("topicId", r.param("discussionId", ""), "parentId", "0",
                        "userId", me, "comment", text, "dateAdd", today, "time", now, "approved", true));
                return StandIn.json("data", discussionCommentView(r, c));
            }
            case "get_replies":
            case "get_replies_group": {
                String parent = r.param("commentId", "");
                JsonArray out = new JsonArray();
                for (JsonObject c : r.store.where("discussionComments", c -> str(c, "parentId").equals(parent))) out.add(discussionCommentView(r, c));
                return StandIn.json("comments", out);
            }
            case "add_reply":
            case "add_reply_group": {
                JsonObject parent = r.store.get("discussionComments", "id", r.param("commentId"));
                String text = r.param("comment", "").trim();
                if (text.isEmpty()) return StandIn.json("error", "empty");
                JsonObject c = r.store.add("discussionComments", StandIn.json("topicId", str(parent, "topicId"), "parentId", str(parent, "id"),
                        "userId", me, "comment", text, "dateAdd", today, "time", now, "approved", true));
                return StandIn.json("data", discussionCommentView(r, c));
            }
            case "vote_comment":
            case "vote_comment_group": {
                JsonObject c = r.store.get("discussionComments", "id", r.param("commentId"));
                if (!c.has("votes")) c.add("votes", new JsonObject());
                c.getAsJsonObject("votes").addProperty(me, "down".equals(r.param("how")) ? -1 : 1);
                return StandIn.json("votes", discussionCommentView(r, c).get("votes").getAsInt());
            }
            default:
                throw new Reply.Refusal(404, "no discussion action " + r.action);
        }
    }
}
