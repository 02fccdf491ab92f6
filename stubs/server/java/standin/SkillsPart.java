package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the platform's server: metrics and jobs with members' assessment
 * scores (talentManagement/ajax/reports.php) and the academy's member pages
 * (academies/panel/organize/actions.php getMain, which also serves AssignmentsPart's pages),
 * assessment requests (mobile/skillManagement.php) and managers' assessments (talentManagement/ajax/manual.php).
 * Data: data/skills.json (skillMetrics, skillJobs, skillUnits, skillMembers, skillScores, skillAssessments, skillRequests);
 * a member (skillMembers: the user's unit and job among skillUnits and skillJobs) is named by their user (users of start.json).
 */
final class SkillsPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on("talentManagement/ajax/reports.php", "getItems", SkillsPart::items);
        routes.on("talentManagement/ajax/reports.php", "getScores", SkillsPart::scores);
        routes.on("talentManagement/ajax/reports.php", "getUserSkillTimeline", r -> timeline(r, "skillId", r.param("skillId", "")));
        routes.on("talentManagement/ajax/reports.php", "getUserJobTimeline", r -> timeline(r, "jobId", r.param("jobId", "")));
        routes.on("academies/panel/organize/actions.php", "getMain", SkillsPart::getMain);
        routes.on("talentManagement/ajax/manual.php", "getUser_v2", SkillsPart::userToAssess);
        routes.on("mobile/skillManagement.php", "get_requests", r -> requests(r, q -> true));
        routes.on("mobile/skillManagement.php", "get_requests_for_group", r -> requests(r, q -> inGroup(q, r.param("group", ""), r.param("groupValue", ""))));
        routes.on("mobile/skillManagement.php", "get_groups", SkillsPart::groups);
        routes.on("talentManagement/ajax/manual.php", "getRequestSkills_v2", r -> {
            r.requireUser();
            return StandIn.json("skills", requestSkills(r, r.param("userId", ""), r.param("datesId", "")));
        });
        routes.on("mobile/skillManagement.php", "save_request", SkillsPart::saveRequest);
        routes.on("talentManagement/ajax/manual.php", "saveAssessment_v2", SkillsPart::saveAssessment);
    }

    private static Object items(Request r) {
        r.requireUser();
        JsonArray skills = new JsonArray();
        for (JsonElement e : r.store.list("skillMetrics")) {
            JsonObject m = e.getAsJsonObject();
            skills.add(StandIn.json("skillId", m.get("id"), "name", m.get("name"), "system", m.get("system"), "inactive", m.get("inactive")));
        }
        JsonArray jobs = new JsonArray();
        for (JsonElement e : r.store.list("skillJobs")) {
            JsonObject j = e.getAsJsonObject();
            jobs.add(StandIn.json("jobId", j.get("id"), "name", j.get("name"), "system", false, "inactive", false));
        }
        return StandIn.json("skills", skills, "jobs", jobs);
    }

    /** A member's latest score on each metric and job; auto "1" counts online training only, "2" managers only. */
    private static Object scores(Request r) {
        r.requireUser();
        String userId = r.param("userId", "");
        String source = "1".equals(r.param("auto")) ? "fromTraining" : "2".equals(r.param("auto")) ? "fromManagers" : "value";
        JsonArray skills = new JsonArray();
        JsonArray jobs = new JsonArray();
        for (JsonObject s : r.store.where("skillScores", s -> s.get("userId").getAsString().equals(userId))) {
            int value = s.has(source) ? s.get(source).getAsInt() : -1;
            if (s.has("skillId")) {
                JsonObject m = r.store.get("skillMetrics", "id", s.get("skillId").getAsString());
                skills.add(StandIn.json("skillId", m.get("id"), "name", m.get("name"), "value", value));
            } else {
                JsonObject j = r.store.get("skillJobs", "id", s.get("jobId").getAsString());
                jobs.add(StandIn.json("jobId", j.get("id"), "name", j.get("name"), "value", value));
            }
        }
        return StandIn.json("ratingType", 1, "skills", skills, "jobs", jobs);
    }

    private static Object timeline(Request r, String field, String id) {
        r.requireUser();
        String userId = r.param("userId", "");
        JsonObject s = r.store.find("skillScores", "userId", userId);
        for (JsonObject o : r.store.where("skillScores", o -> o.get("userId").getAsString().equals(userId) && o.has(field)
                && o.get(field).getAsString().equals(id))) {
            s = o;
        }
        if (s == null || !s.has(field)) throw new Reply.Refusal(404, "no scores");
        return StandIn.json("item", chart(r, s, field));
    }

    /** The chart of one score's history: item.chartSeries[0]{name, data}, categories (dates). */
    private static JsonObject chart(Request r, JsonObject score, String field) {
        JsonObject item = r.store.get("skillJobId".equals(field) ? "skillJobs" : "jobId".equals(field) ? "skillJobs" : "skillMetrics",
                "id", score.get(field).getAsString());
        JsonArray data = new JsonArray();
        JsonArray categories = new JsonArray();
        for (JsonElement h : score.getAsJsonArray("history")) {
            data.add(h.getAsJsonObject().get("value"));
            categories.add(h.getAsJsonObject().get("date"));
        }
        JsonArray series = new JsonArray();
        series.add(StandIn.json("name", item.get("name"), "data", data));
        return StandIn.json("chartSeries", series, "categories", categories);
    }

    // ---- assessment requests ----

    private static JsonObject request(Request r, JsonObject q) {
        JsonObject m = r.store.get("skillMembers", "id", q.get("userId").getAsString());
        JsonObject u = user(r, m);
        JsonObject o = q.deepCopy();
        JsonArray jobs = new JsonArray();
        jobs.add(StandIn.json("name", jobName(r, m)));
        JsonObject unit = r.store.find("skillUnits", "id", m.get("unitId").getAsString());
        JsonArray units = new JsonArray();
        if (unit != null) units.add(StandIn.json("name", unit.get("name")));
        o.add("jobs", jobs);
        o.add("units", units);
        o.add("unitId", m.get("unitId"));
        o.add("jobId", m.get("jobId"));
        o.add("user", StandIn.json("firstname", u.get("firstname"), "lastname", u.get("lastname"), "photo", photo(m), "userId", m.get("id")));
        return o;
    }

    /** Assessment requests of a group (request as listed), searched by member name, sorted by date or name, paged by offset. */
    private static Object requests(Request r, java.util.function.Predicate<JsonObject> group) {
        r.requireUser();
        String search = r.param("search", "").toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : r.store.where("skillRequests", q -> true)) {
            JsonObject o = request(r, q);
            if (!group.test(o)) continue;
            JsonObject u = o.getAsJsonObject("user");
            if (!search.isEmpty() && !(u.get("firstname").getAsString() + " " + u.get("lastname").getAsString()).toLowerCase().contains(search)) continue;
            list.add(o);
        }
        String sort = r.param("sort", "date");
        Comparator<JsonObject> order = Comparator.comparing(o -> "name".equalsIgnoreCase(sort) ? o.getAsJsonObject("user").get("firstname").getAsString()
                : "job".equalsIgnoreCase(sort) || "unit".equalsIgnoreCase(sort) ? o.getAsJsonArray(sort.toLowerCase() + "s").toString()
                : o.get("sortDate").getAsString());
        if ("desc".equalsIgnoreCase(r.param("direction", "asc"))) order = order.reversed();
        list.sort(order);
        int offset = r.intParam("offset", 0);
        return StandIn.json("requests", Store.page(list, offset, PAGE), "hasMore", offset + PAGE < list.size());
    }

    /** Whether a listed request is in the group: name (first letter), date (its day), unit or job (id). */
    private static boolean inGroup(JsonObject o, String group, String value) {
        switch (group) {
            case "name": return o.getAsJsonObject("user").get("firstname").getAsString().toUpperCase().startsWith(value.toUpperCase());
            case "date": return o.get("sortDate").getAsString().equals(value);
            case "unit": return o.get("unitId").getAsString().equals(value);
            case "job": return o.get("jobId").getAsString().equals(value);
            default: return true;
        }
    }

    /** The groups of the requests by one field: initials of names, dates, units or jobs, in the direction asked. */
    private static Object groups(Request r) {
        r.requireUser();
        String group = r.param("group", "date");
        java.util.TreeMap<String, JsonElement> found = new java.util.TreeMap<>();
        for (JsonObject q : r.store.where("skillRequests", q -> true)) {
            JsonObject o = request(r, q);
            if ("name".equals(group)) {
                String initial = o.getAsJsonObject("user").get("firstname").getAsString().substring(0, 1).toUpperCase();
                found.put(initial, new com.google.gson.JsonPrimitive(initial));
            } else if ("date".equals(group)) {
                found.put(o.get("sortDate").getAsString(), StandIn.json("date", o.get("date"), "code", o.get("sortDate")));
            } else {
                JsonObject named = o.getAsJsonArray("unit".equals(group) ? "units" : "jobs").get(0).getAsJsonObject();
                found.put(named.get("name").getAsString(), StandIn.json("id", o.get("unit".equals(group) ? "unitId" : "jobId"), "name", named.get("name")));
            }
        }
        JsonArray list = new JsonArray();
        List<JsonElement> values = new ArrayList<>(found.values());
        if ("desc".equalsIgnoreCase(r.param("direction", "asc"))) java.util.Collections.reverse(values);
        values.forEach(list::add);
        String key = "name".equals(group) ? "initials" : "date".equals(group) ? "dates" : "unit".equals(group) ? "units" : "jobs";
        return StandIn.json(key, list);
    }

    /** Creates a request (id 0) or changes one's date and frequency. */
    private static Object saveRequest(Request r) {
        r.requireUser();
        String id = r.param("id", "0");
        JsonObject q = "0".equals(id) ? r.store.add("skillRequests", StandIn.json("userId", Long.parseLong(r.param("userId", "0")),
                "due", 0, "editable", true, "isActive", true, "status", 0)) : r.store.find("skillRequests", "id", id);
        if (q == null) return StandIn.json("status", 0, "success", false, "message", "No such request");
        if (!q.has("reqId")) q.add("reqId", q.get("id"));
        // the app sends seconds since 1970 (UTC midnight) and shows dates as "dd MMMM yyyy"
        java.time.LocalDate day = java.time.Instant.ofEpochSecond(Long.parseLong(r.param("date", "0"))).atZone(java.time.ZoneOffset.UTC).toLocalDate();
        q.addProperty("date", day.format(java.time.format.DateTimeFormatter.ofPattern("dd MMMM yyyy", java.util.Locale.US)));
        q.addProperty("sortDate", day.toString());
        q.addProperty("frequency", r.intParam("frequency", 0));
        return StandIn.json("status", 1, "success", true, "message", "");
    }

    // ---- manual assessment ----

    /** A member's metrics and jobs to assess (self=1: the signed-in user's own self-assessment); page=individual: a request's metrics. */
    private static Object userToAssess(Request r) {
        r.requireUser();
        String userId = "1".equals(r.param("self")) ? r.userId() : r.param("userId", "");
        JsonArray levels = new JsonArray();
        String[] names = {"Beginner", "Competent", "Proficient", "Expert"};
        for (int i = 0; i < names.length; i++) levels.add(StandIn.json("id", i + 1, "title", names[i]));
        JsonArray skills = new JsonArray();
        JsonArray jobs = new JsonArray();
        for (JsonObject s : r.store.where("skillScores", s -> s.get("userId").getAsString().equals(userId))) {
            if (s.has("skillId")) {
                skills.add(metric(r, userId, s.get("skillId").getAsString(), null));
            } else {
                JsonObject j = r.store.get("skillJobs", "id", s.get("jobId").getAsString());
                jobs.add(StandIn.json("jobId", j.get("id"), "name", j.get("name"), "value", s.get("value"), "skills", new JsonArray(),
                        "newAssessment", true, "assesments", assessments(r, userId, "jobId", j.get("id").getAsString(), null)));
            }
        }
        JsonArray requests = new JsonArray();
        for (JsonObject q : r.store.where("skillRequests", q -> q.get("userId").getAsString().equals(userId))) {
            // noon UTC: the app shows it in the phone's time zone, the same day in each
            long start = java.time.LocalDate.parse(q.get("sortDate").getAsString()).atTime(12, 0).toEpochSecond(java.time.ZoneOffset.UTC);
            requests.add(StandIn.json("datesId", q.get("id"), "startDate", start, "dueDate", q.get("due"),
                    "status", q.get("status").getAsString(), "active", q.get("isActive")));
        }
        if ("individual".equals(r.param("page"))) skills = requestSkills(r, userId, r.param("datesId", ""));
        return StandIn.json("rating", StandIn.json("type", 1, "stars", 5, "levels", levels),
                "user", StandIn.json("skills", skills, "assignedSkills", skills, "jobs", jobs, "requests", requests));
    }

    /** The metrics of a member's request, each with the assessments made for that request. */
    private static JsonArray requestSkills(Request r, String userId, String datesId) {
        JsonObject q = r.store.find("skillRequests", "id", datesId);
        JsonArray skills = new JsonArray();
        if (q == null || !q.has("skills")) return skills;
        for (JsonElement id : q.getAsJsonArray("skills")) skills.add(metric(r, userId, id.getAsString(), datesId));
        return skills;
    }

    /** A metric as assessed: its name, the member's score, and the assessments (of one request, when datesId is given). */
    private static JsonObject metric(Request r, String userId, String skillId, String datesId) {
        JsonObject m = r.store.get("skillMetrics", "id", skillId);
        JsonObject score = null;
        for (JsonObject s : r.store.where("skillScores", s -> s.get("userId").getAsString().equals(userId) && s.has("skillId")
                && s.get("skillId").getAsString().equals(skillId))) score = s;
        String value = score == null ? "" : score.get("value").getAsString();
        // the app lets the manager assess a metric flagged newAssessment, and the user their own flagged newSelf
        return StandIn.json("skillId", m.get("id"), "name", m.get("name"), "score", value, "value", value.isEmpty() ? "0" : value,
                "weight", 1, "newAssessment", true, "newSelf", true, "assesments", assessments(r, userId, "skillId", skillId, datesId));
    }

    private static JsonArray assessments(Request r, String userId, String field, String id, String datesId) {
        JsonArray out = new JsonArray();
        for (JsonObject a : r.store.where("skillAssessments", a -> a.get("userId").getAsString().equals(userId) && a.has(field)
                && a.get(field).getAsString().equals(id) && (datesId == null || a.has("datesId") && a.get("datesId").getAsString().equals(datesId)))) {
            out.add(StandIn.json("assesmentId", a.get("id"), "date", a.get("date"), "value", a.get("value"),
                    "notes", a.get("notes"), "by_name", WallPart.name(r.store.get("users", "id", a.get("byId").getAsString())), "locked", false));
        }
        return out;
    }

    /** Stores an assessment: the new value becomes the member's score on the metric or job; a request whose metrics are all assessed is complete. */
    private static Object saveAssessment(Request r) {
        r.requireUser();
        String userId = r.param("userId", "");
        boolean job = !"0".equals(r.param("jobId", "0"));
        String field = job ? "jobId" : "skillId";
        // the metric is named by its key: skills[<id>]=<value>
        String id = job ? r.param("jobId", "") : null;
        for (JsonElement e : r.store.list("skillMetrics")) {
            String metric = e.getAsJsonObject().get("id").getAsString();
            if (!job && r.param("skills[" + metric + "]") != null) id = metric;
        }
        String item = id;
        JsonObject score = null;
        for (JsonObject s : r.store.where("skillScores", s -> s.get("userId").getAsString().equals(userId) && s.has(field)
                && s.get(field).getAsString().equals(item))) score = s;
        if (item == null) return StandIn.json("status", 0, "success", false, "message", "Nothing to assess");
        int value = (int) Math.round(Double.parseDouble(r.param("value", "0")));
        if (score == null) {
            score = r.store.add("skillScores", StandIn.json("userId", userId, field, Long.parseLong(item), "value", value,
                    "fromTraining", -1, "history", new JsonArray()));
        }
        score.addProperty("value", value);
        score.addProperty("fromManagers", value);
        score.getAsJsonArray("history").add(StandIn.json("date", java.time.LocalDate.now().toString(), "value", value));
        String datesId = r.param("datesId", "0");
        JsonObject saved = r.store.add("skillAssessments", StandIn.json("userId", userId, field, Long.parseLong(item), "value", String.valueOf(value),
                "notes", r.param("notes", ""), "byId", r.userId(),
                "date", System.currentTimeMillis() / 1000));
        JsonObject q = r.store.find("skillRequests", "id", datesId);
        if (q != null && !"0".equals(datesId)) {
            saved.addProperty("datesId", Long.parseLong(datesId));
            boolean all = true;
            for (JsonElement s : q.getAsJsonArray("skills")) all &= assessments(r, userId, "skillId", s.getAsString(), datesId).size() > 0;
            if (all) q.addProperty("status", 1);
        }
        return StandIn.json("status", 1, "success", true, "message", "");
    }

    // ---- member pages ----

    private static Object getMain(Request r) {
        String page = r.param("page", "members");
        if ("individual".equals(page) || "groups".equals(page)) return AssignmentsPart.getMain(r);
        if ("dashboard".equals(page) || "leaderboard".equals(page)) return Routes.NEXT;
        r.requireUser();
        List<JsonObject> members = members(r);
        int offset = r.intParam("all", 0);
        JsonObject reply = StandIn.json("showMessage", false, "hasMore", offset + PAGE < members.size(),
                "score", StandIn.json("ratingType", 1), "lists", lists(r));
        if ("true".equals(r.param("skillsRating"))) {
            boolean job = r.param("jobId") != null;
            String field = job ? "jobId" : "skillId";
            String id = r.param(field, "");
            List<JsonObject> rated = new ArrayList<>();
            for (JsonObject m : members) {
                JsonObject score = null;
                for (JsonObject s : r.store.where("skillScores", s -> s.get("userId").getAsString().equals(m.get("id").getAsString())
                        && s.has(field) && s.get(field).getAsString().equals(id))) score = s;
                if (score == null) continue;
                JsonObject o = person(r, m);
                o.addProperty("score", score.get("value").getAsInt());
                JsonObject chart = chart(r, score, field);
                o.add("chartSeries", chart.getAsJsonArray("chartSeries").get(0));
                o.add("categories", chart.get("categories"));
                rated.add(o);
            }
            rated.sort(Comparator.comparingInt((JsonObject o) -> o.get("score").getAsInt()).reversed());
            for (int i = 0; i < rated.size(); i++) {
                rated.get(i).addProperty("rank", String.valueOf(i + 1));
                rated.get(i).add("avgScore", rated.get(i).get("score"));
            }
            reply.add("members", Store.page(rated, offset, PAGE));
            return reply;
        }
        JsonArray people = new JsonArray();
        for (JsonObject m : members.subList(Math.min(offset, members.size()), Math.min(members.size(), offset + PAGE))) {
            JsonObject o = person(r, m);
            o.addProperty("job", jobName(r, m));
            if ("1".equals(r.param("fetchSkills"))) {
                o.add("jobPerformance", performance(r, m, "jobId"));
                o.add("metricPerformance", performance(r, m, "skillId"));
            }
            if ("assess_request".equals(page)) {
                // a request's members (datesId -1: every member), with the request's completion and due state
                JsonObject q = r.store.find("skillRequests", "id", r.param("datesId", "-1"));
                if (q != null && !q.get("userId").getAsString().equals(m.get("id").getAsString())) continue;
                o.addProperty("status", q == null ? 0 : q.get("status").getAsInt());
                o.addProperty("due", q == null ? 0 : q.get("due").getAsInt());
            }
            people.add(o);
        }
        reply.add("people", people);
        reply.add("members", people);
        return reply;
    }

    /** A member's best ranking among all members and average score over their jobs or metrics. */
    private static JsonObject performance(Request r, JsonObject m, String field) {
        String id = m.get("id").getAsString();
        List<JsonObject> own = r.store.where("skillScores", s -> s.get("userId").getAsString().equals(id) && s.has(field));
        if (own.isEmpty()) return StandIn.json("rank", "-1", "rankTitle", "", "averageScore", "-1");
        int best = Integer.MAX_VALUE;
        double sum = 0;
        for (JsonObject s : own) {
            int value = s.get("value").getAsInt();
            sum += value;
            String item = s.get(field).getAsString();
            int rank = 1 + r.store.where("skillScores", o -> o.has(field) && o.get(field).getAsString().equals(item)
                    && o.get("value").getAsInt() > value).size();
            best = Math.min(best, rank);
        }
        String[] suffix = {"th", "st", "nd", "rd"};
        String title = best + (best % 100 / 10 == 1 || best % 10 > 3 ? "th" : suffix[best % 10]);
        return StandIn.json("rank", String.valueOf(best), "rankTitle", title, "averageScore", String.valueOf(Math.round(sum / own.size())));
    }

    /** The academy's members after the page's search, unit and job filters, by name (order -1: reversed). */
    static List<JsonObject> members(Request r) {
        String search = r.param("search", "").toLowerCase();
        String unit = r.param("sDropDowns[sUnit]", "0");
        String job = r.param("sDropDowns[sJob]", "0");
        List<JsonObject> out = r.store.where("skillMembers", m -> {
            JsonObject u = user(r, m);
            String name = (u.get("firstname").getAsString() + " " + u.get("lastname").getAsString()).toLowerCase();
            if (!search.isEmpty() && !name.contains(search)) return false;
            if (!"0".equals(unit) && !unit.isEmpty() && !unit.equals(m.get("unitId").getAsString())) return false;
            return "0".equals(job) || job.isEmpty() || job.equals(m.get("jobId").getAsString());
        });
        Comparator<JsonObject> byName = Comparator.comparing(m -> user(r, m).get("firstname").getAsString());
        String order = r.param("sorting_type", r.param("order", "1"));
        // the sorting dialog sends order 1 ascending, 0 descending
        out.sort("-1".equals(order) || "2".equals(r.param("order")) || "0".equals(r.param("order")) ? byName.reversed() : byName);
        return out;
    }

    /** The member's user (data: users). */
    static JsonObject user(Request r, JsonObject m) {
        return r.store.get("users", "id", m.get("id").getAsString());
    }

    static String photo(JsonObject m) {
        return "{standin}/img/user" + m.get("id").getAsString() + ".png";
    }

    static JsonObject person(Request r, JsonObject m) {
        JsonObject u = user(r, m);
        return StandIn.json("id", m.get("id"), "name", u.get("firstname"), "surname", u.get("lastname"), "photo", photo(m));
    }

    static String jobName(Request r, JsonObject m) {
        JsonObject j = r.store.find("skillJobs", "id", m.get("jobId").getAsString());
        return j == null ? "" : j.get("name").getAsString();
    }

    /** The page's drop-down lists: jobs first, then units. */
    static JsonArray lists(Request r) {
        JsonArray jobs = new JsonArray();
        for (JsonElement e : r.store.list("skillJobs")) {
            jobs.add(StandIn.json("id", e.getAsJsonObject().get("id"), "label", e.getAsJsonObject().get("name")));
        }
        JsonArray units = new JsonArray();
        for (JsonElement e : r.store.list("skillUnits")) {
            units.add(StandIn.json("id", e.getAsJsonObject().get("id"), "label", e.getAsJsonObject().get("name")));
        }
        JsonArray lists = new JsonArray();
        lists.add(StandIn.json("name", "Jobs", "list", jobs));
        lists.add(StandIn.json("name", "Units", "list", units));
        return lists;
    }
}
