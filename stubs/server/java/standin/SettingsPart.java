/*
 * Registers handlers on Routes by path and action; each reads or changes records in the request's
 * store and answers a JSON object built with StandIn.json. The privacy handlers share one
 * privacyPrefs record per user, which privacyOf creates with empty values the first time any of
 * them runs. Credit requests start as pending through uploadUserCredits. The owner can then set
 * one to cancelled, and a manager (checked by requireManager against memberships) can set it to
 * accepted or declined, but only while it is still pending. The leaderboard sums points per user
 * in ranking, lists the first LEADERS entries, and calls ranking again for every category of the
 * academy to find the user's best one. The getMain and POST dropdowns.php handlers return
 * Routes.NEXT when the page parameter is not theirs, which passes the request on to the next
 * handler registered for that key.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's server: languages, help tickets, privacy settings,
 * birthdate, password recovery questions, certificates, credit requests, award badges and the
 * leaderboard. Data: data/settings.json (appLanguages, helpTickets, privacyBlocks, privacyPrefs,
 * recoveryQuestionPool, recoveryAnswers, userCertificates, creditRequests, awardBadges,
 * gamificationCategories, gamificationPoints); a user's own credits also read the credits earned under the credit rules
 * (dash-other.json's creditAwards) and profile.json's profileCreditTypes. A course's certificate names its course (courseId).
 */
final class SettingsPart implements Part {

    /** The signed-in user's privacy choices (privacyPrefs: userId, values {optionId: 1|3|4}, isanonymous, leaderboard). */
    static JsonObject privacyOf(Request r) {
        String me = r.userId();
        JsonObject prefs = r.store.find("privacyPrefs", "userId", me);
        if (prefs == null) {
            prefs = r.store.add("privacyPrefs", StandIn.json("userId", me, "values", new JsonObject(), "isanonymous", false, "leaderboard", false));
        }
        return prefs;
    }

    /**
     * The user's certificates in the academy (kind null: all kinds), as the screens read them: a course's certificate
     * (courseId) takes its name and address from the course, the one record of it that the course card's also reads.
     */
    static java.util.List<JsonObject> certificates(Request r, String userId, String academyId, String kind) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject c : r.store.where("userCertificates", c -> HomePart.is(c, "userId", userId) && HomePart.is(c, "academyId", academyId)
                && (kind == null || HomePart.is(c, "kind", kind)))) {
            JsonObject copy = c.deepCopy();
            JsonObject course = c.has("courseId") ? r.store.find("courses", "id", c.get("courseId").getAsString()) : null;
            if (course != null) {
                copy.add("name", course.get("title"));
                copy.add("courseUrl", course.get("url"));
            }
            out.add(copy);
        }
        return out;
    }

    @Override
    public void register(Routes routes) {
        // the languages the academy offers, the user's own one marked
        routes.on("mobile/language.php", "get_languages", r -> {
            JsonObject user = r.requireUser();
            String mine = user.has("language") ? user.get("language").getAsString() : "en_US";
            JsonArray out = new JsonArray();
            for (JsonObject l : r.store.where("appLanguages", l -> true)) {
                out.add(StandIn.json("code", l.get("code").getAsString(), "name", l.get("name").getAsString(),
                        "selected", l.get("code").getAsString().equals(mine)));
            }
            return StandIn.json("languages", out);
        });
        // sets the user's language; get_academy then answers it as language_code
        routes.on("mobile/language.php", "set_language", r -> {
            JsonObject user = r.requireUser();
            String code = r.param("language_code", "");
            if (r.store.find("appLanguages", "code", code) == null) return StandIn.json("error", "Unknown language");
            user.addProperty("language", code);
            return StandIn.json("language_code", code);
        });
        // the user's privacy settings: the blocks of data/settings.json with the user's own choices
        routes.on("user/settings/ajax/actions.php", "getPrivacySettings", r -> {
            JsonObject prefs = privacyOf(r);
            JsonArray blocks = new JsonArray();
            for (JsonObject b : r.store.where("privacyBlocks", b -> true)) {
                JsonObject block = b.deepCopy();
                JsonObject user = r.requireUser();
                for (com.google.gson.JsonElement sub : block.getAsJsonArray("sub_blocks")) {
                    if (sub.getAsJsonObject().get("id").getAsInt() == 99 && user.has("birthdate")) sub.getAsJsonObject().add("value", user.get("birthdate"));
                    JsonArray settings = sub.getAsJsonObject().getAsJsonArray("settings");
                    if (settings == null) continue;
                    for (com.google.gson.JsonElement o : settings) {
                        JsonObject option = o.getAsJsonObject();
                        String id = option.get("id").getAsString();
                        if (prefs.getAsJsonObject("values").has(id)) option.add("value", prefs.getAsJsonObject("values").get(id));
                    }
                }
                blocks.add(block);
            }
            return StandIn.json("blocks", blocks, "dashboardVisibility", true,
                    "isanonymous", prefs.get("isanonymous"), "leaderboard", prefs.get("leaderboard"), "showFriendColumn", true);
        });
        routes.on("user/settings/ajax/actions.php", "savePrivacySetting", r -> {
            String val = r.param("val", "");
            if (!val.matches("[134]")) throw new Reply.Refusal(400, "val must be 1, 3 or 4");
            privacyOf(r).getAsJsonObject("values").addProperty(r.param("id", ""), val);
            return StandIn.json("status", 0);
        });
        routes.on("user/settings/ajax/actions.php", "saveAnonymous", r -> {
            privacyOf(r).addProperty("isanonymous", Boolean.parseBoolean(r.param("val", "false")));
            return StandIn.json("status", 0);
        });
        routes.on("user/settings/ajax/actions.php", "saveLeaderboard", r -> {
            privacyOf(r).addProperty("leaderboard", Boolean.parseBoolean(r.param("val", "false")));
            return StandIn.json("status", 0);
        });
        // the user's certificates in the academy, a group per kind (userCertificates.kind)
        routes.on("mobile/profile.php", "get_my_certifications", r -> {
            String userId = r.param("userId", r.userId());
            int academyId = r.intParam("acadId", -1);
            JsonObject user = r.store.get("users", "id", userId);
            JsonObject reply = StandIn.json("info", StandIn.json("name", user.get("firstname").getAsString(),
                    "surname", user.get("lastname").getAsString(), "photo", "https://" + r.header("Host") + "/img/user" + userId + ".png",
                    "canAddCredits", userId.equals(r.userId())));
            JsonObject tabs = new JsonObject();
            String[][] kinds = {{"course", "courseCerts", "certifications"}, {"curriculum", "curriculumCerts", "curriculumCerts"},
                    {"event", "eventCerts", "eventCerts"}, {"external", "externalCerts", "externalCerts"},
                    {"externalCourse", "externalCourseCerts", "externalCourseCerts"}};
            for (String[] k : kinds) {
                java.util.List<JsonObject> certs = certificates(r, userId, String.valueOf(academyId), k[0]);
                reply.add(k[1], StandIn.json("paging", certs.size() > 3, "showType", false, "certifications", Store.page(certs, 0, 3)));
                tabs.addProperty(k[2], true);
            }
            reply.add("tabs", tabs);
            int credits = 0;
            for (JsonObject c : creditsOf(r, userId, String.valueOf(academyId), "accepted")) credits += c.get("points").getAsInt();
            for (com.google.gson.JsonElement c : DashOtherPart.earnedCredits(r, userId, String.valueOf(academyId))) {
                credits += c.getAsJsonObject().get("credits").getAsInt();
            }
            reply.add("credits", StandIn.json("total", String.valueOf(credits)));
            return reply;
        });
        // a certificate's file
        // the leaderboard: users ranked by their points (gamificationPoints) of the type, in one category or all
        routes.on("gamification/actions/index.php", "leaderboard", SettingsPart::leaderboard);
        // the leaderboard's unit filter: the academy's units (orgUnits of data/search.json)
        routes.on("academies/panel/organize/actions.php", "getMain", r -> {
            if (!"leaderboard".equals(r.param("page"))) return Routes.NEXT;
            r.requireUser();
            return StandIn.json("dropdowns", StandIn.json("unit", r.store.list("orgUnits")));
        });
        // the user's birthdate (seconds since 1970), shown again as sub-block 99 of the privacy settings
        routes.on("mobile/settings.php", "set_birthdate", r -> {
            JsonObject user = r.requireUser();
            long birthdate;
            try {
                birthdate = Long.parseLong(r.param("birthdate", ""));
            } catch (NumberFormatException e) {
                return StandIn.json("error", "birthdate must be a number of seconds");
            }
            if (birthdate * 1000L >= System.currentTimeMillis()) return StandIn.json("error", "birthdate must be in the past");
            user.addProperty("birthdate", birthdate);
            return StandIn.json("result", "success");
        });
        // the Jobs and Units tabs of the credit requests: the academy's jobs and units
        routes.onMethod("POST", "academies/panel/organize/dropdowns.php", r -> "creditsRequests".equals(r.param("page")) ? DashOtherOnboarding.unitsAndJobs(r) : Routes.NEXT);
        // credit requests of the academy's members (creditRequests) in the unit and job picked, for a manager to accept or decline
        routes.on("academies/panel/ajax/actions.php", "getPendingUsersByAcademy", r -> {
            requireManager(r, r.intParam("academyId", -1));
            int academyId = r.intParam("academyId", -1);
            String key = r.param("key", "").toLowerCase();
            java.util.Map<String, int[]> counts = new java.util.LinkedHashMap<>();
            for (JsonObject c : r.store.where("creditRequests", c -> c.get("academyId").getAsInt() == academyId)) {
                int[] n = counts.computeIfAbsent(c.get("userId").getAsString(), u -> new int[2]);
                if (c.get("status").getAsString().equals("pending")) n[0]++;
                else if (c.get("status").getAsString().equals("accepted")) n[1]++;
            }
            java.util.List<JsonObject> users = new java.util.ArrayList<>();
            for (java.util.Map.Entry<String, int[]> e : counts.entrySet()) {
                JsonObject u = r.store.get("users", "id", e.getKey());
                String name = u.get("firstname").getAsString() + " " + u.get("lastname").getAsString();
                if (e.getValue()[0] == 0 || (!key.isEmpty() && !name.toLowerCase().contains(key))
                        || !CoursecardPart.placed(r, e.getKey(), String.valueOf(academyId), r.param("dropdowns[sUnit]", "0"), r.param("dropdowns[sJob]", "0"))) continue;
                users.add(StandIn.json("id", Long.parseLong(e.getKey()), "name", name,
                        "photo", "https://" + r.header("Host") + "/img/user" + e.getKey() + ".png",
                        "count", e.getValue()[0] + e.getValue()[1], "count_pending", e.getValue()[0], "count_accepted", e.getValue()[1]));
            }
            return StandIn.json("data", StandIn.json("users", StandIn.json("data", Store.page(users, r.intParam("offset", 0), 10))),
                    "showMessage", false);
        });
        routes.on("academies/panel/ajax/actions.php", "getPendingRequestsByUser", r -> {
            int academyId = r.intParam("academyId", -1);
            requireManager(r, academyId);
            String userId = r.param("userId", "");
            JsonArray pending = new JsonArray();
            JsonArray accepted = new JsonArray();
            for (JsonObject c : r.store.where("creditRequests", c -> c.get("academyId").getAsInt() == academyId
                    && c.get("userId").getAsString().equals(userId))) {
                JsonObject row = StandIn.json("id", c.get("id"), "source", c.get("source"), "type", c.get("type"), "date", c.get("date"),
                        "points", c.get("points"), "key", c.get("key"), "download", "https://" + r.header("Host") + "/certificates/credit" + c.get("id").getAsString() + ".pdf");
                if (c.get("status").getAsString().equals("pending")) pending.add(row);
                else if (c.get("status").getAsString().equals("accepted")) accepted.add(row);
            }
            return StandIn.json("status", 0, "data", StandIn.json("pending", pending, "accepted", accepted));
        });
        // the user's own credits: pending requests (creditRequests), the credits earned under the academy's rules for the
        // current period (cycle 0) or all time (cycle 1, with the accepted requests' points) and the types to request
        routes.on("profile/ajax/actions.php", "getCredits", r -> {
            String userId = ownCredits(r);
            String acadId = r.param("acadId", "");
            int accepted = 0;
            for (JsonObject c : creditsOf(r, userId, acadId, "accepted")) accepted += c.get("points").getAsInt();
            JsonArray rules = DashOtherPart.earnedCredits(r, userId, acadId);
            for (com.google.gson.JsonElement e : rules) {
                JsonObject rule = e.getAsJsonObject();
                if (r.intParam("cycle", 0) == 1) rule.addProperty("credits", String.valueOf(rule.get("credits").getAsInt() + accepted));
            }
            return StandIn.json("status", 0, "data", StandIn.json("requests", pendingCredits(r, userId, acadId), "rules", rules,
                    "types", r.store.list("profileCreditTypes")));
        });
        routes.on("profile/ajax/actions.php", "cancelPendingCredit", r -> {
            String userId = ownCredits(r);
            JsonObject c = r.store.find("creditRequests", "id", r.param("sourceId", ""));
            if (c == null || !c.get("userId").getAsString().equals(userId) || !c.get("academyId").getAsString().equals(r.param("acadId", ""))
                    || !c.get("status").getAsString().equals("pending")) {
                return StandIn.json("status", 1, "message", "no such pending request");
            }
            c.addProperty("status", "cancelled");
            return StandIn.json("status", 0);
        });
        // a credit earned outside the platform, as a pending request; its file is the one savefiles.php registered
        routes.on("profile/ajax/actions.php", "uploadUserCredits", r -> {
            String userId = ownCredits(r);
            String acadId = r.param("academyId", "");
            JsonObject type = r.store.find("profileCreditTypes", "id", r.param("typeId", ""));
            int credits = r.intParam("credits", 0);
            java.util.Date earned;
            try {
                earned = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(r.param("earnedAt", ""));
            } catch (java.text.ParseException e) {
                earned = null;
            }
            if (type == null || credits <= 0 || earned == null || r.param("source", "").trim().isEmpty()) {
                return StandIn.json("status", 1, "message", "Please fill in all fields");
            }
            String key = "";
            for (JsonObject f : r.store.where("storedFiles", f -> f.get("filename").getAsString().equals(r.param("filename", ""))
                    && userId.equals(f.has("userId") && !f.get("userId").isJsonNull() ? f.get("userId").getAsString() : null))) {
                key = f.get("key").getAsString();
            }
            r.store.add("creditRequests", StandIn.json("userId", userId,
                    "academyId", Integer.parseInt(acadId), "source", r.param("source"), "type", type.get("name").getAsString(),
                    "date", new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US).format(earned), "points", credits,
                    "key", key, "status", "pending"));
            return StandIn.json("status", 0, "data", StandIn.json("requests", pendingCredits(r, userId, acadId)));
        });
        routes.on("academies/panel/ajax/actions.php", "acceptPendingRequest", r -> answerCredit(r, "accepted"));
        routes.on("academies/panel/ajax/actions.php", "declinePendingRequest", r -> answerCredit(r, "declined"));
        // password recovery questions: the pool and the user's three (recoveryAnswers), saved with the current password
        routes.on("ajax/questions/actions.php", "getPasswordRecoveryQuestions", r -> {
            JsonObject user = r.requireUser();
            JsonArray pool = new JsonArray();
            for (JsonObject q : r.store.where("recoveryQuestionPool", q -> true)) pool.add(q);
            JsonArray selected = new JsonArray();
            JsonObject mine = r.store.find("recoveryAnswers", "userId", user.get("id").getAsString());
            if (mine != null) {
                for (com.google.gson.JsonElement a : mine.getAsJsonArray("questions")) {
                    selected.add(r.store.get("recoveryQuestionPool", "id", a.getAsJsonObject().get("question").getAsInt()));
                }
            } else {
                for (int i = 0; i < 3 && i < pool.size(); i++) selected.add(pool.get(i));
            }
            return StandIn.json("status", 0, "data", StandIn.json("pool", pool, "selected", selected));
        });
        routes.on("ajax/questions/actions.php", "saveUserPasswordRecoveryAnswers", r -> {
            JsonObject user = r.requireUser();
            JsonObject body = r.json() != null && r.json().isJsonObject() ? r.json().getAsJsonObject() : new JsonObject();
            if (!body.has("password") || !body.get("password").getAsString().equals(user.get("password").getAsString())) {
                return StandIn.json("status", 1, "message", "The password you entered is not correct");
            }
            JsonArray questions = body.has("questions") ? body.getAsJsonArray("questions") : new JsonArray();
            java.util.Set<Integer> ids = new java.util.HashSet<>();
            for (com.google.gson.JsonElement q : questions) {
                JsonObject a = q.getAsJsonObject();
                if (a.get("answer").getAsString().trim().isEmpty()) return StandIn.json("status", 1, "message", "Please answer all three questions");
                if (r.store.find("recoveryQuestionPool", "id", a.get("question").getAsInt()) == null) {
                    return StandIn.json("status", 1, "message", "Unknown question");
                }
                ids.add(a.get("question").getAsInt());
            }
            if (ids.size() != 3) return StandIn.json("status", 1, "message", "Please choose three different questions");
            r.store.remove("recoveryAnswers", "userId", user.get("id").getAsString());
            r.store.add("recoveryAnswers", StandIn.json("userId", user.get("id").getAsString(), "questions", questions));
            return StandIn.json("status", 0, "message", "ok");
        });
        // badges a manager can award: platform (kind 1), the academy's (2) and its groups' (3), searched and paged by start
        routes.on("academies/panel/organize/actions.php", "getAll", r -> {
            int academyId = r.intParam("academyId", -1);
            requireManager(r, academyId);
            if (!"badges".equals(r.param("type", ""))) throw new Reply.Refusal(400, "only type=badges is served here");
            int kind = r.intParam("typeDropdown", 1);
            String search = r.param("search", "").toLowerCase();
            java.util.List<JsonObject> badges = r.store.where("awardBadges", b -> b.get("kind").getAsInt() == kind
                    && (kind == 1 || b.get("academyId").getAsInt() == academyId)
                    && b.get("name").getAsString().toLowerCase().contains(search));
            int start = r.intParam("start", 0);
            return StandIn.json("badges", Store.page(badges, start, 20), "next", start + 20 < badges.size() ? start + 20 : 0);
        });
        // a help request, from the sign-in form (fromLoginPage, no sign-in) or from the app
        routes.on("help/ticket_mobile.php", null, r -> {
            // a ticket from the sign-in page has no user to answer to but its e-mail
            boolean anonymous = Boolean.parseBoolean(r.param("fromLoginPage", "false"));
            if ((anonymous && r.param("email", "").isEmpty()) || r.param("comment", "").isEmpty()) return StandIn.json("message", "missing fields");
            r.store.add("helpTickets", StandIn.json("subject", r.param("subject", ""), "name", r.param("name", ""),
                    "email", r.param("email", ""), "comment", r.param("comment"), "academyId", r.param("academyId", ""),
                    "fromLoginPage", r.param("fromLoginPage", "false"), "deviceInfo", r.param("deviceInfo", "")));
            return StandIn.json("message", "ok");
        });
    }

    /**
     * Points per user of the academy for the type and category (0 = all), highest first; where the request asks for a
     * unit's ranking (filter perUnit, unitId), of the members of that unit only (their memberships' unitId).
     */
    static java.util.List<java.util.Map.Entry<String, Integer>> ranking(Request r, int academyId, String type, int categoryId) {
        String unit = "perUnit".equals(r.param("filter", "")) ? r.param("unitId", "") : null;
        java.util.Map<String, Integer> sums = new java.util.HashMap<>();
        for (JsonObject p : r.store.where("gamificationPoints", p -> p.get("academyId").getAsInt() == academyId
                && p.get("type").getAsString().equals(type) && (categoryId <= 0 || p.get("categoryId").getAsInt() == categoryId)
                && (unit == null || CoursecardPart.placed(r, p.get("userId").getAsString(), String.valueOf(academyId), unit, "0")))) {
            sums.merge(p.get("userId").getAsString(), p.get("points").getAsInt(), Integer::sum);
        }
        java.util.List<java.util.Map.Entry<String, Integer>> out = new java.util.ArrayList<>(sums.entrySet());
        out.sort((a, b) -> b.getValue() != a.getValue().intValue() ? Integer.compare(b.getValue(), a.getValue()) : a.getKey().compareTo(b.getKey()));
        return out;
    }

    private static JsonObject entry(Request r, String userId, int points, int rank, String me, String category) {
        JsonObject u = r.store.get("users", "id", userId);
        return StandIn.json("id", Integer.parseInt(userId), "firstname", u.get("firstname"), "lastname", u.get("lastname"),
                "photo", "https://" + r.header("Host") + "/img/user" + userId + ".png", "points", String.valueOf(points),
                "rank", String.valueOf(rank), "me", userId.equals(me), "trend", 0, "category", category, "bestCategory", category);
    }

    /** A summary of where the user stands: rank, points, points to the last of the listed top ten (0 when among them) and to the top. */
    private static JsonObject standing(java.util.List<java.util.Map.Entry<String, Integer>> ranking, String me, String labelKey, String label) {
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).getKey().equals(me)) {
                int points = ranking.get(i).getValue();
                return StandIn.json(labelKey, label, "points", String.valueOf(points), "rank", String.valueOf(i + 1),
                        "toList", i < LEADERS ? 0 : ranking.get(LEADERS - 1).getValue() - points, "toTop", ranking.get(0).getValue() - points);
            }
        }
        return StandIn.json(labelKey, label, "points", "0", "rank", "0", "toList", -1, "toTop", -1);
    }

    /** How many of the ranking the leaderboard lists: the top ten. */
    private static final int LEADERS = 10;

    private static Object leaderboard(Request r) {
        r.requireUser();
        int academyId = r.intParam("academyId", -1);
        String me = r.param("userId", r.userId());
        String type = r.param("type", "learner");
        int categoryId = r.intParam("categoryId", 0);
        JsonArray categories = new JsonArray();
        for (JsonObject c : r.store.where("gamificationCategories", c -> c.get("academyId").getAsInt() == academyId)) {
            categories.add(StandIn.json("id", c.get("id"), "name", c.get("name")));
        }
        JsonObject category = categoryId > 0 ? r.store.get("gamificationCategories", "id", categoryId) : null;
        String categoryName = category == null ? "" : category.get("name").getAsString();
        java.util.List<java.util.Map.Entry<String, Integer>> ranking = ranking(r, academyId, type, categoryId);
        JsonArray leaders = new JsonArray();
        JsonObject mine = null;
        for (int i = 0; i < ranking.size(); i++) {
            JsonObject e = entry(r, ranking.get(i).getKey(), ranking.get(i).getValue(), i + 1, me, categoryName);
            if (i < LEADERS) leaders.add(e);
            if (ranking.get(i).getKey().equals(me)) mine = e;
        }
        if (mine == null) mine = entry(r, me, 0, 0, me, categoryName);
        // the user's best category: the one where the user ranks highest
        JsonObject best = null;
        for (JsonObject c : r.store.where("gamificationCategories", c -> c.get("academyId").getAsInt() == academyId)) {
            JsonObject s = standing(ranking(r, academyId, type, c.get("id").getAsInt()), me, "category", c.get("name").getAsString());
            if (!s.get("rank").getAsString().equals("0") && (best == null || s.get("rank").getAsInt() < best.get("rank").getAsInt())) best = s;
        }
        JsonObject summary = StandIn.json("general", standing(ranking, me, "label", "Academy"), "label", "Leaderboard");
        if (best != null) summary.add("bestCategory", best);
        return StandIn.json("categories", categories, "leaders", leaders, "me", mine, "myRank", mine, "summary", summary,
                "leaderboards", new JsonArray(), "showGlobal", true, "showLocal", false, "showAcademyBoard", true);
    }

    /** The credits screens serve the signed-in user's own credits only: the userId they name. */
    private static String ownCredits(Request r) {
        r.requireUser();
        String userId = r.param("userId", r.userId());
        if (!userId.equals(r.userId())) throw new Reply.Refusal(403, "another user's credits");
        return userId;
    }

    private static java.util.List<JsonObject> creditsOf(Request r, String userId, String acadId, String status) {
        return r.store.where("creditRequests", c -> c.get("userId").getAsString().equals(userId)
                && c.get("academyId").getAsString().equals(acadId) && c.get("status").getAsString().equals(status));
    }

    /** The user's pending requests as the credits screen reads them; one without a file cannot be downloaded. */
    private static JsonArray pendingCredits(Request r, String userId, String acadId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : creditsOf(r, userId, acadId, "pending")) {
            out.add(StandIn.json("id", c.get("id"), "source", c.get("source"), "type", c.get("type"), "date", c.get("date"),
                    "points", c.get("points"), "key", c.get("key"), "download", c.get("key").getAsString().isEmpty() ? "false" : "true"));
        }
        return out;
    }

    /** Only a manager of the academy sees and answers its members' credit requests. */
    private static void requireManager(Request r, int academyId) {
        String me = r.userId();
        boolean manager = r.store.where("memberships", m -> m.get("userId").getAsString().equals(me)
                && m.get("academyId").getAsInt() == academyId && m.get("role").getAsString().equals("manager")).size() > 0;
        if (!manager) throw new Reply.Refusal(403, "not a manager of academy " + academyId);
    }

    private static Object answerCredit(Request r, String status) {
        int academyId = r.intParam("academyId", -1);
        requireManager(r, academyId);
        JsonObject c = r.store.get("creditRequests", "id", r.param("requestId", ""));
        if (c.get("academyId").getAsInt() != academyId || !c.get("userId").getAsString().equals(r.param("userId", ""))) {
            return StandIn.json("status", 1, "message", "no such request of this member");
        }
        if (!c.get("status").getAsString().equals("pending")) return StandIn.json("status", 1, "message", "already answered");
        c.addProperty("status", status);
        return StandIn.json("status", 0);
    }
}
