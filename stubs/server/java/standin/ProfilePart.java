package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's server: the requests of the profile screens. Data: data/profile.json
 * (friendRequests between the users of start.json, pending / accepted / declined; friendships; the profiles'
 * details and sections, profileDetails and the profile* lists); the certificates are settings.json's userCertificates.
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
        routes.on("mobile/profile.php", "get_profile", ProfilePart::profile);
        routes.on("mobile/profile.php", "get_edit_permissions", ProfilePart::editPermissions);
        routes.on("mobile/profile.php", "get_languages", r -> StandIn.json("languages", r.store.list("profileLanguageOptions")));
        routes.on("mobile/profile.php", "save_languages", ProfilePart::saveLanguages);
        routes.on("mobile/profile.php", "save_custom_fields", ProfilePart::saveCustomFields);
    }

    /** The user's rows of a collection (of the academy, when its rows name one), without those two keys. */
    private static JsonArray rowsOf(Request r, String collection, String userId, String academyId) {
        JsonArray out = new JsonArray();
        for (JsonObject o : r.store.where(collection, o -> o.get("userId").getAsString().equals(userId)
                && (!o.has("academyId") || o.get("academyId").getAsString().equals(academyId)))) {
            JsonObject copy = o.deepCopy();
            copy.remove("userId");
            copy.remove("academyId");
            out.add(copy);
        }
        return out;
    }

    /** A user as a row of a profile's friends or members strip. */
    private static JsonObject strip(Request r, String id) {
        JsonObject u = r.store.get("users", "id", id);
        return StandIn.json("id", Long.parseLong(id), "name", u.get("firstname").getAsString() + " " + u.get("lastname").getAsString(),
                "image", StandIn.BASE + "img/user" + id + ".png");
    }

    /**
     * get_profile: userId's profile in the academy as the signed-in user sees it: name, country and bio
     * (profileDetails), photo (the latest saveimages.php upload of source user), friendship state with the viewer,
     * what the viewer may do, section visibility, languages, education, experience, social badges, friends,
     * members, knowledge topics, rankings, custom fields, credits (earned under the credit rules; pending creditRequests) and score (gamificationPoints).
     */
    private static Object profile(Request r) {
        String me = r.userId();
        String userId = r.param("userId", me);
        String acadId = r.param("acadId", "0");
        JsonObject user = r.store.find("users", "id", userId);
        JsonObject details = r.store.find("profileDetails", "userId", userId);
        if (user == null || details == null) return StandIn.json("error", "No such user");
        boolean mine = userId.equals(me);
        boolean friends = friendsOf(r, me).contains(userId);
        boolean sent = !r.store.where("friendRequests", o -> o.get("fromUserId").getAsString().equals(me)
                && o.get("toUserId").getAsString().equals(userId) && o.get("status").getAsString().equals("pending")).isEmpty();
        boolean received = !r.store.where("friendRequests", o -> o.get("fromUserId").getAsString().equals(userId)
                && o.get("toUserId").getAsString().equals(me) && o.get("status").getAsString().equals("pending")).isEmpty();
        boolean manager = !r.store.where("memberships", o -> o.get("userId").getAsString().equals(me)
                && o.get("academyId").getAsString().equals(acadId) && o.get("role").getAsString().equals("manager")).isEmpty();
        String image = StandIn.BASE + "img/user" + userId + ".png";
        for (JsonObject f : r.store.where("storedFiles", o -> "user".equals(o.has("source") ? o.get("source").getAsString() : null)
                && userId.equals(o.get("sourceId").getAsString()))) {
            image = StandIn.BASE + f.get("path").getAsString();
        }
        JsonObject country = r.store.find("profileCountries", "id", details.get("countryId").getAsString());
        JsonArray languages = rowsOf(r, "profileLanguages", userId, acadId);
        for (com.google.gson.JsonElement l : languages) {
            JsonObject level = r.store.find("profileLanguageLevels", "id", l.getAsJsonObject().get("level").getAsString());
            l.getAsJsonObject().addProperty("levelName", level == null ? "" : level.get("name").getAsString());
        }
        JsonArray education = new JsonArray();
        for (JsonObject e : r.store.where("profileEducation", o -> o.get("userId").getAsString().equals(userId))) {
            education.add(StandIn.json("id", e.get("position"), "school", e.get("school"), "degree", e.get("degree"),
                    "description", e.get("description"), "year", e.get("year")));
        }
        JsonArray friendRows = new JsonArray();
        java.util.Set<String> friendIds = friendsOf(r, userId);
        for (String id : friendIds) friendRows.add(strip(r, id));
        JsonArray members = new JsonArray();
        for (JsonObject m : r.store.where("memberships", o -> o.get("academyId").getAsString().equals(acadId)
                && !o.get("userId").getAsString().equals(userId))) {
            members.add(strip(r, m.get("userId").getAsString()));
        }
        int score = 0;
        for (JsonObject p : r.store.where("gamificationPoints", o -> o.get("userId").getAsString().equals(userId)
                && o.get("academyId").getAsString().equals(acadId))) {
            score += p.get("points").getAsInt();
        }
        int requests = r.store.where("creditRequests", o -> o.get("userId").getAsString().equals(userId)
                && o.get("academyId").getAsString().equals(acadId) && o.get("status").getAsString().equals("pending")).size();
        JsonObject academy = r.store.find("academies", "id", acadId);
        return StandIn.json("profile", StandIn.json(
                "timestamp", Long.parseLong(userId), "duration", Long.parseLong(acadId),
                "title", details.get("name"), "subtitle", details.get("surname"), "notes", details.get("bio"),
                "description", details.get("headline"), "imageUrl", image, "count", friendIds.size(),
                "pending", !mine && !friends && !received, "locked", sent, "archived", received,
                "editable", mine, "canSendMessage", !mine, "canAwardBadges", !mine && manager, "canAddCredits", mine,
                "status", StandIn.json("active", academy != null, "hasImage", academy != null, "url", academy == null ? "" : academy.get("logo")),
                "schedule", details.get("gameLevel"),
                "settings", StandIn.json("rules", DashOtherPart.earnedCredits(r, userId, acadId), "types", r.store.list("profileCreditTypes"),
                        "requestsCount", requests),
                "score", StandIn.json("label", "000000".substring(Math.min(6, String.valueOf(score).length())), "value", score),
                "owner", StandIn.json("public", true, "level", 0, "languages", languages, "levels", r.store.list("profileLanguageLevels")),
                "country", country == null ? null : country,
                "visibility", details.get("visibility"),
                "education", education,
                "experience", rowsOf(r, "profileExperience", userId, acadId),
                "badges", rowsOf(r, "profileBadges", userId, acadId),
                "friends", friendRows, "members", members,
                "units", details.get("units"),
                "knowledge", rowsOf(r, "profileKnowledge", userId, acadId),
                "rankings", rowsOf(r, "profileRankings", userId, acadId),
                "customFields", rowsOf(r, "profileCustomFields", userId, acadId)));
    }

    /** What the signed-in user may edit of userId's profile: the academy's permissions, on the user's own profile only. */
    private static Object editPermissions(Request r) {
        JsonObject allowed = r.store.find("profileEditPermissions", "academyId", r.param("acadId", ""));
        if (allowed == null || !r.param("userId", "").equals(r.userId())) return StandIn.json("canEditName", false);
        JsonObject copy = allowed.deepCopy();
        copy.remove("academyId");
        return copy;
    }

    /** save_languages (JSON languages [{code, name, level, active}]): the signed-in user's languages; one is needed. */
    private static Object saveLanguages(Request r) {
        com.google.gson.JsonElement body = r.json();
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("languages")
                || body.getAsJsonObject().getAsJsonArray("languages").size() == 0) {
            return StandIn.json("error", "Please add a language");
        }
        r.store.remove("profileLanguages", "userId", r.userId());
        for (com.google.gson.JsonElement e : body.getAsJsonObject().getAsJsonArray("languages")) {
            JsonObject kept = e.getAsJsonObject().deepCopy();
            kept.addProperty("userId", r.userId());
            r.store.add("profileLanguages", kept);
        }
        return StandIn.json("status", "ok");
    }

    /** save_custom_fields (JSON customFields [{id, value, ultipro}]): the values of the user's editable fields. */
    private static Object saveCustomFields(Request r) {
        com.google.gson.JsonElement body = r.json();
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("customFields")) return StandIn.json("error", "Nothing to save");
        String acadId = r.param("acadId", "");
        for (com.google.gson.JsonElement e : body.getAsJsonObject().getAsJsonArray("customFields")) {
            JsonObject given = e.getAsJsonObject();
            for (JsonObject field : r.store.where("profileCustomFields", o -> o.get("userId").getAsString().equals(r.userId())
                    && o.get("academyId").getAsString().equals(acadId) && o.get("id").getAsString().equals(given.get("id").getAsString()))) {
                if (!field.get("editable").getAsBoolean()) {
                    if (!field.get("value").getAsString().equals(given.get("value").getAsString())) {
                        return StandIn.json("error", field.get("name").getAsString() + " cannot be changed");
                    }
                    continue;
                }
                field.add("value", given.get("value"));
                field.addProperty("visible", "1".equals(given.get("ultipro").getAsString()));
            }
        }
        return StandIn.json("status", "ok");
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

    /** The rules that earn credits in a game of the academy: the academy's credit rules (creditRules) of the game. */
    private static Object howToEarn(Request r) {
        String gameId = r.param("gameId", "");
        String acadId = r.param("acadId", "");
        JsonArray rules = new JsonArray();
        for (JsonObject rule : r.store.where("creditRules", o -> o.has("gameId") && o.get("gameId").getAsString().equals(gameId)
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
        java.util.List<JsonObject> mine = SettingsPart.certificates(r, userId, acadId, type);
        int offset = r.intParam("offset", 0);
        int limit = r.intParam("limit", 20);
        JsonArray page = new JsonArray();
        for (com.google.gson.JsonElement e : Store.page(mine, offset, limit)) {
            JsonObject copy = e.getAsJsonObject();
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
