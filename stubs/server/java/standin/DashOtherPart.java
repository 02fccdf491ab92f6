/*
 * Answers the compliance, credits and performance-review dashboard requests, and hands the review
 * card and onboarding routes to DashOtherReviews and DashOtherOnboarding. Each handler first calls
 * requireUser, reads its filters from the request, and narrows a collection of the shared store:
 * creditRules, creditAwards, reviewCycles, reviewUsers or the academy's members. Most lists are
 * sorted, cut into a page of 10 from offset, and returned with "more" set when offset + 10 is
 * below the filtered count. Compliance counts a member as compliant when each of their
 * memberCourseRecords whose course has the compliance flag is at progress 100. Both complianceData
 * and mainStats reach that result by calling compliant once per member. The credits export never
 * builds a file: it only appends a request entry to dashboardExports and answers "ok".
 */
package standin;

import static standin.DashMembersPart.i;
import static standin.DashMembersPart.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's server: the compliance, credits, onboarding and
 * performance-review dashboards. Data: data/dash-other.json (creditRules: the academy's credit rules, a game's
 * with its gameId, which the profile's How to earn lists; creditAwards: the credits a user
 * earned under a rule, which the user's own profile and credits screens read too,
 * reviewCycles, reviewProfiles, reviewUsers; the onboarding collections are DashOtherOnboarding's, the
 * review card's DashOtherReviews'); compliance is counted from
 * the academy's compliance courses ("courses" with compliance) and the members' course records.
 */
final class DashOtherPart implements Part {

    @Override
    public void register(Routes routes) {
        routes.on(DashMembersPart.O, "getMainStats", DashOtherPart::mainStats);
        routes.on("academies/panel/ajax/actions.php", "getRulesDashboard", DashOtherPart::creditRules);
        routes.on("academies/panel/ajax/actions.php", "getRuleUsers", DashOtherPart::creditUsers);
        routes.on("common/exports/exportsHandler.php", "getCredits", r -> {
            r.requireUser();
            r.store.add("dashboardExports", StandIn.json("action", "getCredits", "cycle", r.param("cycle"), "by", r.userId()));
            return StandIn.json("status", "ok");
        });
        routes.on("mobile/performanceReview.php", "getInstances", DashOtherPart::reviewCycles);
        routes.on("ajax/performanceReview/actions.php", "getUserProfiles", DashOtherPart::reviewEmployees);
        routes.on("mobile/performanceReview.php", "getEmployeeReviews", DashOtherPart::employeeReviewCycles);
        DashOtherReviews.register(routes);
        DashOtherOnboarding.register(routes);
    }

    static JsonObject cycleRow(JsonObject c) {
        JsonObject row = c.deepCopy();
        row.remove("profile_id");
        row.remove("users");
        return row;
    }

    private static Object reviewCycles(Request r) {
        r.requireUser();
        String q = r.param("search", "").trim().toLowerCase();
        String profile = r.param("profile_id", "");
        List<JsonObject> list = r.store.where("reviewCycles", c -> (q.isEmpty() || s(c, "name").toLowerCase().contains(q))
                && (!DashMembersPart.set(profile) || s(c, "profile_id").equals(profile))
                && (!"current".equals(r.param("current")) || i(c, "status") == 1));
        list = DashMembersPart.sorted(list, "name", "DESC".equalsIgnoreCase(r.param("sort")));
        int offset = r.intParam("offset", 0);
        JsonArray rows = new JsonArray();
        for (JsonElement e : Store.page(list, offset, 10)) rows.add(cycleRow(e.getAsJsonObject()));
        JsonArray profiles = new JsonArray();
        for (JsonElement e : r.store.list("reviewProfiles")) profiles.add(e);
        return StandIn.json("data", StandIn.json("instances", StandIn.json("list", rows, "more", offset + 10 < list.size()), "profiles", profiles));
    }

    private static Object reviewEmployees(Request r) {
        r.requireUser();
        String instance = r.param("instance_id", "");
        String key = r.param("key", "").trim().toLowerCase();
        JsonObject dropdowns = DashMembersPart.settings(r, "dropdowns");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : r.store.where("reviewUsers", u -> !DashMembersPart.set(instance) || s(u, "instanceId").equals(instance))) {
            JsonObject m = DashMembersPart.member(r, s(u, "userId"));
            if (m == null || DashMembersPart.set(s(dropdowns, "sUnit")) && !s(m, "unitId").equals(s(dropdowns, "sUnit"))
                    || DashMembersPart.set(s(dropdowns, "sJob")) && !s(m, "jobId").equals(s(dropdowns, "sJob"))) continue;
            String name = s(m, "name") + " " + s(m, "surname");
            if (!key.isEmpty() && !name.toLowerCase().contains(key)) continue;
            boolean seen = false;
            for (JsonObject x : rows) if (s(x, "id").equals(s(m, "id"))) seen = true;
            if (seen) continue;
            rows.add(StandIn.json("id", Long.parseLong(s(m, "id")), "name", name, "photo", s(m, "photo"), "disable", i(u, "disable"), "roles", u.get("roles")));
        }
        rows = DashMembersPart.sorted(rows, "name", r.param("sortBy", "name").startsWith("-"));
        int offset = r.intParam("offset", 0);
        return StandIn.json("data", StandIn.json("users", StandIn.json("list", Store.page(rows, offset, 10), "more", offset + 10 < rows.size())));
    }

    private static Object employeeReviewCycles(Request r) {
        r.requireUser();
        String userId = r.param("user_id", "");
        JsonArray rows = new JsonArray();
        String role = r.param("role_id", "");
        String status = r.param("status", ""), category = r.param("category", ""), profile = r.param("profile_id", "");
        List<JsonObject> cycles = new ArrayList<>();
        for (JsonObject u : r.store.where("reviewUsers", u -> s(u, "userId").equals(userId) && u.get("roles").toString().contains("\"id\":\"" + role + "\""))) {
            JsonObject c = r.store.find("reviewCycles", "id", s(u, "instanceId"));
            // the filter's "Status: Active" keeps the cycles in progress; its categories are the cycles' review types
            if (c != null && (!status.equals("active") || i(c, "status") == 1) && (!DashMembersPart.set(category) || s(c, "reviewType").equals(category))
                    && (!DashMembersPart.set(profile) || s(c, "profile_id").equals(profile))) cycles.add(c);
        }
        int offset = r.intParam("offset", 0);
        for (JsonElement e : Store.page(cycles, offset, 10)) rows.add(cycleRow(e.getAsJsonObject()));
        return StandIn.json("data", StandIn.json("cycles", StandIn.json("list", rows, "more", offset + 10 < cycles.size())));
    }

    private static Object creditRules(Request r) {
        r.requireUser();
        String key = r.param("key", "").toLowerCase();
        String cycle = r.param("cycle", "0"), job = r.param("sDropDowns[sJob]", "0"), above = r.param("sDropDowns[sAboveUnit]", "0");
        List<JsonObject> list = r.store.where("creditRules", c -> (key.isEmpty()
                || c.getAsJsonObject("category").get("name").getAsString().toLowerCase().contains(key)
                || c.getAsJsonObject("job").get("name").getAsString().toLowerCase().contains(key))
                && (!DashMembersPart.set(cycle) || s(c.getAsJsonObject("period"), "id").equals(cycle))
                && (!DashMembersPart.set(job) || s(c.getAsJsonObject("job"), "id").equals(job))
                && (!DashMembersPart.set(above) || s(c.getAsJsonObject("above"), "id").equals(above)));
        // a rule's row is titled "job (category)": order 0 lists them so from A, 1 from Z
        list.sort(java.util.Comparator.comparing(c -> s(c.getAsJsonObject("job"), "name") + " " + s(c.getAsJsonObject("category"), "name")));
        if (r.param("order", "0").equals("1")) java.util.Collections.reverse(list);
        int offset = r.intParam("offset", 0);
        return StandIn.json("data", StandIn.json("rules", Store.page(list, offset, 10), "more", offset + 10 < list.size()));
    }

    private static Object creditUsers(Request r) {
        r.requireUser();
        JsonObject rule = r.store.get("creditRules", "id", r.param("ruleId", ""));
        String key = r.param("key", "").toLowerCase();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : r.store.where("creditAwards", o -> s(o, "ruleId").equals(s(rule, "id")))) {
            JsonObject m = DashMembersPart.member(r, s(a, "userId"));
            if (m == null || !(s(m, "name") + " " + s(m, "surname")).toLowerCase().contains(key)) continue;
            rows.add(StandIn.json("id", Long.parseLong(s(m, "id")), "firstname", s(m, "name"), "lastname", s(m, "surname"),
                    "name", s(m, "name") + " " + s(m, "surname"), "photo", s(m, "photo"), "credits", s(a, "credits"),
                    "pendingCredits", s(a, "pendingCredits"), "period", rule.get("period"), "completion", rule.get("completion")));
        }
        rows = DashMembersPart.sorted(rows, "name", "desc".equals(r.param("order")));
        int offset = r.intParam("offset", 0);
        return StandIn.json("data", StandIn.json("users", Store.page(rows, offset, 10), "more", offset + 10 < rows.size()));
    }

    /**
     * The credits that the user earned in the academy, as the user's profile and credits screens list them: a row per
     * award (creditAwards), its rule (creditRules) with the user's credits under it, those that the rule's dashboard shows.
     */
    static JsonArray earnedCredits(Request r, String userId, String academyId) {
        JsonArray out = new JsonArray();
        for (JsonObject a : r.store.where("creditAwards", o -> s(o, "userId").equals(userId))) {
            JsonObject rule = r.store.find("creditRules", "id", s(a, "ruleId"));
            if (rule == null || !s(rule, "academyId").equals(academyId)) continue;
            JsonObject row = rule.deepCopy();
            row.remove("academyId");
            row.add("credits", a.get("credits"));
            out.add(row);
        }
        return out;
    }

    /** The units the members belong to, the selected one (sUnit) marked. */
    static JsonArray units(Request r) {
        String selected = r.param("sDropDowns[sUnit]", "0");
        Map<String, String> units = new LinkedHashMap<>();
        units.put("0", "All Units");
        for (JsonObject m : DashMembersPart.members(r, "")) units.put(s(m, "unitId"), s(m, "unitName"));
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> u : units.entrySet()) {
            out.add(StandIn.json("id", u.getKey(), "name", u.getValue(), "selected", u.getKey().equals(selected)));
        }
        return out;
    }

    /** Whether the member has completed every compliance course they are enrolled in. */
    static boolean compliant(Request r, JsonObject m) {
        for (JsonObject rec : r.store.where("memberCourseRecords", o -> s(o, "userId").equals(s(m, "id")))) {
            JsonObject c = r.store.find("courses", "id", s(rec, "courseId"));
            if (c != null && DashCoursesPart.flag(c, "compliance") && i(rec, "progress") < 100) return false;
        }
        return true;
    }

    static JsonObject complianceData(Request r) {
        List<JsonObject> members = DashMembersPart.members(r, "");
        int ok = 0;
        for (JsonObject m : members) if (compliant(r, m)) ok++;
        long courses = DashCoursesPart.courses(r).stream().filter(c -> DashCoursesPart.keep(c, 1, false)).count();
        // the last update: the latest completion of a member's compliance course, else today
        long last = 0;
        for (JsonObject m : members) {
            for (JsonObject rec : r.store.where("memberCourseRecords", o -> s(o, "userId").equals(s(m, "id")))) {
                JsonObject c = r.store.find("courses", "id", s(rec, "courseId"));
                if (c != null && DashCoursesPart.flag(c, "compliance")) last = Math.max(last, i(rec, "completed_timestamp"));
            }
        }
        return StandIn.json("compliant", ok, "non_compliant", members.size() - ok, "total_employees", members.size(), "courses", courses,
                "progress", members.isEmpty() ? 0.0 : ok * 100.0 / members.size(),
                "lastUpdate", ExamsPart.day(last > 0 ? last : System.currentTimeMillis() / 1000));
    }

    private static Object mainStats(Request r) {
        r.requireUser();
        List<JsonObject> members = DashMembersPart.members(r, "");
        int ok = 0, rate = 0;
        long minutes = 0;
        for (JsonObject m : members) {
            if (compliant(r, m)) ok++;
            JsonObject totals = DashMembersPart.totals(r, m);
            rate += i(totals, "completion_rate");
            minutes += DashMembersPart.seconds(s(totals, "total_hours")) / 60;
        }
        int n = members.size();
        long courses = DashCoursesPart.courses(r).stream().filter(c -> DashCoursesPart.keep(c, 1, false)).count();
        JsonObject stats = StandIn.json("employees", String.valueOf(n), "hours", String.format("%d:%02d", minutes / 60, minutes % 60),
                "completion_rate", (n == 0 ? 0 : rate / n) + "%", "completion_rate_nr", n == 0 ? 0 : rate / n,
                "compliant_rate", (n == 0 ? 0 : ok * 100 / n) + "%", "courses", courses, "compliantUsersNr", ok,
                "notCompliantUsersNr", n - ok, "compliantProgress", n == 0 ? 0 : ok * 100 / n, "backgroundLimit", 1000, "forceHideExcel", false);
        return StandIn.json("generalStats", stats);
    }
}
