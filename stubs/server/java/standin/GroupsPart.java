package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the platform's server: the academy's groups (groups/ajax/get_elements.php),
 * a group's card (mobile/groups.php get_group_card, create_group, edit_group), joining and leaving
 * (groups/actions/*.php), members and join requests (groups/actions/actions.php), the group's logo and
 * cover (saveimages.php source=groups, groups/image.php), invitations (send_invitations.php, getMain
 * type=group over AssignmentsPart's people), the badges that admins award and edit (badges/*,
 * ajax/badge/actions.php), the checks that the e-mail and notification screens make first (a
 * curriculum, a poll, the user's job trainings, a profile, an academy invitation: read from CoursesPart,
 * PlayersPart, TrainingPart and StartPart), and the filter settings that the groups list asks for
 * first (ajax/filters/actions.php getFiltersSettings of the types groupsList and groupsPersonal;
 * SearchPart answers the other types). Data: data/groups.json ("groups": each with its members, admins, join requests
 * and invited as user ids; "groupBadges": of an academy, groupId 0, or of a group; "badgeAwards":
 * badge, member, awarded by; "academyInvitations": linker, academy, e-mail, user, role).
 */
final class GroupsPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on("ajax/filters/actions.php", "getFiltersSettings", GroupsPart::filters);
        routes.on("groups/ajax/get_elements.php", null, GroupsPart::list);
        routes.on("mobile/groups.php", "get_group_card", r -> {
            JsonObject g = r.store.find("groups", "id", r.param("groupId", ""));
            return g == null ? StandIn.json("error", "Invalid group id") : card(r, g);
        });
        routes.on("mobile/groups.php", "create_group", r -> {
            String title = r.param("title", "").trim();
            if (title.isEmpty()) throw new Reply.Refusal(400, "title needed");
            JsonObject g = r.store.add("groups", StandIn.json("title", title, "description", r.param("description", ""),
                    "introduction", "", "public", "1".equals(r.param("isPublic")) || "true".equals(r.param("isPublic")),
                    "ownerId", r.userId(), "academyId", r.intParam("acad_id", 0), "members", WallPart.array(r.userId()),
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
        routes.on("common/upload/saveimages.php", null, GroupsPart::saveImage);
        routes.on("groups/image.php", null, r -> {
            JsonObject g = group(r, r.param("group_id"));
            if (!has(g, "admins", r.userId())) return StandIn.json("result", "error");
            g.addProperty("removeCover".equals(r.param("action")) ? "cover" : "image", "");
            return StandIn.json("result", "success");
        });
        routes.on("groups/actions/send_invitations.php", null, GroupsPart::invite);
        routes.on("academies/panel/organize/actions.php", "getMain", GroupsPart::invitees);
        routes.on("badges/ajax/badge.php", "getBadges", GroupsPart::badges);
        routes.on("badges/ajax/badge.php", "openBadge", r -> badge(r, r.param("badge_id", ""), r.param("user_id", "")));
        routes.on("ajax/badge/actions.php", "getBadgeMiniPopup", GroupsPart::badgePopup);
        routes.on("badges/ajax/award.php", null, GroupsPart::award);
        routes.on("badges/actions/actions.php", "saveBadge", GroupsPart::saveBadge);
        routes.on("badges/ajax/delete.php", "deleteBadge", r -> {
            JsonObject b = r.store.get("groupBadges", "id", r.param("badge_id", ""));
            r.store.remove("groupBadges", "id", WallPart.str(b, "id"));
            r.store.remove("badgeAwards", "badgeId", WallPart.str(b, "id"));
            return new JsonArray();
        });
        // the screens that e-mail links and notifications open check their target first
        routes.on("mobile/tp.php", "get_curriculum_card_2", GroupsPart::curriculumAccess);
        routes.on("mobile/polls.php", "getPollInfo", GroupsPart::pollInfo);
        routes.on("ajax/ojt/actions.php", "getJobTraining", GroupsPart::jobTrainings);
        routes.on("mobile/profile.php", "check_viewing_permission", r -> {
            String acad = r.param("acadId", "");
            JsonObject u = r.store.get("users", "id", r.param("userId", ""));
            if (!member(r, WallPart.str(u, "id"), acad) || !member(r, r.userId(), acad)) return StandIn.json("error", "no permission");
            return StandIn.json("data", StandIn.json("userData", StandIn.json("firstname", WallPart.str(u, "firstname"),
                    "lastname", WallPart.str(u, "lastname"), "photo", "{standin}/img/user" + WallPart.str(u, "id") + ".png")));
        });
        routes.on("mobile.php", "verify_join_invitation", r -> {
            JsonObject inv = invitation(r, r.param("acadId", ""), r.param("linker", ""));
            boolean valid = inv != null && WallPart.str(inv, "email").equalsIgnoreCase(r.param("email", ""));
            return StandIn.json("is_valid", valid, "user_id", valid ? inv.get("userId").getAsLong() : 0);
        });
        routes.on("mobile.php", "get_academy_info", r -> {
            JsonObject a = r.store.get("academies", "id", r.param("acadId", ""));
            JsonObject inv = r.store.where("academyInvitations", i -> WallPart.str(i, "academyId").equals(WallPart.str(a, "id"))
                    && WallPart.str(i, "userId").equals(r.userId())).stream().findFirst().orElse(null);
            return StandIn.json("name", WallPart.str(a, "name"), "profile_image", WallPart.str(a, "logo"),
                    "role", inv == null ? "" : WallPart.str(inv, "role"));
        });
        routes.on("mobile.php", "join_academy", r -> {
            JsonObject inv = invitation(r, r.param("acadId", ""), r.param("linker", ""));
            if (inv == null || !WallPart.str(inv, "userId").equals(r.userId())) return StandIn.json("result", "error");
            r.store.add("memberships", StandIn.json("userId", r.userId(), "academyId", inv.get("academyId").getAsInt(), "role", "learner"));
            r.store.remove("academyInvitations", "linker", WallPart.str(inv, "linker"));
            return StandIn.json("result", "success");
        });
    }

    static boolean member(Request r, String userId, String academyId) {
        return !r.store.where("memberships", m -> WallPart.str(m, "userId").equals(userId) && WallPart.str(m, "academyId").equals(academyId)).isEmpty();
    }

    private static JsonObject invitation(Request r, String academyId, String linker) {
        return r.store.where("academyInvitations", i -> WallPart.str(i, "academyId").equals(academyId)
                && WallPart.str(i, "linker").equals(linker)).stream().findFirst().orElse(null);
    }

    /** get_curriculum_card_2: a curriculum of the academy that is public or that the user is enrolled in; else an error. */
    private static Object curriculumAccess(Request r) {
        JsonObject c = r.store.find("curricula", "id", r.param("tpId", ""));
        boolean enrolled = c != null && CoursesPart.tpRecord(r, c, r.userId()) != null;
        if (c == null || !WallPart.str(c, "academyId").equals(r.param("acadId", "")) || !(enrolled || WallPart.bool(c, "public", false))) {
            return StandIn.json("error", "no access");
        }
        return StandIn.json("curriculum", StandIn.json("id", c.get("id").getAsInt(), "title", WallPart.str(c, "title"),
                "description", WallPart.str(c, "description"), "imageUrl", WallPart.str(c, "image"), "enrollable", !enrolled));
    }

    /** getPollInfo: a poll still open to the user (complianceVisible), or "deleted" for one that is gone. */
    private static Object pollInfo(Request r) {
        JsonObject p = r.store.find("polls", "id", r.param("pollId", ""));
        if (p == null) return StandIn.json("error", "deleted");
        boolean answered = !r.store.where("pollResponses", a -> WallPart.str(a, "pollId").equals(WallPart.str(p, "id"))
                && WallPart.str(a, "userId").equals(r.userId())).isEmpty();
        return StandIn.json("poll", StandIn.json("id", p.get("id").getAsInt(), "title", WallPart.str(p, "title"),
                "description", WallPart.str(p, "description"), "anonymous", false,
                "complianceVisible", !answered || WallPart.bool(p, "allowRetake", false)));
    }

    /** getJobTraining: the job trainings of the user, as trainer (level 1, visible) or trainee (locked). */
    private static Object jobTrainings(Request r) {
        String me = r.userId();
        JsonArray out = new JsonArray();
        for (JsonObject t : r.store.where("ojtTrainings", t -> true)) {
            boolean trainer = t.getAsJsonArray("trainerIds").contains(new JsonPrimitive(me));
            boolean trainee = t.getAsJsonArray("traineeIds").contains(new JsonPrimitive(me));
            if (!trainer && !trainee) continue;
            out.add(StandIn.json("id", t.get("id").getAsInt(), "name", WallPart.str(t, "title"), "level", trainer ? 1 : 2,
                    "active", true, "visible", trainer, "locked", !trainer));
        }
        return StandIn.json("status", 200, "message", out.isEmpty() ? "You have no job trainings" : "", "data", StandIn.json("trainings", out));
    }

    /** saveimages.php of a group's logo (type 24, answered with "url") or cover (type 12, answered with "file"). */
    private static Object saveImage(Request r) {
        if (!"groups".equals(r.param("source"))) return Routes.NEXT;
        JsonObject g = group(r, r.param("sourceId"));
        if (!has(g, "admins", r.userId())) return StandIn.json("error", "Only the group's admins may change its images");
        String name = r.param("file", "").replaceAll(".*/", "");
        if (name.isEmpty()) return StandIn.json("error", "No file was given");
        String src = "{standin}/img/" + name;
        g.addProperty("24".equals(r.param("type")) ? "image" : "cover", src);
        return StandIn.json("url", src, "file", src);
    }

    /** send_invitations.php: the picked members (lists[friends][i][id]) or e-mail addresses (lists[emails][i]) are invited; a message sent with them is kept as the group's inviteMessage. */
    private static Object invite(Request r) {
        JsonObject g = group(r, r.param("id"));
        for (int i = 0; r.param("lists[friends][" + i + "][id]") != null; i++) add(g, "invited", r.param("lists[friends][" + i + "][id]"));
        for (int i = 0; r.param("lists[emails][" + i + "]") != null; i++) add(g, "invitedEmails", r.param("lists[emails][" + i + "]"));
        if (r.param("message") != null) g.addProperty("inviteMessage", r.param("message"));
        return new JsonArray();
    }

    /** getMain of a group's invitation (type group): the academy's people, its members marked "required" (already in). */
    private static Object invitees(Request r) {
        if (!"group".equals(r.param("type")) && !"group_register".equals(r.param("type"))) return Routes.NEXT;
        JsonObject g = group(r, r.param("id"));
        JsonObject reply = (JsonObject) AssignmentsPart.getMain(r);
        for (JsonElement p : reply.getAsJsonArray("people")) {
            p.getAsJsonObject().addProperty("required", has(g, "members", WallPart.str(p.getAsJsonObject(), "id")));
        }
        return reply;
    }

    private static List<JsonObject> awards(Request r, String badgeId, String userId) {
        return r.store.where("badgeAwards", a -> WallPart.str(a, "badgeId").equals(badgeId) && WallPart.str(a, "userId").equals(userId));
    }

    /** getBadges: the academy's badges and the group's own; given a member, those they hold are not faded. */
    private static Object badges(Request r) {
        String acad = r.param("academyId", "");
        String groupId = r.param("groupId", "0");
        String userId = r.param("userId");
        JsonArray out = new JsonArray();
        for (JsonObject b : r.store.where("groupBadges", b -> WallPart.str(b, "academyId").equals(acad)
                && ("0".equals(WallPart.str(b, "groupId")) || WallPart.str(b, "groupId").equals(groupId)))) {
            out.add(StandIn.json("id", b.get("id").getAsInt(), "title", WallPart.str(b, "title"), "urlImage", WallPart.str(b, "image"),
                    "details", WallPart.str(b, "description"), "select", WallPart.str(b, "select"),
                    "opacity", userId != null && awards(r, WallPart.str(b, "id"), userId).isEmpty()));
        }
        return StandIn.json("badges", out);
    }

    /** openBadge: a badge as the award screen reads it, with the member's awards and those the asking user gave. */
    private static Object badge(Request r, String badgeId, String userId) {
        JsonObject b = r.store.get("groupBadges", "id", badgeId);
        List<JsonObject> held = awards(r, badgeId, userId);
        long mine = held.stream().filter(a -> WallPart.str(a, "by").equals(r.userId())).count();
        JsonObject reply = StandIn.json("awardable", 1, "NumOfAwards", held.size(), "NumOfAwardsByUser", mine,
                "title", WallPart.str(b, "title"), "description", WallPart.str(b, "description"), "thumb", WallPart.str(b, "image"),
                "ownerType", "0".equals(WallPart.str(b, "groupId")) ? "Academy" : "Group", "canAwarded", !userId.equals(r.userId()),
                "showAwardButton", !userId.equals(r.userId()), "showRevokeButton", mine > 0);
        if (!held.isEmpty()) reply.add("alreadyAwarded", held.get(0));
        return reply;
    }

    /** getBadgeMiniPopup: a badge the member holds, with who awarded it. */
    private static Object badgePopup(Request r) {
        JsonObject b = r.store.get("groupBadges", "id", r.param("badgeId", ""));
        List<JsonObject> held = awards(r, WallPart.str(b, "id"), r.param("user_id", ""));
        String by = held.isEmpty() ? "" : WallPart.name(r.store.get("users", "id", WallPart.str(held.get(0), "by")));
        return StandIn.json("data", StandIn.json("badge", StandIn.json("title", WallPart.str(b, "title"),
                "description", WallPart.str(b, "description"), "image", WallPart.str(b, "image"), "by", by,
                "showRevoke", held.stream().anyMatch(a -> WallPart.str(a, "by").equals(r.userId())))));
    }

    /** award.php: awardBadge adds one award of the asking user; revokeBadge takes one of theirs back. */
    private static Object award(Request r) {
        String badgeId = WallPart.str(r.store.get("groupBadges", "id", r.param("badge_id", "")), "id");
        String userId = r.param("user_id", "");
        if ("awardBadge".equals(r.param("action"))) {
            r.store.add("badgeAwards", StandIn.json("badgeId", badgeId, "userId", userId, "by", r.userId()));
        } else {
            for (JsonObject a : awards(r, badgeId, userId)) {
                if (WallPart.str(a, "by").equals(r.userId())) {
                    r.store.list("badgeAwards").remove(a);
                    break;
                }
            }
        }
        return new JsonArray();
    }

    /** saveBadge: edits the badge of "badgeId", else adds one for the scope in "select" (i_academy or g_group). */
    private static Object saveBadge(Request r) {
        String title = r.param("title", "").trim();
        if (title.isEmpty()) throw new Reply.Refusal(400, "title needed");
        JsonObject b = r.param("badgeId") != null ? r.store.get("groupBadges", "id", r.param("badgeId"))
                : r.store.add("groupBadges", StandIn.json("select", r.param("select", "")));
        String select = WallPart.str(b, "select");
        if (!b.has("academyId")) {
            b.addProperty("academyId", select.startsWith("i_") ? select.substring(2) : "8723");
            b.addProperty("groupId", select.startsWith("g_") ? select.substring(2) : "0");
        }
        b.addProperty("title", title);
        b.addProperty("description", r.param("description", ""));
        if (r.param("image") != null) {
            JsonObject file = r.store.find("storedFiles", "key", r.param("image"));
            b.addProperty("image", file != null ? StandIn.BASE + WallPart.str(file, "path") : "{standin}/img/" + r.param("image"));
        }
        return new JsonArray();
    }

    /** getFiltersSettings of the groups list: the sort of the default settings (SearchPart's) and the groups' type (all or mine). */
    private static Object filters(Request r) {
        String type = r.param("type", "");
        if (!type.equals("groupsList") && !type.equals("groupsPersonal")) return Routes.NEXT;
        JsonObject defaults = r.store.get("filterSettings", "type", "default");
        JsonArray list = defaults.getAsJsonArray("list").deepCopy();
        JsonObject values = defaults.getAsJsonObject("values").deepCopy();
        list.add(StandIn.json("id", "type_id", "title", "Groups", "type", "radio", "options", options("0", "All groups", "1", "My groups")));
        values.addProperty("type_id", "0");
        return StandIn.json("status", 200, "message", "", "data", StandIn.json("type", type,
                "filters", StandIn.json("values", values, "list", list)));
    }

    private static JsonArray options(String... idTitle) {
        JsonArray out = new JsonArray();
        for (int i = 0; i + 1 < idTitle.length; i += 2) out.add(StandIn.json("id", idTitle[i], "title", idTitle[i + 1], "name", idTitle[i + 1]));
        return out;
    }

    /** The groups of the academy (or the user's own), searched by title, filtered to mine with type_id=1, in the order asked (sorting {"title" or a date: 1 ascending, 2 descending}). */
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
        Comparator<JsonObject> order = byTitle ? Comparator.comparing((JsonObject g) -> WallPart.str(g, "title"))
                : Comparator.comparingLong((JsonObject g) -> g.get("timeAdded").getAsLong());
        list.sort(r.param("sorting", "").endsWith(":1}") ? order : order.reversed());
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
                            "canBeAddedAsAdmin", admin && !uid.equals(me) && !uid.equals(WallPart.str(g, "ownerId")), "isAdmin", has(g, "admins", uid),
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
                if (!has(g, "admins", me)) return StandIn.json("return", "error");
                String who = r.param("user_id", "");
                if ("1".equals(r.param("admin"))) add(g, "admins", who);
                else g.getAsJsonArray("admins").remove(new JsonPrimitive(who));
                // SetAdminTask reads true as "no longer admin", false as "made admin".
                return StandIn.json("return", !"1".equals(r.param("admin")));
            }
            default:
                throw new Reply.Refusal(404, "groups/actions/actions.php has no action " + action);
        }
    }
}
