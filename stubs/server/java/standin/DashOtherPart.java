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
 * Stand-in for the platform's server, part "dash-other": the compliance, credits, onboarding and
 * performance-review dashboards. Data: data/dash-other.json (creditRules, creditAwards,
 * onboardingProfiles, reviewCycles, reviewProfiles, reviewComments...); compliance is counted from
 * the compliance courses (dashboardCourses, compliance "1") and the members' course records.
 */
final class DashOtherPart implements Part {

    @Override
    public void register(Routes routes) {
        routes.on(DashMembersPart.O, "getMainStats", DashOtherPart::mainStats);
        routes.on("academies/panel/ajax/actions.php", "getRulesDashboard", DashOtherPart::creditRules);
        routes.on("academies/panel/ajax/actions.php", "getRuleUsers", DashOtherPart::creditUsers);
    }

    private static Object creditRules(Request r) {
        r.requireUser();
        String key = r.param("key", "").toLowerCase();
        List<JsonObject> list = r.store.where("creditRules", c -> key.isEmpty()
                || c.getAsJsonObject("category").get("name").getAsString().toLowerCase().contains(key)
                || c.getAsJsonObject("job").get("name").getAsString().toLowerCase().contains(key));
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

    /** The units the members belong to, the selected one (sUnit) marked. */
    static JsonArray units(Request r) {
        String selected = r.param("sDropDowns[sUnit]", "0");
        Map<String, String> units = new LinkedHashMap<>();
        units.put("0", "All Units");
        for (JsonElement e : r.store.list("dashboardMembers")) units.put(s(e.getAsJsonObject(), "unitId"), s(e.getAsJsonObject(), "unitName"));
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> u : units.entrySet()) {
            out.add(StandIn.json("id", u.getKey(), "name", u.getValue(), "selected", u.getKey().equals(selected)));
        }
        return out;
    }

    /** Whether the member has completed every compliance course they are enrolled in. */
    static boolean compliant(Request r, JsonObject m) {
        for (JsonObject rec : r.store.where("memberCourseRecords", o -> s(o, "userId").equals(s(m, "id")))) {
            JsonObject c = r.store.find("dashboardCourses", "id", s(rec, "courseId"));
            if (c != null && s(c, "compliance").equals("1") && i(rec, "progress") < 100) return false;
        }
        return true;
    }

    static JsonObject complianceData(Request r) {
        List<JsonObject> members = DashMembersPart.members(r, "");
        int ok = 0;
        for (JsonObject m : members) if (compliant(r, m)) ok++;
        int courses = r.store.where("dashboardCourses", c -> s(c, "compliance").equals("1") && !c.get("archived").getAsBoolean()).size();
        return StandIn.json("compliant", ok, "non_compliant", members.size() - ok, "total_employees", members.size(), "courses", courses,
                "progress", members.isEmpty() ? 0.0 : ok * 100.0 / members.size(), "lastUpdate", "Jun 01, 2026");
    }

    private static Object mainStats(Request r) {
        r.requireUser();
        List<JsonObject> members = DashMembersPart.members(r, "");
        int ok = 0, rate = 0;
        long minutes = 0;
        for (JsonObject m : members) {
            if (compliant(r, m)) ok++;
            rate += i(m, "completion_rate");
            String[] t = s(m, "total_hours").split(":");
            minutes += Long.parseLong(t[0]) * 60 + (t.length > 1 ? Long.parseLong(t[1]) : 0);
        }
        int n = members.size();
        int courses = r.store.where("dashboardCourses", c -> s(c, "compliance").equals("1") && !c.get("archived").getAsBoolean()).size();
        JsonObject stats = StandIn.json("employees", String.valueOf(n), "hours", String.format("%d:%02d", minutes / 60, minutes % 60),
                "completion_rate", (n == 0 ? 0 : rate / n) + "%", "completion_rate_nr", n == 0 ? 0 : rate / n,
                "compliant_rate", (n == 0 ? 0 : ok * 100 / n) + "%", "courses", courses, "compliantUsersNr", ok,
                "notCompliantUsersNr", n - ok, "compliantProgress", n == 0 ? 0 : ok * 100 / n, "backgroundLimit", 1000, "forceHideExcel", false);
        return StandIn.json("generalStats", stats);
    }
}
