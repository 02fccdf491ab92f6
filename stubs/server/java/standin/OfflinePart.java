package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in for the platform's server: the requests of the offline screens. Data: data/offline.json
 * (storageFiles: the lecture files that the storage stand-in keeps; prerequisites and courseEquivalents of a course
 * or curriculum, which name courses and curricula of the one collections by id; supplementalMaterials of courses and lectures). What the offline players' progress sync
 * sends goes into the players' record of each lecture (playerLectureProgress of data/players.json). The On the Job Training list reads the trainings of data/training.json (ojtTrainings).
 */
final class OfflinePart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on("mobile/tp.php", "get_prerequisites", OfflinePart::prerequisites);
        routes.on("academies/ajax/courseEquivalent.php", "getCourseEquivalentsForCourseCard", OfflinePart::equivalents);
        routes.on("mobile/course_card.php", "set_lecture_progress_batch", OfflinePart::progressBatch);
        routes.on("mobile/course_card.php", "get_scorm_download_info", OfflinePart::scormDownloadInfo);
        routes.on("course/card/actions/actions.php", "getMaterials", OfflinePart::courseMaterials);
        routes.on("course/card/actions/actions.php", "getMaterialFilters", OfflinePart::materialFilters);
        routes.on("academies/tp/ajax/actions.php", "getSupplementalMaterialInfo", OfflinePart::curriculumMaterials);
        routes.on("materials/*", null, OfflinePart::materialFile);
        routes.on("ajax/ojt/actions.php", "getElements", OfflinePart::jobTrainings);
    }

    /** Where a SCORM lecture's package lies in storage (bucket scorm.example, key fileKey) and its registration. */
    private static Object scormDownloadInfo(Request r) {
        JsonObject p = r.store.get("scormPackages", "lectureId", r.param("lectureId", ""));
        return StandIn.json("fileKey", p.get("fileKey"), "registrationId", p.get("registrationId"), "packageId", p.get("packageId"));
    }

    /** A material's page (.html) or its file (.pdf), named by the material's id. */
    private static Object materialFile(Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        JsonObject m = r.store.get("supplementalMaterials", "id", name.substring(0, name.indexOf('.')));
        String title = m.get("title").getAsString();
        if (name.endsWith(".pdf")) return Reply.file("application/pdf", HomePart.pdf(title));
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + m.get("description").getAsString() + "</p></body></html>";
    }

    /**
     * The On the Job Training list: the trainings where the user trains or is trained, narrowed by q (title) and
     * category_id, sorted by "sorting" ({"title"|"date": 1 ascending, 2 descending}), paged by start and count.
     */
    private static Object jobTrainings(Request r) {
        String userId = r.userId();
        String q = r.param("q", "").toLowerCase();
        String category = r.param("category_id", "0");
        List<JsonObject> found = r.store.where("ojtTrainings", t -> (has(t, "trainerIds", userId) || has(t, "traineeIds", userId))
                && t.get("title").getAsString().toLowerCase().contains(q)
                && (category.isEmpty() || "0".equals(category) || t.has("categoryId") && t.get("categoryId").getAsString().equals(category)));
        JsonObject sorting = r.param("sorting", "").startsWith("{") ? com.google.gson.JsonParser.parseString(r.param("sorting")).getAsJsonObject() : new JsonObject();
        for (String field : sorting.keySet()) {
            java.util.Comparator<JsonObject> by = java.util.Comparator.comparing(t -> "date".equals(field)
                    ? java.time.LocalDate.parse(t.get("displayDate").getAsString(), java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US)).toString()
                    : t.get("title").getAsString());
            found.sort(sorting.get(field).getAsInt() == 2 ? by.reversed() : by);
        }
        int start = r.intParam("start", 0);
        int count = r.intParam("count", 0) > 0 ? r.intParam("count", 0) : PAGE;
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.page(found, start, count)) {
            JsonObject t = e.getAsJsonObject();
            JsonObject item = StandIn.json("id", t.get("id").getAsLong(), "title", t.get("title"), "display_date", t.get("displayDate"),
                    "tasks", t.getAsJsonArray("tasks").size(), "image", t.get("image"), "isTrainer", has(t, "trainerIds", userId),
                    "jtType", t.get("jtType"));
            if (!DashPathsPart.standalone(t)) item.add("course", StandIn.json("name", DashPathsPart.courseTitle(r, t)));
            items.add(item);
        }
        return StandIn.json("hasMore", start + count < found.size(), "count", count, "items", items);
    }

    private static boolean has(JsonObject o, String list, String id) {
        for (JsonElement e : o.getAsJsonArray(list)) if (e.getAsString().equals(id)) return true;
        return false;
    }

    /** A course's (courseId) or curriculum's (tpId) prerequisites, paged by offset. */
    private static Object prerequisites(Request r) {
        String courseId = r.param("courseId");
        String tpId = r.param("tpId");
        if (courseId == null && tpId == null) return StandIn.json("status", 0, "message", "No course or curriculum given");
        List<JsonObject> all = r.store.where("prerequisites", o -> courseId != null
                ? o.has("forCourseId") && o.get("forCourseId").getAsString().equals(courseId)
                : o.has("forCurriculumId") && o.get("forCurriculumId").getAsString().equals(tpId));
        String userId = r.userId();
        all.replaceAll(o -> prerequisite(r, o, userId));
        boolean allDone = all.stream().allMatch(o -> o.get("completed").getAsBoolean());
        int offset = r.intParam("offset", 0);
        JsonArray page = Store.page(all, offset, PAGE);
        JsonObject list = StandIn.json("prerequisites", page, "more", offset + PAGE < all.size());
        return StandIn.json("status", 1,
                "data", StandIn.json("allCompleted", allDone, "allPrerequisitesCompleted", allDone, "list", list));
    }

    /**
     * A prerequisite (a course by courseId, or a curriculum by curriculumId) as the list reads it: the record's name and
     * image, and the user's enrollment and progress (a course's enrollment, a curriculum's record of memberCurriculumRecords).
     */
    static JsonObject prerequisite(Request r, JsonObject p, String userId) {
        if (p.has("curriculumId")) {
            JsonObject tp = r.store.get("curricula", "id", p.get("curriculumId").getAsString());
            int progress = CoursesPart.tpProgress(r, tp, userId) * 10;
            return StandIn.json("id", tp.get("id").getAsInt(), "name", tp.get("title"), "type", "curriculum", "icon", "Curriculum",
                    "image", tp.get("image"), "url", "{standin}/tp/" + tp.get("id").getAsString(), "progress", progress,
                    "completed", progress >= 100, "enrolled", CoursesPart.tpRecord(r, tp, userId) != null);
        }
        JsonObject c = r.store.get("courses", "id", p.get("courseId").getAsString());
        JsonObject e = HomePart.enrollment(r, userId, c.get("id").getAsString());
        return StandIn.json("id", c.get("id").getAsInt(), "name", c.get("title"), "type", "course", "icon", "Course",
                "image", c.get("imageUrl"), "url", "{standin}/course/" + c.get("id").getAsString(),
                "progress", e == null ? 0 : e.get("progress").getAsInt(), "completed", CoursecardPart.completed(e), "enrolled", e != null);
    }

    /** A material as the app reads it, with its lecture and course (their names those of the course and its step). */
    private static JsonObject material(Request r, JsonObject m) {
        JsonObject out = StandIn.json("title", m.get("title"), "description", m.get("description"), "download", m.get("download"),
                "provider", m.get("provider"), "thumb", m.get("thumb"), "type", m.get("type"), "url", m.get("url"),
                "course", StandIn.json("id", m.get("courseId").getAsString(), "name", r.store.get("courses", "id", m.get("courseId").getAsString()).get("title"), "url", "{standin}/course/" + m.get("courseId").getAsString()));
        if (m.get("lectureId").getAsLong() > 0) {
            out.add("lecture", StandIn.json("id", m.get("lectureId").getAsString(), "name", lectureName(r, m),
                    "url", "{standin}/lecture/" + m.get("lectureId").getAsString()));
        }
        return out;
    }

    /** The title of the course step that a material belongs to. */
    private static JsonElement lectureName(Request r, JsonObject m) {
        return r.store.get("courseSteps", "id", m.get("lectureId").getAsString()).get("title");
    }

    /** Materials of the list matching the search (title or description), paged by offset. */
    private static Object materials(Request r, List<JsonObject> all) {
        String search = r.param("search", "").toLowerCase();
        List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonObject m : all) {
            if (search.isEmpty() || m.get("title").getAsString().toLowerCase().contains(search)
                    || m.get("description").getAsString().toLowerCase().contains(search)) found.add(m);
        }
        int offset = r.intParam("offset", 0);
        JsonArray page = new JsonArray();
        for (JsonElement m : Store.page(found, offset, PAGE)) page.add(material(r, m.getAsJsonObject()));
        return StandIn.json("materials", page, "more", offset + PAGE < found.size());
    }

    /** course/card getMaterials: a course's materials (cid), of one lecture when lid is above 0. */
    private static Object courseMaterials(Request r) {
        String cid = r.param("cid", "");
        long lid = r.intParam("lid", 0);
        return materials(r, r.store.where("supplementalMaterials", m -> m.get("courseId").getAsString().equals(cid)
                && (lid <= 0 || m.get("lectureId").getAsLong() == lid)));
    }

    /** course/card getMaterialFilters: the course's lectures that have materials, to narrow the list to one. */
    private static Object materialFilters(Request r) {
        String cid = r.param("cid", "");
        JsonArray options = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonObject m : r.store.where("supplementalMaterials", m -> m.get("courseId").getAsString().equals(cid)
                && m.get("lectureId").getAsLong() > 0)) {
            if (seen.add(m.get("lectureId").getAsString())) {
                options.add(StandIn.json("id", m.get("lectureId").getAsString(), "name", lectureName(r, m)));
            }
        }
        return StandIn.json("filters", StandIn.json("items", StandIn.json("show", options.size() > 1, "options", options)));
    }

    /** A curriculum's (tpId) materials: those of the courses its steps name (cId when given, else all of them). */
    private static Object curriculumMaterials(Request r) {
        String cId = r.param("cId", "");
        java.util.Set<String> courses = new java.util.HashSet<>();
        for (JsonElement step : r.store.get("curricula", "id", r.param("tpId", "")).getAsJsonArray("steps")) {
            if (step.getAsJsonObject().has("courses")) step.getAsJsonObject().getAsJsonArray("courses").forEach(c -> courses.add(c.getAsString()));
        }
        return materials(r, r.store.where("supplementalMaterials", m -> courses.contains(m.get("courseId").getAsString())
                && (cId.isEmpty() || cId.equals("-1") || m.get("courseId").getAsString().equals(cId))));
    }

    /** A course's equivalent courses (courseId of the courses), with the user's enrollment and progress, paged by offset. */
    private static Object equivalents(Request r) {
        String courseId = r.param("courseId", "");
        String userId = r.userId();
        List<JsonObject> all = r.store.where("courseEquivalents", o -> o.get("forCourseId").getAsString().equals(courseId));
        all.replaceAll(o -> {
            JsonObject c = prerequisite(r, o, userId);
            return StandIn.json("id", c.get("id"), "title", c.get("name"), "photo", c.get("image"), "enrolled", c.get("enrolled"), "intProgress", c.get("progress"));
        });
        int offset = r.intParam("offset", 0);
        return StandIn.json("status", 1, "message", "", "hasMore", offset + PAGE < all.size(),
                "courses", Store.page(all, offset, PAGE));
    }

    /**
     * The offline players' queued progress (POST JSON {stats:[{lectureId, type, percentage, time, realTime, ...}]}): each
     * entry goes into the user's one record of the lecture (PlayersPart.record), as the players' own requests do: a video's
     * or audio's furthest point (time, with its percentage) and its percentage, else the time spent (a document's time, an
     * image's progTime) added, with the progress that the players' request gives that time (PlayersPart.progress). Each
     * lecture is answered as the players answer (PlayersPart.progressReply: its time and kind as the card's step gives
     * them); a lecture that the store does not hold is answered deleted.
     */
    private static Object progressBatch(Request r) {
        String userId = r.userId();
        String courseId = r.param("courseId", "0");
        JsonElement body = r.json();
        JsonArray stats = body != null && body.isJsonObject() && body.getAsJsonObject().has("stats")
                ? body.getAsJsonObject().getAsJsonArray("stats") : new JsonArray();
        JsonArray updated = new JsonArray();
        JsonArray deleted = new JsonArray();
        List<JsonObject> steps = new java.util.ArrayList<>();
        for (JsonElement e : stats) {
            JsonObject stat = e.getAsJsonObject();
            if (!stat.has("lectureId")) continue; // a SCORM lecture whose results the engine did not take comes empty
            JsonObject step = r.store.find("courseSteps", "id", stat.get("lectureId").getAsString());
            if (step == null) {
                deleted.add(stat.get("lectureId").getAsLong());
                continue;
            }
            JsonObject p = PlayersPart.record(r, step, userId);
            double time = stat.has("progTime") ? stat.get("progTime").getAsDouble() : stat.has("time") ? stat.get("time").getAsDouble() : 0;
            double seconds = p.get("seconds").getAsDouble();
            if (stat.has("percentage")) {
                p.addProperty("seconds", Math.max(seconds, time));
                p.addProperty("progress", Math.min(100.0, Math.max(p.get("progress").getAsDouble(), stat.get("percentage").getAsDouble())));
            } else {
                p.addProperty("seconds", seconds + Math.max(time, 0));
                if (step.has("durationSeconds")) p.addProperty("progress", PlayersPart.progress(step, p, false));
            }
            updated.add(step.get("id").getAsLong());
            if (!steps.contains(step)) steps.add(step);
        }
        // the lectures' answers once all are kept, so that each carries its course's progress with all of them
        JsonArray lectures = new JsonArray();
        for (JsonObject step : steps) {
            lectures.add(PlayersPart.progressReply(r, step.get("id").getAsInt(), step.get("courseId").getAsString(), PlayersPart.record(r, step, userId)));
        }
        JsonObject summary = CoursecardPart.courseProgress(r, courseId, userId);
        JsonObject course = StandIn.json("courseId", Long.parseLong(courseId), "courseProgress", summary.get("courseProgress"),
                "hasCertifications", false, "retake", false, "courseTotalTime", summary.get("courseTotalTime"), "completedProgress", summary.get("courseProgress"));
        return StandIn.json("updatedLectureIds", updated, "deletedLectureIds", deleted,
                "courseProgress", course, "lectureProgress", lectures);
    }
}
