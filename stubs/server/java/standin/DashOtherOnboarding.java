package standin;

import static standin.DashMembersPart.i;
import static standin.DashMembersPart.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the onboarding dashboard (registered by DashOtherPart): the
 * onboarding profiles (onboardingProfiles: academy, settings and activities; activity types 1 course,
 * 2 curriculum, 3 message, 4 assessment), who is onboarded under each (onboardingEmployees, a user's
 * onboarding: status 1 active, 2 past onboarded, 4 past employee; its assignment date, from which the
 * period they are in is counted) and how far each got in each activity (onboardingProgress). Every
 * figure is counted from these; the user's own My Onboarding and the home page read the same records.
 */
final class DashOtherOnboarding {

    private static final String PATH = "academies/panel/onboarding/actions.php";
    private static final int PAGE = 10;

    private DashOtherOnboarding() {
    }

    static void register(Routes routes) {
        routes.on(PATH, "getOnBoardingsInfographics", DashOtherOnboarding::infographics);
        routes.on(PATH, "getOnBoardingProfileDashboard", DashOtherOnboarding::profileDashboard);
        routes.on(PATH, "getOnBoardingActivityDashboard", DashOtherOnboarding::activityDashboard);
        // the units and jobs of the onboarding employees' lists; the enrollment and credit requests' are CoursecardPart's and SettingsPart's, the other pages' dropdowns SearchPart's
        routes.onMethod("POST", "academies/panel/organize/dropdowns.php", r -> "onboarding_dashboard".equals(r.param("page")) ? unitsAndJobs(r) : Routes.NEXT);
    }

    /** The academy's jobs and units, as the lists (0 jobs, 1 units) that the employees' (also the enrollment and credit requests') Jobs and Units tabs read. */
    static Object unitsAndJobs(Request r) {
        r.requireUser();
        java.util.Map<String, String> jobs = new java.util.TreeMap<>(), units = new java.util.TreeMap<>();
        for (JsonObject m : DashMembersPart.members(r, "")) {
            jobs.put(s(m, "jobId"), s(m, "jobName"));
            units.put(s(m, "unitId"), s(m, "unitName"));
        }
        JsonArray lists = new JsonArray();
        for (java.util.Map<String, String> kind : List.of(jobs, units)) {
            JsonArray list = new JsonArray();
            for (java.util.Map.Entry<String, String> o : kind.entrySet()) list.add(StandIn.json("id", Integer.parseInt(o.getKey()), "name", o.getValue()));
            lists.add(StandIn.json("list", list));
        }
        return StandIn.json("lists", lists);
    }

    /**
     * A user's onboarding (onboardingEmployees) as the user's My Onboarding and home page read it: its profile's title,
     * academy, duration and activities, each with the user's progress in it (onboardingProgress; on time what was not delayed).
     */
    static JsonObject onboarding(Request r, JsonObject e) {
        JsonObject p = r.store.get("onboardingProfiles", "id", s(e, "profileId"));
        JsonArray activities = new JsonArray();
        for (JsonElement x : p.getAsJsonArray("activities")) {
            JsonObject a = x.getAsJsonObject(), progress = progress(r, s(a, "id"), s(e, "userId"));
            activities.add(StandIn.json("id", s(a, "id"), "title", s(a.getAsJsonObject("data"), i(a, "type") == 3 ? "message" : "name"),
                    "type", i(a, "type"), "from", i(a, "from"), "to", i(a, "to"), "completedPercentage", i(progress, "progress"),
                    "delayedPercentage", i(progress, "delayed"), "onTimePercentage", i(progress, "progress") - i(progress, "delayed")));
        }
        JsonObject settings = p.getAsJsonObject("settings");
        return StandIn.json("id", s(e, "id"), "userId", s(e, "userId"), "academyId", i(p, "academyId"), "title", s(p, "name"),
                "duration", i(settings, "duration"), "timeUnit", i(settings, "time_unit"), "assignmentDate", s(e, "assignmentDate"),
                "activities", activities);
    }

    /** The user's onboardings in the academy, as onboarding() gives them. */
    static List<JsonObject> onboardings(Request r, String userId, String academyId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : r.store.where("onboardingEmployees", e -> s(e, "userId").equals(userId))) {
            JsonObject o = onboarding(r, e);
            if (s(o, "academyId").equals(academyId)) out.add(o);
        }
        return out;
    }

    /** The period (day or week, by the profile's time unit) of its schedule that an onboarding is in today, from its assignment date. */
    static long period(JsonObject onboarding) {
        long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(s(onboarding, "assignmentDate")),
                java.time.LocalDate.now(java.time.ZoneOffset.UTC));
        return days / (i(onboarding, "timeUnit") == 2 ? 7 : 1) + 1;
    }

    /**
     * The profile's employees that the request keeps (member status, period, unit, job and name), each with the period they
     * are in and their training and assessment completion and delay, as their My Onboarding counts them.
     */
    private static List<JsonObject> employees(Request r, String profileId) {
        String status = r.param("membersStatus", "1");
        String period = r.param("selectedPeriod", "");
        String unit = r.param("filters[sUnit]", "0"), job = r.param("filters[sJob]", "0");
        String name = r.param("searchByName", "").trim().toLowerCase();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject stored : r.store.where("onboardingEmployees", e -> s(e, "profileId").equals(profileId) && s(e, "status").equals(status))) {
            JsonObject o = onboarding(r, stored), figures = MessagesPart.onboardingRow(o);
            JsonObject e = stored.deepCopy();
            e.addProperty("period", Math.min(i(o, "duration"), period(o)));
            e.add("training", figures.get("trainingCompleted"));
            e.add("trainingDelayed", figures.get("trainingDelayed"));
            e.add("assessment", figures.get("skillsCompleted"));
            e.addProperty("assessmentDelayed", figures.get("skillsCompleted").getAsDouble() - figures.get("skillsOnTimeCompleted").getAsDouble());
            JsonObject m = DashMembersPart.member(r, s(e, "userId"));
            if (m == null || (!period.isEmpty() && !s(e, "period").equals(period)) || (DashMembersPart.set(unit) && !s(m, "unitId").equals(unit))
                    || (DashMembersPart.set(job) && !s(m, "jobId").equals(job)) || !(s(m, "name") + " " + s(m, "surname")).toLowerCase().contains(name)) continue;
            out.add(e);
        }
        return out;
    }

    private static double average(List<JsonObject> rows, String key) {
        double sum = 0;
        for (JsonObject o : rows) sum += o.get(key).getAsDouble();
        return rows.isEmpty() ? 0 : sum / rows.size();
    }

    private static JsonObject completion(List<JsonObject> rows, String key) {
        double done = average(rows, key), late = average(rows, key + "Delayed");
        return StandIn.json("completed", done, "delayed", late, "inTime", done - late, "notCompleted", 100 - done);
    }

    private static boolean hasType(JsonObject profile, int type) {
        for (JsonElement a : profile.getAsJsonArray("activities")) if (i(a.getAsJsonObject(), "type") == type) return true;
        return false;
    }

    /** The profile as its dashboard shows it: its figures and its activities' completion, for the employees the request keeps. */
    private static JsonObject profile(Request r, JsonObject stored) {
        JsonObject p = stored.deepCopy();
        List<JsonObject> rows = employees(r, s(p, "id"));
        p.add("stats", StandIn.json("employees", rows.size(), "showAssessments", hasType(p, 4),
                "training", completion(rows, "training"), "assessment", completion(rows, "assessment"), "documents", new JsonArray()));
        for (JsonElement e : p.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            int done = 0;
            double late = 0;
            for (JsonObject row : rows) {
                JsonObject progress = progress(r, s(a, "id"), s(row, "userId"));
                if (i(progress, "progress") == 100) done++;
                late += i(progress, "delayed");
            }
            a.add("status", StandIn.json("completed", rows.isEmpty() ? 0 : done * 100.0 / rows.size(),
                    "delayed", rows.isEmpty() ? 0 : late / rows.size(), "usersCount", rows.size()));
        }
        return p;
    }

    private static JsonObject progress(Request r, String activityId, String userId) {
        for (JsonObject o : r.store.where("onboardingProgress", o -> s(o, "activityId").equals(activityId) && s(o, "userId").equals(userId))) return o;
        return new JsonObject();
    }

    /** The row fields of an onboarded employee that both employee kinds read. */
    private static JsonObject person(Request r, JsonObject profile, JsonObject e) {
        JsonObject m = DashMembersPart.member(r, s(e, "userId"));
        boolean late = i(e, "trainingDelayed") > 0;
        return StandIn.json("id", Long.parseLong(s(m, "id")), "name", s(m, "name") + " " + s(m, "surname"), "photo", s(m, "photo"),
                "profile_url", StandIn.BASE + "profile/" + s(m, "id"),
                "userDay", (i(profile.getAsJsonObject("settings"), "time_unit") == 2 ? "Week " : "Day ") + s(e, "period"),
                "onBoardingStatus", StandIn.json("className", late ? "orange" : "green", "text", late ? "Delayed" : "On time"));
    }

    private static Object infographics(Request r) {
        r.requireUser();
        JsonArray obs = new JsonArray();
        JsonArray dropdown = new JsonArray();
        List<JsonObject> everyone = new ArrayList<>();
        int[] types = new int[5];
        double days = 0;
        long lastUpdated = 0;
        for (JsonObject stored : r.store.where("onboardingProfiles", p -> s(p, "academyId").equals(r.param("academy_id", "")))) {
            JsonObject p = profile(r, stored);
            lastUpdated = Math.max(lastUpdated, i(stored, "lastUpdate"));
            obs.add(p);
            everyone.addAll(employees(r, s(p, "id")));
            for (JsonElement a : p.getAsJsonArray("activities")) {
                int type = i(a.getAsJsonObject(), "type");
                if (type >= 1 && type <= 4) types[type]++;
            }
            JsonObject settings = p.getAsJsonObject("settings");
            days += i(settings, "duration") * (i(settings, "time_unit") == 2 ? 7 : 1);
            dropdown.add(StandIn.json("id", s(p, "id"), "profile_name", s(p, "name"), "new_hires", p.getAsJsonObject("stats").get("employees"),
                    "duration", settings.get("duration"), "time_unit", settings.get("time_unit"), "active", true, "academy_id", p.get("academyId")));
        }
        JsonObject aggregates = StandIn.json("onboardings", obs.size(), "avg_days", obs.size() == 0 ? 0 : Math.round(days / obs.size()),
                "courses", types[1], "curricula", types[2], "messages", types[3], "assessments", types[4]);
        JsonObject training = completion(everyone, "training"), assessment = completion(everyone, "assessment");
        JsonObject details = StandIn.json("stats", StandIn.json("employees", everyone.size(), "training", training.get("completed"),
                "trainingOnTime", training.get("inTime"), "assessments", assessment.get("completed"), "assessmentsOnTime", assessment.get("inTime")),
                "obs", obs, "obsDropdown", dropdown, "lastUpdated", lastUpdated);
        return StandIn.json("data", StandIn.json("aggregates", aggregates, "onBoardings", dropdown, "details", details,
                "showPerformance", true, "hasSkillPermission", true));
    }

    private static Object profileDashboard(Request r) {
        r.requireUser();
        JsonObject stored = r.store.get("onboardingProfiles", "id", r.param("id", ""));
        JsonObject p = profile(r, stored);
        int offset = r.intParam("offset", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : employees(r, s(p, "id"))) {
            JsonObject row = person(r, stored, e);
            row.addProperty("training_completion", i(e, "training"));
            row.addProperty("training_delayed", i(e, "trainingDelayed"));
            row.addProperty("skill_assessment", i(e, "assessment"));
            row.addProperty("skill_assessment_delayed", i(e, "assessmentDelayed"));
            row.addProperty("signed_documents", 0);
            rows.add(row);
        }
        p.add("employees", StandIn.json("data", Store.page(rows, offset, PAGE), "more", offset + PAGE < rows.size()));
        p.addProperty("hasSkillPermission", true);
        return StandIn.json("data", p);
    }

    private static Object activityDashboard(Request r) {
        r.requireUser();
        JsonObject stored = r.store.get("onboardingProfiles", "id", r.param("id", ""));
        JsonObject activity = null;
        for (JsonElement a : stored.getAsJsonArray("activities")) if (s(a.getAsJsonObject(), "id").equals(r.param("activity_id"))) activity = a.getAsJsonObject();
        if (activity == null) throw new Reply.Refusal(404, "profile " + s(stored, "id") + " has no activity " + r.param("activity_id"));
        int offset = r.intParam("offset", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : employees(r, s(stored, "id"))) {
            JsonObject progress = progress(r, s(activity, "id"), s(e, "userId"));
            JsonObject row = person(r, stored, e);
            row.addProperty("progress", i(progress, "progress"));
            row.addProperty("delayedPercentage", i(progress, "delayed"));
            row.addProperty("enrollment_reason", "Onboarding");
            row.addProperty("timeCompleted", progress.has("timeCompleted") ? s(progress, "timeCompleted") : "Not Completed");
            if (progress.has("averageScore")) row.addProperty("averageScore", i(progress, "averageScore"));
            rows.add(row);
        }
        JsonObject feed = StandIn.json("data", Store.page(rows, offset, PAGE), "more", offset + PAGE < rows.size());
        JsonObject data = activity.getAsJsonObject("data");
        if (data.has("skills")) feed.add("skills", data.get("skills"));
        return StandIn.json("data", StandIn.json("activity_employees", feed));
    }
}
