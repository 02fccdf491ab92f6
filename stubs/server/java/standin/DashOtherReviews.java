/*
 * Serves an employee's performance review card. Nearly every route first calls record, which finds
 * the review for instance_id, user_id and role_id or creates one at status 0, and throws a 404
 * refusal if the user has no reviewUsers entry in that cycle. Answers are stored per review, kind,
 * view and item. save throws a 403 refusal when readOnly holds, meaning view is not the signed-in
 * user or the status is 1 or 2; otherwise it adds the answer if it is missing and stores its
 * rating, with -1 for an empty rating, and its text. The release, approve and reject routes set
 * the status directly with no check on the current status, and the card's buttons and flags are
 * derived from that status. saveSkills saves each posted skill's value, then the skillsReview
 * text.
 */
package standin;

import static standin.DashMembersPart.i;
import static standin.DashMembersPart.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in of the performance review card (registered by DashOtherPart): an
 * employee's review in a cycle for one job (reviewRecords; status 0 in progress, 1 released,
 * 2 approved, 3 rejected), its comments (reviewComments) and what each reviewer answered
 * (reviewAnswers: kind global, goal, area, skill or skillsReview) about the employee's goals
 * (reviewGoals), the cycle profile's areas (reviewAreas) and the job's skills (reviewSkills).
 * The reviewers are the signed-in manager and the employee; a reviewer edits only their own
 * answers, and only while the review is in progress or rejected.
 */
final class DashOtherReviews {

    private static final String M = "mobile/performanceReview.php";
    private static final String A = "ajax/performanceReview/actions.php";
    private static final String[] STATUS = {"In progress", "Released", "Approved", "Rejected"};

    private DashOtherReviews() {
    }

    static void register(Routes routes) {
        routes.on(M, "getEmployeeReview", DashOtherReviews::review);
        routes.on(A, "releaseReview", r -> status(r, 1));
        routes.on(A, "approveReview", r -> status(r, 2));
        routes.on(A, "disapproveReview", r -> status(r, 3));
        routes.on(A, "addNewReviewComment", DashOtherReviews::addComment);
        routes.on(A, "deleteReviewComment", r -> {
            record(r);
            r.store.remove("reviewComments", "id", r.param("comment_id"));
            return StandIn.json("status", 1);
        });
        routes.on(M, "getGlobalReviewArea", r -> StandIn.json("data", StandIn.json(
                "globalReview", s(answer(r, "global", 0), "review"), "settings", StandIn.json("readOnly", readOnly(r)))));
        routes.on(A, "saveGlobalReview", r -> save(r, "global", "0", "-1", r.param("globalReview", "")));
        routes.on(M, "getReviewGoals", DashOtherReviews::goals);
        routes.on(A, "saveGoalReview", r -> save(r, "goal", r.param("goal_id"), r.param("rating"), r.param("review", "")));
        routes.on(M, "getReviewPerformanceAreas", DashOtherReviews::areas);
        routes.on(A, "savePerformanceArea", r -> save(r, "area", r.param("area_id"), r.param("rating"), r.param("review", "")));
        routes.on(M, "getSkillAssessmentJobs", DashOtherReviews::skills);
        routes.on(A, "savePerformanceSkillsReview", DashOtherReviews::saveSkills);
    }

    /** The review of the employee (user_id) in the cycle (instance_id) for the job (role_id); opening one starts it. */
    private static JsonObject record(Request r) {
        r.requireUser();
        String instance = r.param("instance_id", ""), user = r.param("user_id", ""), role = r.param("role_id", "");
        for (JsonObject o : r.store.where("reviewRecords", o -> s(o, "instanceId").equals(instance) && s(o, "userId").equals(user))) {
            if (s(o, "roleId").equals(role)) return o;
        }
        if (r.store.where("reviewUsers", u -> s(u, "instanceId").equals(instance) && s(u, "userId").equals(user)).isEmpty()) {
            throw new Reply.Refusal(404, "user " + user + " is not reviewed in cycle " + instance);
        }
        return r.store.add("reviewRecords", StandIn.json("instanceId", Long.parseLong(instance), "userId", user, "roleId", role, "status", 0));
    }

    private static String name(Request r, String id) {
        JsonObject m = DashMembersPart.member(r, id);
        if (m != null) return s(m, "name") + " " + s(m, "surname");
        JsonObject u = r.store.find("users", "id", id);
        return u == null ? "" : s(u, "firstname") + " " + s(u, "lastname");
    }

    private static JsonObject person(Request r, String id) {
        JsonObject m = DashMembersPart.member(r, id);
        return StandIn.json("id", Long.parseLong(id), "name", name(r, id), "photo", m == null ? StandIn.BASE + "img/user" + id + ".png" : s(m, "photo"));
    }

    private static JsonObject cycleProfile(Request r, JsonObject review) {
        JsonObject cycle = r.store.get("reviewCycles", "id", s(review, "instanceId"));
        return r.store.get("reviewProfiles", "id", s(cycle, "profile_id"));
    }

    /** Whether the reviewer (view) may not change their answers: another's answers, or a released or approved review. */
    private static boolean readOnly(Request r) {
        int status = i(record(r), "status");
        return !r.param("view", "").equals(r.userId()) || status == 1 || status == 2;
    }

    private static JsonObject answer(Request r, String kind, Object itemId) {
        long reviewId = record(r).get("id").getAsLong();
        for (JsonObject a : r.store.where("reviewAnswers", a -> a.get("reviewId").getAsLong() == reviewId && s(a, "kind").equals(kind)
                && s(a, "view").equals(r.param("view", "")))) {
            if (s(a, "itemId").equals(String.valueOf(itemId))) return a;
        }
        return new JsonObject();
    }

    private static Object save(Request r, String kind, String itemId, String rating, String review) {
        if (readOnly(r)) throw new Reply.Refusal(403, "the review is read-only for " + r.param("view"));
        JsonObject a = answer(r, kind, itemId);
        if (!a.has("kind")) {
            a = r.store.add("reviewAnswers", StandIn.json("reviewId", record(r).get("id"), "view", r.param("view"), "kind", kind, "itemId", Long.parseLong(itemId)));
        }
        a.addProperty("rating", rating == null || rating.isEmpty() ? -1 : Integer.parseInt(rating));
        a.addProperty("review", review);
        return StandIn.json("status", 1, "message", "");
    }

    private static Object status(Request r, int status) {
        JsonObject review = record(r);
        review.addProperty("status", status);
        return StandIn.json("status", 1);
    }

    private static JsonObject comment(Request r, JsonObject c) {
        return StandIn.json("id", c.get("id"), "user", person(r, s(c, "userId")), "text", s(c, "text"), "date", s(c, "date"),
                "canDelete", s(c, "userId").equals(r.userId()));
    }

    private static Object addComment(Request r) {
        JsonObject review = record(r);
        JsonObject c = r.store.add("reviewComments", StandIn.json("reviewId", review.get("id"), "userId", r.userId(),
                "text", r.param("text", ""), "date", new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US).format(new java.util.Date())));
        return StandIn.json("data", StandIn.json("result", comment(r, c)));
    }

    private static Object review(Request r) {
        JsonObject review = record(r);
        int status = i(review, "status");
        JsonObject cycle = r.store.get("reviewCycles", "id", s(review, "instanceId"));
        JsonObject profile = cycleProfile(r, review);
        String jobName = jobName(r, review);
        JsonObject section = StandIn.json("disabled", false, "manager", arrayOf("Reviewer"), "employee", "Self review");
        JsonObject sections = StandIn.json(
                "roles", StandIn.json("manager", arrayOf(person(r, r.userId())), "employee", true),
                "data", StandIn.json("skillsVisible", true, "goalsVisible", true, "areasVisible", true, "generalCommentVisible", true,
                        "skills", section, "goals", section, "performance_areas", section, "generalReview", new JsonObject()));
        JsonArray comments = new JsonArray();
        for (JsonObject c : r.store.where("reviewComments", c -> s(c, "reviewId").equals(s(review, "id")))) comments.add(comment(r, c));
        return StandIn.json("data", StandIn.json(
                "employee", person(r, s(review, "userId")), "job", StandIn.json("id", s(review, "roleId"), "name", jobName),
                "profile", StandIn.json("id", Integer.parseInt(s(profile, "id")), "name", s(profile, "name"), "cycle", s(cycle, "cycle"),
                        "dueDate", s(cycle, "dueTime")),
                "sections", sections, "comments", comments, "reviewId", review.get("id"),
                "statusText", STATUS[status], "statusRole", jobName,
                "releaseButtonIsVisible", status == 0 || status == 3, "releaseButtonIsEnabled", true,
                "approveRejectButtonsAreVisible", status == 1, "released", status == 1 || status == 2, "approved", status == 2,
                "canRelease", status == 0 || status == 3, "canApprove", status == 1, "readOnly", status == 1 || status == 2,
                "canViewComments", true, "canComment", status != 2, "commentType", 1));
    }

    /** The name of the review's job, from the employee's jobs in the cycle. */
    private static String jobName(Request r, JsonObject review) {
        for (JsonObject u : r.store.where("reviewUsers", u -> s(u, "userId").equals(s(review, "userId")))) {
            for (var e : u.getAsJsonArray("roles")) {
                if (s(e.getAsJsonObject(), "id").equals(s(review, "roleId"))) return s(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    private static JsonArray arrayOf(Object item) {
        JsonArray a = new JsonArray();
        if (item instanceof JsonObject) a.add((JsonObject) item);
        else a.add(String.valueOf(item));
        return a;
    }

    private static JsonObject settings(Request r, String scale) {
        return StandIn.json("readOnly", readOnly(r), "rating", cycleProfile(r, record(r)).get(scale));
    }

    private static Object goals(Request r) {
        JsonObject review = record(r);
        JsonArray list = new JsonArray();
        for (JsonObject g : r.store.where("reviewGoals", g -> s(g, "userId").equals(s(review, "userId")))) {
            JsonObject a = answer(r, "goal", s(g, "id"));
            JsonObject row = g.deepCopy();
            row.add("user", person(r, s(g, "userId")));
            row.addProperty("rating", a.has("rating") ? i(a, "rating") : -1);
            row.addProperty("review", s(a, "review"));
            list.add(row);
        }
        return StandIn.json("data", StandIn.json("settings", settings(r, "goalRating"), "goals", StandIn.json("list", list)));
    }

    private static Object areas(Request r) {
        String profile = s(cycleProfile(r, record(r)), "id");
        JsonArray list = new JsonArray();
        for (JsonObject area : r.store.where("reviewAreas", o -> s(o, "profileId").equals(profile))) {
            JsonObject a = answer(r, "area", s(area, "id"));
            list.add(StandIn.json("id", area.get("id"), "name", s(area, "name"), "description", s(area, "description"),
                    "rating", a.has("rating") ? String.valueOf(i(a, "rating")) : "", "review", s(a, "review")));
        }
        return StandIn.json("data", StandIn.json("settings", settings(r, "rating"), "areas", StandIn.json("list", list)));
    }

    private static Object skills(Request r) {
        JsonObject review = record(r);
        JsonArray skills = new JsonArray();
        for (JsonObject k : r.store.where("reviewSkills", o -> s(o, "roleId").equals(s(review, "roleId")))) {
            JsonObject a = answer(r, "skill", s(k, "id"));
            skills.add(StandIn.json("id", s(k, "id"), "name", s(k, "name"), "value", a.has("rating") ? i(a, "rating") : 0));
        }
        JsonObject job = StandIn.json("id", Integer.parseInt(s(review, "roleId")), "name", jobName(r, review), "skills", skills);
        return StandIn.json("data", StandIn.json("settings", settings(r, "rating"), "review", s(answer(r, "skillsReview", 0), "review"),
                "jobs", arrayOf(job)));
    }

    private static Object saveSkills(Request r) {
        for (var e : com.google.gson.JsonParser.parseString(r.param("skills", "[]")).getAsJsonArray()) {
            JsonObject k = e.getAsJsonObject();
            save(r, "skill", s(k, "id"), s(k, "value"), "");
        }
        return save(r, "skillsReview", "0", "-1", r.param("review", ""));
    }
}
