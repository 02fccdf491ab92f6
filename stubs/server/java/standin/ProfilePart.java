package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's server, part "profile": the requests of that part's screens. Data: data/profile.json
 * (friendRequests between the users of start.json, pending / accepted / declined; friendships).
 */
final class ProfilePart implements Part {

    @Override
    public void register(Routes routes) {
        routes.on("mobile/profile.php", "get_friend_requests", ProfilePart::friendRequests);
        routes.on("mobile/profile.php", "add_friend", ProfilePart::addFriend);
        routes.on("profile/ajax/actions.php", "acceptFriendship", r -> answer(r, true));
        routes.on("profile/ajax/actions.php", "declineFriendship", r -> answer(r, false));
        routes.on("academies/ajax/friends.php", "getAcadFriends", r -> members(r, true));
        routes.on("academies/ajax/members.php", "getAcadMembers", r -> members(r, false));
        routes.on("friends/ajax/actions.php", "5", r -> members(r, true));
        routes.on("academies/ajax/friends.php", "deleteFriend", ProfilePart::deleteFriend);
        routes.on("friends/ajax/actions.php", "6", ProfilePart::deleteFriend);
        routes.on("mobile/profile.php", "get_badges_system", r -> badges(r, "systemBadges", null));
        routes.on("mobile/profile.php", "get_badges_games", r -> badges(r, "gameBadges", r.param("acadId", "")));
        routes.on("mobile/profile.php", "get_how_to_earn", ProfilePart::howToEarn);
        routes.on("mobile/profile.php", "get_countries", r -> StandIn.json("countries", r.store.list("profileCountries")));
        routes.on("mobile/profile.php", "save_basic_info", ProfilePart::saveBasicInfo);
        routes.on("mobile/profile.php", "save_education", r -> saveList(r, "education", "profileEducation", "school"));
        routes.on("mobile/profile.php", "save_experience", r -> saveList(r, "experience", "profileExperience", "company"));
        String[][] kinds = {{"get_course_certifications", "course", "course"}, {"get_curriculum_certifications", "curriculum", "curriculum"},
                {"get_event_certifications", "event", "event"}, {"get_external_certifications", "external", "external"},
                {"get_external_course_certifications", "externalCourse", "externalCourse"}};
        for (String[] kind : kinds) routes.on("mobile/profile.php", kind[0], r -> certifications(r, kind[1], kind[2]));
    }

    static final int PAGE = 10;

    /** The ids of userId's friends (friendships either way). */
    static java.util.Set<String> friendsOf(Request r, String userId) {
        java.util.Set<String> ids = new java.util.LinkedHashSet<>();
        for (JsonObject f : r.store.where("friendships", o -> true)) {
            if (f.get("userId").getAsString().equals(userId)) ids.add(f.get("friendId").getAsString());
            if (f.get("friendId").getAsString().equals(userId)) ids.add(f.get("userId").getAsString());
        }
        return ids;
    }

    /**
     * A user's friends (of the academy acadId, when given) or the academy's members, as member rows, filtered by
     * search (name or e-mail) and paged by offset.
     */
    private static Object members(Request r, boolean friends) {
        String userId = r.param("userId", r.userId());
        String acadId = r.param("acadId");
        java.util.Set<String> inAcademy = new java.util.HashSet<>();
        for (JsonObject m : r.store.where("memberships", o -> acadId == null || o.get("academyId").getAsString().equals(acadId))) {
            inAcademy.add(m.get("userId").getAsString());
        }
        java.util.Collection<String> ids = friends ? friendsOf(r, userId) : inAcademy;
        String search = r.param("search", "").toLowerCase();
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (String id : ids) {
            if (!inAcademy.contains(id)) continue;
            JsonObject user = r.store.find("users", "id", id);
            if (user == null) continue;
            String name = user.get("firstname").getAsString() + " " + user.get("lastname").getAsString();
            if (!search.isEmpty() && !name.toLowerCase().contains(search) && !user.get("email").getAsString().contains(search)) continue;
            rows.add(StandIn.json("id", Long.parseLong(id), "name", name, "image", StandIn.BASE + "img/user" + id + ".png",
                    "email", user.get("email"), "acadId", acadId == null ? 0 : Long.parseLong(acadId), "canSend", 1));
        }
        int offset = r.intParam("offset", 0);
        return StandIn.json("data", Store.page(rows, offset, PAGE), "more", offset + PAGE < rows.size());
    }

    /** deleteFriend (action 6 without an academy): userId and deleteId are friends no more. */
    private static Object deleteFriend(Request r) {
        String userId = r.param("userId", r.userId());
        String other = r.param("deleteId", "");
        if (!userId.equals(r.userId())) return StandIn.json("error", "You can only remove your own friends");
        int removed = 0;
        for (JsonObject f : r.store.where("friendships", o -> (o.get("userId").getAsString().equals(userId) && o.get("friendId").getAsString().equals(other))
                || (o.get("userId").getAsString().equals(other) && o.get("friendId").getAsString().equals(userId)))) {
            r.store.list("friendships").remove(f);
            removed++;
        }
        return removed > 0 ? StandIn.json("status", "ok") : StandIn.json("error", "Not a friend");
    }

    /** A user's badge progress (of one academy for games): a top-level array, as Activity_SystemBadges reads it. */
    private static Object badges(Request r, String list, String academyId) {
        String userId = r.param("userId", r.userId());
        JsonArray out = new JsonArray();
        for (JsonObject b : r.store.where(list, o -> o.get("userId").getAsString().equals(userId)
                && (academyId == null || o.get("academyId").getAsString().equals(academyId)))) {
            JsonObject copy = b.deepCopy();
            copy.remove("userId");
            out.add(copy);
        }
        return out;
    }

    /** The rules that earn credits in a game of the academy. */
    private static Object howToEarn(Request r) {
        String gameId = r.param("gameId", "");
        String acadId = r.param("acadId", "");
        JsonArray rules = new JsonArray();
        for (JsonObject rule : r.store.where("profileCreditRules", o -> o.get("gameId").getAsString().equals(gameId)
                && o.get("academyId").getAsString().equals(acadId))) {
            JsonObject copy = rule.deepCopy();
            copy.remove("gameId");
            copy.remove("academyId");
            rules.add(copy);
        }
        return StandIn.json("rules", rules, "types", new JsonArray(), "requestsCount", 0);
    }

    /** A user's certifications of one kind in the academy, under the kind's key, paged by offset and limit. */
    private static Object certifications(Request r, String type, String key) {
        String userId = r.param("userId", r.userId());
        String acadId = r.param("acadId", "");
        java.util.List<JsonObject> mine = r.store.where("profileCertifications", o -> o.get("userId").getAsString().equals(userId)
                && o.get("academyId").getAsString().equals(acadId) && o.get("type").getAsString().equals(type));
        int offset = r.intParam("offset", 0);
        int limit = r.intParam("limit", 20);
        JsonArray page = new JsonArray();
        for (com.google.gson.JsonElement e : Store.page(mine, offset, limit)) {
            JsonObject copy = e.getAsJsonObject().deepCopy();
            copy.remove("userId");
            copy.remove("academyId");
            page.add(copy);
        }
        return StandIn.json(key, page, "more", offset + limit < mine.size());
    }

    /**
     * save_education / save_experience: the signed-in user's whole list (JSON {education|experience: [...]}) takes
     * the place of the one kept; each entry needs its school or company.
     */
    private static Object saveList(Request r, String key, String collection, String required) {
        String me = r.userId();
        com.google.gson.JsonElement body = r.json();
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has(key)) return StandIn.json("error", "Nothing to save");
        JsonArray items = body.getAsJsonObject().getAsJsonArray(key);
        for (com.google.gson.JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has(required) || o.get(required).getAsString().trim().isEmpty()) return StandIn.json("error", "Please fill in the " + required);
        }
        r.store.remove(collection, "userId", me);
        int position = 0;
        for (com.google.gson.JsonElement e : items) {
            JsonObject kept = e.getAsJsonObject().deepCopy();
            kept.remove("id");
            kept.addProperty("userId", me);
            kept.addProperty("position", position++);
            r.store.add(collection, kept);
        }
        return StandIn.json("status", "ok");
    }

    /** save_basic_info (JSON name, surname, country_id, bio) of the signed-in user. */
    private static Object saveBasicInfo(Request r) {
        String me = r.userId();
        String name = r.param("name", "").trim();
        String surname = r.param("surname", "").trim();
        if (name.isEmpty() || surname.isEmpty()) return StandIn.json("error", "Name and surname are required");
        if (r.store.find("profileCountries", "id", r.param("country_id", "")) == null) {
            return StandIn.json("error", "Please choose a country");
        }
        JsonObject details = r.store.find("profileDetails", "userId", me);
        if (details == null) details = r.store.add("profileDetails", StandIn.json("userId", me));
        details.addProperty("name", name);
        details.addProperty("surname", surname);
        details.addProperty("countryId", r.intParam("country_id", 0));
        details.addProperty("bio", r.param("bio", ""));
        return StandIn.json("status", "ok");
    }

    /** The pending requests sent to the signed-in user, each with its sender as a member row. */
    private static Object friendRequests(Request r) {
        String me = r.userId();
        JsonArray data = new JsonArray();
        for (JsonObject request : r.store.where("friendRequests", o -> o.get("toUserId").getAsString().equals(me)
                && o.get("status").getAsString().equals("pending"))) {
            JsonObject sender = r.store.get("users", "id", request.get("fromUserId").getAsString());
            String id = sender.get("id").getAsString();
            data.add(StandIn.json("id", Long.parseLong(id),
                    "name", sender.get("firstname").getAsString() + " " + sender.get("lastname").getAsString(),
                    "image", StandIn.BASE + "img/user" + id + ".png", "email", sender.get("email"),
                    "acadId", r.intParam("acadId", 0), "canSend", 1, "message", request.get("message")));
        }
        return StandIn.json("data", data);
    }

    /** add_friend: a pending request from the signed-in user to userId, with its message. */
    private static Object addFriend(Request r) {
        String me = r.userId();
        String to = r.param("userId", "");
        if (r.store.find("users", "id", to) == null) return StandIn.json("result", "error", "error", "No such user");
        if (r.store.where("friendRequests", o -> o.get("fromUserId").getAsString().equals(me)
                && o.get("toUserId").getAsString().equals(to) && o.get("status").getAsString().equals("pending")).isEmpty()) {
            r.store.add("friendRequests", StandIn.json("fromUserId", me, "toUserId", to,
                    "message", r.param("message", ""), "status", "pending"));
        }
        return StandIn.json("result", "success");
    }

    /** acceptFriendship / declineFriendship of the pending request that userId sent to the signed-in user. */
    private static Object answer(Request r, boolean accept) {
        String me = r.userId();
        String from = r.param("userId", "");
        java.util.List<JsonObject> pending = r.store.where("friendRequests", o -> o.get("fromUserId").getAsString().equals(from)
                && o.get("toUserId").getAsString().equals(me) && o.get("status").getAsString().equals("pending"));
        if (pending.isEmpty()) return StandIn.json("status", "ok", "error", "This friend request is no longer pending");
        pending.get(0).addProperty("status", accept ? "accepted" : "declined");
        if (accept) r.store.add("friendships", StandIn.json("userId", me, "friendId", from));
        return StandIn.json("status", "ok");
    }
}
