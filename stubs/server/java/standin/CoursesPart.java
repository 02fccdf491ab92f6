package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the platform's server: the course catalog (course/ajax/v2/get_elements.php over
 * the course card's courses, which also enrolls), curricula (get_tp_elements.php,
 * mobile/tp.php enroll_curriculum and get_curriculum_card_3) and career paths (academies/career/...).
 * Data: data/courses.json (curricula, whose steps name courses and PlayersPart's polls by id; careerJobs whose steps name courses by id, careerFollows).
 */
final class CoursesPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on("course/ajax/v2/get_elements.php", null, CoursesPart::courses);
        routes.on("course/ajax/v2/get_tp_elements.php", null, CoursesPart::curricula);
        routes.on("mobile/tp.php", "enroll_curriculum", CoursesPart::enrollCurriculum);
        routes.on("mobile/tp.php", "get_curriculum_card_3", CoursesPart::curriculumCard);
        routes.on("academies/career/actions.php", "getCareerPaths", CoursesPart::careerPaths);
        routes.on("academies/career/actions.php", "setJob", r -> jobOf(r, job(r), r.userId()));
        routes.on("academies/career/actions.php", "unfollowPath", r -> {
            r.store.remove("careerFollows", "key", r.userId() + ":" + job(r).get("id").getAsString());
            return StandIn.json("result", "success");
        });
        routes.on("academies/career/path.php", null, r -> {
            String user = r.userId();
            JsonObject job = r.store.get("careerJobs", "id", r.param("jobId", ""));
            String key = user + ":" + job.get("id").getAsString();
            if (r.store.find("careerFollows", "key", key) == null) {
                r.store.add("careerFollows", StandIn.json("key", key, "userId", user, "jobId", job.get("id").getAsString()));
            }
            return StandIn.json("result", "success");
        });
        routes.on("academies/career/actions.php", "previewPath", CoursesPart::previewPath);
        routes.on("academies/career/actions.php", "getCareerPath", CoursesPart::careerPath);
        routes.on("academies/career/actions.php", "viewCourseSkills", r -> {
            JsonObject job = job(r);
            for (JsonElement s : job.getAsJsonArray("steps")) {
                if (s.getAsJsonObject().get("id").getAsString().equals(r.param("courseId", ""))) {
                    return StandIn.json("skills", s.getAsJsonObject().get("skills"));
                }
            }
            throw new Reply.Refusal(404, "no course " + r.param("courseId"));
        });
    }

    static boolean has(JsonObject o, String listName, String value) {
        if (!o.has(listName)) return false;
        for (JsonElement e : o.getAsJsonArray(listName)) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    static void addTo(JsonObject o, String listName, String value) {
        if (!o.has(listName)) o.add(listName, new JsonArray());
        if (!has(o, listName, value)) o.getAsJsonArray(listName).add(value);
    }

    /** Whether the item matches the request's academy (acad_id; 0 = the user's default academy). */
    static boolean inAcademy(Request r, JsonObject item) {
        int acad = r.intParam("acad_id", 0);
        return acad == 0 || item.get("academyId").getAsInt() == acad;
    }

    static boolean matches(String q, JsonObject item) {
        if (q == null || q.isEmpty()) return true;
        String text = q.startsWith("tag:") ? q.substring(4) : q;
        return item.get("title").getAsString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /** Sorts by the request's sorting {"field":1|2} (1 ascending). */
    static void sort(Request r, List<JsonObject> items) {
        String sorting = r.param("sorting");
        if (sorting == null || !sorting.startsWith("{")) return;
        JsonObject s = JsonParser.parseString(sorting).getAsJsonObject();
        for (String field : s.keySet()) {
            if (!"title".equals(field) && !"date".equals(field)) continue;
            String key = field.equals("date") ? "created" : "title";
            Comparator<JsonObject> c = Comparator.comparing(o -> o.has(key) ? o.get(key).getAsString() : "");
            items.sort(s.get(field).getAsInt() == 1 ? c : c.reversed());
        }
    }

    /** The status filter: 1 not started, 2 in progress, 3 completed (progress out of 10). */
    static boolean status(Request r, int progress, boolean enrolled) {
        switch (r.param("status", "0")) {
            case "1": return !enrolled || progress == 0;
            case "2": return enrolled && progress > 0 && progress < 10;
            case "3": return enrolled && progress >= 10;
            default: return true;
        }
    }

    /** The user's record of the curriculum (memberCurriculumRecords, which the dashboards read too), or null when not enrolled. */
    static JsonObject tpRecord(Request r, JsonObject tp, String user) {
        for (JsonObject o : r.store.where("memberCurriculumRecords", o -> HomePart.is(o, "userId", user) && HomePart.is(o, "curriculumId", tp.get("id").getAsString()))) return o;
        return null;
    }

    /** The user's progress in the curriculum out of 10, as the lists read it (its record's percent). */
    static int tpProgress(Request r, JsonObject tp, String user) {
        JsonObject o = tpRecord(r, tp, user);
        return o == null ? 0 : o.get("progress").getAsInt() / 10;
    }

    /** The user's progress in the course out of 10, as the list reads it (its enrollment's percent). */
    static int progressOf(Request r, JsonObject c, String user) {
        JsonObject e = HomePart.enrollment(r, user, c.get("id").getAsString());
        return e == null ? 0 : e.get("progress").getAsInt() / 10;
    }

    private static Object courses(Request r) {
        if ("goal".equals(r.param("createType"))) return Routes.NEXT; // a goal's course picker: GoalsPart's
        String user = r.userId();
        boolean external = "external_courses".equals(r.param("type"));
        boolean mine = "1".equals(r.param("mine"));
        String category = r.param("category_id", "0");
        String pack = r.param("package", "0");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : r.store.where("courses", c -> inAcademy(r, c))) {
            boolean enrolled = HomePart.enrollment(r, user, c.get("id").getAsString()) != null;
            if (c.has("external") && c.get("external").getAsBoolean() != external) continue;
            if (mine && !enrolled) continue;
            if (!matches(r.param("q"), c)) continue;
            if (!"0".equals(category) && !category.equals(c.get("categoryId").getAsString())
                    && !has(c, "skills", category)) continue;
            if (!"0".equals(pack) && !pack.isEmpty() && !pack.equals(c.get("package").getAsString())) continue;
            if (!status(r, progressOf(r, c, user), enrolled)) continue;
            found.add(c);
        }
        sort(r, found);
        found.replaceAll(c -> view(r, c, user));
        int start = r.intParam("start", 0);
        JsonObject reply = new JsonObject();
        reply.add("courses", Store.page(found, start, PAGE));
        reply.addProperty("hasMoreCourses", start + PAGE < found.size());
        return reply;
    }

    /** A course as the list reads it, with the user's own state. */
    static JsonObject view(Request r, JsonObject c, String user) {
        String id = c.get("id").getAsString();
        JsonObject o = c.deepCopy();
        for (String k : new String[]{"academyId", "external", "package", "skills", "created", "needsApproval", "closed"}) {
            o.remove(k);
        }
        JsonObject category = StandIn.json("id", c.get("categoryId"), "name", c.get("categoryTitle"));
        o.add("category", category);
        o.add("academyCategory", category);
        o.add("academy", StandIn.json("id", c.get("academyId"), "name", r.store.get("academies", "id", c.get("academyId").getAsString()).get("name")));
        o.add("instructor", StandIn.json("id", c.get("instructorId"), "name", c.get("instructorName")));
        o.addProperty("image", c.get("imageUrl").getAsString());
        int minutes = (int) Math.round(c.get("duration").getAsDouble() * 60);
        o.addProperty("totalTime", ((minutes >= 60 ? minutes / 60 + "h " : "") + (minutes % 60 > 0 ? minutes % 60 + "m" : "")).trim());
        o.addProperty("steps", r.store.where("courseSteps", s -> HomePart.is(s, "courseId", id)).size());
        o.addProperty("enrolled", HomePart.enrollment(r, user, id) != null);
        o.addProperty("isWaitingEnrollApproval", !r.store.where("courseEnrollRequests", q -> HomePart.is(q, "userId", user) && HomePart.is(q, "courseId", id)).isEmpty());
        o.addProperty("progress", progressOf(r, c, user));
        o.addProperty("enrollURL", c.get("coverUrl").getAsString());
        return o;
    }

    private static Object curricula(Request r) {
        String user = r.userId();
        boolean mine = "1".equals(r.param("mine"));
        String category = r.param("category_id", "0");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : r.store.where("curricula", c -> inAcademy(r, c))) {
            boolean enrolled = tpRecord(r, c, user) != null;
            if (mine && !enrolled) continue;
            if (!matches(r.param("q"), c)) continue;
            if (!"0".equals(category) && !category.equals(c.getAsJsonObject("category").get("id").getAsString())) continue;
            if (!status(r, tpProgress(r, c, user), enrolled)) continue;
            found.add(c);
        }
        sort(r, found);
        found.replaceAll(c -> curriculumView(r, c, user));
        int start = r.intParam("start", 0);
        JsonObject reply = new JsonObject();
        reply.add("items", Store.page(found, start, PAGE));
        reply.addProperty("hasMoreCurricula", start + PAGE < found.size());
        return reply;
    }

    /** A curriculum as the lists read it, for the user (its courses counted from its steps). */
    static JsonObject curriculumView(Request r, JsonObject c, String user) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "description", "image", "dueDate", "mandatory",
                "public", "dueDatePassed", "required", "category", "instructor"}) {
            if (c.has(k)) o.add(k, c.get(k));
        }
        o.addProperty("totalCourses", DashCoursesPart.courseIds(c).size());
        o.add("academy", StandIn.json("id", c.get("academyId"), "name", "Example Academy"));
        o.addProperty("enrolled", tpRecord(r, c, user) != null);
        o.add("progressInfo", StandIn.json("total_time", c.get("totalTime"), "progress", tpProgress(r, c, user) * 10));
        return o;
    }

    private static Object enrollCurriculum(Request r) {
        JsonObject c = r.store.find("curricula", "id", r.param("tpId", ""));
        if (c == null || c.get("academyId").getAsInt() != r.intParam("acadId", 0)
                || (c.has("closed") && c.get("closed").getAsBoolean())) {
            return StandIn.json("success", false);
        }
        if (tpRecord(r, c, r.userId()) == null) {
            r.store.add("memberCurriculumRecords", StandIn.json("userId", r.userId(), "curriculumId", c.get("id").getAsInt(), "progress", 0,
                    "completed_date", "", "isRequired", false));
        }
        return StandIn.json("success", true);
    }

    /** The card with its steps from offset (all of them: one page); "enabled" while more steps follow. */
    private static Object curriculumCard(Request r) {
        String user = r.userId();
        JsonObject c = r.store.get("curricula", "id", r.param("tpId", ""));
        int offset = r.intParam("offset", 0);
        JsonArray steps = c.getAsJsonArray("steps");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement s : steps) all.add(s.getAsJsonObject());
        JsonArray page = new JsonArray();
        for (JsonElement s : Store.page(all, offset, 0)) page.add(stepOf(r, s.getAsJsonObject(), user));
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("title", c.get("title"));
        o.add("description", c.get("description"));
        o.add("imageUrl", c.get("image"));
        o.add("author", c.getAsJsonObject("instructor").get("name"));
        o.add("categoryName", c.getAsJsonObject("category").get("name"));
        o.add("categoryId", c.getAsJsonObject("category").get("id"));
        o.addProperty("courseCount", offset + page.size());
        o.add("durationSeconds", c.get("totalTime"));
        int progress = tpProgress(r, c, user) * 10;
        boolean enrolled = tpRecord(r, c, user) != null;
        o.addProperty("progress", progress);
        o.addProperty("started", enrolled && progress > 0);
        o.addProperty("completed", progress >= 100);
        o.addProperty("finished", progress >= 100);
        o.addProperty("autoAdvance", c.has("autoAdvance") && c.get("autoAdvance").getAsBoolean());
        o.addProperty("enrollable", false);
        o.addProperty("enabled", offset + page.size() < all.size());
        o.addProperty("mandatory", c.has("mandatory") && c.get("mandatory").getAsBoolean());
        List<JsonObject> prerequisites = r.store.where("prerequisites", p -> HomePart.is(p, "forCurriculumId", c.get("id").getAsString()));
        o.addProperty("hasPrerequisites", !prerequisites.isEmpty());
        // the card reads "locked" as "has prerequisites" before enrolling, and as "prerequisites completed" after
        o.addProperty("locked", enrolled ? prerequisites.stream().allMatch(p -> OfflinePart.prerequisite(r, p, user).get("completed").getAsBoolean()) : !prerequisites.isEmpty());
        o.add("steps", page);
        return StandIn.json("curriculum", o);
    }

    /** A curriculum step with its items: the catalog courses it names, as the course parser reads them (with the count of their supplemental materials), and the polls it names, for the user. */
    private static JsonObject stepOf(Request r, JsonObject step, String user) {
        JsonObject o = step.deepCopy();
        o.remove("courses");
        o.remove("polls");
        JsonArray items = new JsonArray();
        for (JsonElement id : step.has("courses") ? step.getAsJsonArray("courses") : new JsonArray()) {
            JsonObject c = r.store.get("courses", "id", id.getAsString());
            items.add(StandIn.json("type", "course", "id", c.get("id").getAsInt(), "title", c.get("title").getAsString(),
                    "imageUrl", c.get("imageUrl").getAsString(), "instructorName", c.get("instructorName").getAsString(),
                    "completedLectures", view(r, c, user).get("steps").getAsInt(), "progress", progressOf(r, c, user),
                    "materialsNum", r.store.where("supplementalMaterials", m -> HomePart.is(m, "courseId", id.getAsString())).size()));
        }
        for (JsonElement id : step.has("polls") ? step.getAsJsonArray("polls") : new JsonArray()) {
            JsonObject poll = PlayersPart.summary(r, r.store.get("polls", "id", id.getAsString()));
            poll.addProperty("type", "poll");
            items.add(poll);
        }
        o.add("items", items);
        return o;
    }

    static JsonObject job(Request r) {
        return r.store.get("careerJobs", "id", r.param("jobId", ""));
    }

    static boolean follows(Request r, String user, JsonObject job) {
        return r.store.find("careerFollows", "key", user + ":" + job.get("id").getAsString()) != null;
    }

    /** A job as the career screens read it, for the user. */
    static JsonObject jobOf(Request r, JsonObject job, String user) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "url", "target", "skills"}) o.add(k, job.get(k));
        o.addProperty("myJob", has(job, "holders", user));
        o.add("yourSkill", job.getAsJsonObject("yourSkill").get(user) != null ? job.getAsJsonObject("yourSkill").get(user)
                : new com.google.gson.JsonPrimitive(0));
        o.add("scores", job.get("scores"));
        return o;
    }

    private static Object careerPaths(Request r) {
        String user = r.userId();
        JsonArray all = new JsonArray();
        JsonArray mine = new JsonArray();
        for (JsonObject job : r.store.where("careerJobs", j -> j.get("academyId").getAsInt() == r.intParam("acadId", 0))) {
            if (has(job, "holders", user) || follows(r, user, job)) mine.add(jobOf(r, job, user));
            else all.add(StandIn.json("id", job.get("id"), "name", job.get("name")));
        }
        JsonObject paths = new JsonObject();
        paths.add("academy", StandIn.json("id", r.intParam("acadId", 0), "name", "Example Academy", "rank", 12));
        paths.add("stores", r.store.list("careerStores"));
        paths.add("jobs", mine);
        return StandIn.json("allJobs", all, "paths", paths);
    }

    private static Object previewPath(Request r) {
        String user = r.userId();
        JsonObject job = job(r);
        JsonObject o = new JsonObject();
        o.add("academy", StandIn.json("rank", job.get("academyRank").getAsString()));
        o.add("stores", r.store.list("careerStores"));
        o.add("target", job.get("target"));
        o.add("yourSkill", jobOf(r, job, user).get("yourSkill"));
        o.add("url", StandIn.json("follow", "{standin}/academies/career/path.php?follow=true&jobId=" + job.get("id").getAsString(),
                "preview", "{standin}/academies/career/actions.php?action=getCareerPath&jobId=" + job.get("id").getAsString()));
        return o;
    }

    private static Object careerPath(Request r) {
        String user = r.userId();
        JsonObject job = job(r);
        JsonArray steps = new JsonArray();
        for (JsonElement e : job.getAsJsonArray("steps")) {
            // a step is a course (its id): its name, photo, time and the user's progress come from the course and the enrollment
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.remove("skills");
            JsonObject c = view(r, r.store.get("courses", "id", s.get("id").getAsString()), user);
            JsonObject enrollment = HomePart.enrollment(r, user, s.get("id").getAsString());
            s.add("name", c.get("title"));
            s.add("photo", c.get("image"));
            s.addProperty("url", "{standin}/course/" + s.get("id").getAsString());
            s.add("time", c.get("totalTime"));
            s.addProperty("progress", enrollment == null ? 0 : enrollment.get("progress").getAsInt());
            steps.add(s);
        }
        return StandIn.json("job", jobOf(r, job, user), "steps", steps);
    }
}
