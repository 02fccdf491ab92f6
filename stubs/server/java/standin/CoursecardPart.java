package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

/**
 * Stand-in for the platform's server: the course card of the signed-in user (the
 * course with the user's enrollment), enrolling, retaking, ratings, reviews and their replies,
 * course certificates and the steps configurator. Data: data/coursecard.json (courses,
 * courseReviews, courseConfigurators); other parts may read these collections.
 * A course's certificates are the user's certificates of settings.json (userCertificates with its courseId).
 * A user's enrollment in a course is their record of dash-member-items.json's memberCourseRecords,
 * the one the dashboards read.
 */
final class CoursecardPart implements Part {

    @Override
    public void register(Routes routes) {
        routes.on("mobile/course_card.php", "get_course_card", CoursecardPart::courseCard);
        routes.on("mobile/course_card.php", "refresh_course_card", CoursecardPart::courseCard);
        routes.on("mobile/course_card.php", "get_course_certifications", CoursecardPart::certifications);
        routes.on("mobile/course_card.php", "save_review", CoursecardPart::saveReview);
        routes.on("mobile/course_card.php", "delete_review", CoursecardPart::deleteReview);
        routes.on("mobile/course_card.php", "save_reply", CoursecardPart::saveReply);
        routes.on("mobile/course_card.php", "delete_reply", CoursecardPart::deleteReply);
        routes.on("course/panel/actions/actions.php", "removeRating", CoursecardPart::removeRating);
        routes.on("course/panel/actions/actions.php", "getConfigurator", CoursecardPart::configurator);
        routes.on("course/panel/actions/actions.php", "saveConfigurator", CoursecardPart::saveConfigurator);
        routes.on("course/ajax/actions.php", "enroll", CoursecardPart::enroll);
        routes.on("course/ajax/actions.php", "confirm_enroll", CoursecardPart::confirmEnroll);
        routes.on("mobile/course_card.php", "dropout", CoursecardPart::dropout);
        routes.on("mobile.php", "retakeCourse", CoursecardPart::retake);
        // a course open only to some addresses: the caller's address, then whether the course lets it in
        routes.on("geocoding_mobile.php", "get_ip", r -> StandIn.json("ip", r.remoteAddress()));
        routes.on("geocoding_mobile.php", "check_ip_access", r -> StandIn.json("RestrictAccessIp", HomePart.is(course(r, courseId(r)), "ipRestricted", true)
                && !HomePart.contains(course(r, courseId(r)), "allowedIps", r.param("ip", "")), "CheckForAddress", false));
        routes.on("certificates/*", null, r -> Reply.file("application/pdf", HomePart.pdf("Certificate " + r.path.substring(r.path.lastIndexOf('/') + 1))));
        routes.on("mobile/course_edit.php", "get_create_course_info", r -> editOptions(r, null));
        routes.on("mobile/course_edit.php", "get_course_editing_info", r -> editOptions(r, course(r, courseId(r))));
        routes.on("mobile/course_edit.php", "create_course", CoursecardPart::createCourse);
        routes.on("mobile/course_edit.php", "edit_course_info", CoursecardPart::editCourse);
        routes.on("mobile/course_edit.php", "get_course_lectures", CoursecardPart::lectures);
        routes.on("mobile/course_edit.php", "save_course_lectures", CoursecardPart::saveLectures);
        routes.on("mobile/course_card.php", "get_wait_enroll_list", CoursecardPart::enrollRequests);
        // the Jobs and Units tabs of the enrollment requests: the academy's jobs and units
        routes.onMethod("POST", "academies/panel/organize/dropdowns.php", r -> "course_approve_enrollment".equals(r.param("page")) ? DashOtherOnboarding.unitsAndJobs(r) : Routes.NEXT);
        routes.on("academies/panel/organize/actions.php", "acceptUserEnrollRequest", r -> answerEnrollRequest(r, true));
        routes.on("academies/panel/organize/actions.php", "rejectUserEnrollRequest", r -> answerEnrollRequest(r, false));
        routes.on("mobile/discussionBoard.php", "get_topics", CoursecardPart::topics);
        routes.on("mobile/discussionBoard.php", "create_topic", CoursecardPart::createTopic);
        routes.on("mobile/discussionBoard.php", "get_topic_info", r -> StandIn.json("info",
                WallPart.topicView(r, r.store.get("courseTopics", "id", r.param("discussionId")))));
    }

    /** The course's steps in their order (a step's "order", else its place in the list). */
    private static List<JsonObject> steps(Request r, String courseId) {
        List<JsonObject> steps = r.store.where("courseSteps", s -> HomePart.is(s, "courseId", courseId));
        steps.sort(java.util.Comparator.comparingInt(s -> s.has("order") ? s.get("order").getAsInt() : 0));
        return steps;
    }

    /** The user's progress in a step (0 to 100): 100 once completed, else the players' record of it (which the offline sync writes too). */
    static double stepProgress(Request r, JsonObject step, String userId) {
        String id = step.get("id").getAsString();
        double progress = HomePart.contains(step, "completedBy", userId) ? 100 : 0;
        for (JsonObject p : r.store.where("playerLectureProgress", p -> HomePart.is(p, "lectureId", id) && HomePart.is(p, "userId", userId))) {
            progress = Math.max(progress, p.has("progress") ? p.get("progress").getAsDouble() : 0);
        }
        return progress;
    }

    /** Whether the user's record of the course (memberCourseRecords) holds a completion date. */
    static boolean completed(JsonObject e) {
        return e != null && e.has("completed") && !e.get("completed").getAsString().isEmpty();
    }

    /** The record's course is overdue: not completed, and its due date (date_due_timestamp, 0 for none) has passed. */
    static boolean overdue(JsonObject e) {
        long due = e.get("date_due_timestamp").getAsLong();
        return !completed(e) && due > 0 && due < System.currentTimeMillis() / 1000;
    }

    /** Enrolls the user in the course: a new record of memberCourseRecords, with the fields the dashboards read. */
    static JsonObject enroll(Request r, String userId, int courseId) {
        long now = System.currentTimeMillis() / 1000;
        return r.store.add("memberCourseRecords", StandIn.json("userId", userId, "courseId", courseId, "progress", 0, "time_progress", "0:00:00",
                "completions_count", 0, "date_enrollment", DashCoursesPart.day(LocalDate.now(ZoneOffset.UTC).toString()), "date_enrollment_timestamp", now,
                "date_due", "", "date_due_timestamp", 0, "isRequired", false, "completed", "", "completed_timestamp", 0,
                "external_id", "", "comment", "", "completions", new JsonArray()));
    }

    /**
     * The user's progress in the course, the mean of its steps' (a lecture's as its players last sent it, else 100 once
     * completed), kept in the user's enrollment, and the time spent on its lectures (HH:MM:SS), as the players' replies carry them.
     */
    static JsonObject courseProgress(Request r, String courseId, String userId) {
        List<JsonObject> steps = steps(r, courseId);
        double sum = 0;
        long seconds = 0;
        for (JsonObject s : steps) {
            String id = s.get("id").getAsString();
            for (JsonObject p : r.store.where("playerLectureProgress", p -> HomePart.is(p, "lectureId", id) && HomePart.is(p, "userId", userId))) {
                seconds += (long) p.get("seconds").getAsDouble();
            }
            sum += stepProgress(r, s, userId);
        }
        int progress = steps.isEmpty() ? 0 : (int) Math.round(sum / steps.size());
        JsonObject e = HomePart.enrollment(r, userId, courseId);
        if (e != null) e.addProperty("progress", progress);
        if (e != null && progress >= 100 && !completed(e)) {
            long now = System.currentTimeMillis() / 1000;
            e.addProperty("completed", DashCoursesPart.day(LocalDate.now(ZoneOffset.UTC).toString()));
            e.addProperty("completed_timestamp", now);
            e.addProperty("completions_count", e.has("completions_count") ? e.get("completions_count").getAsInt() + 1 : 1);
        }
        return StandIn.json("courseProgress", progress, "courseTotalTime", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    /** The lecture editor's view of the course: its lectures and the course's lecture settings. */
    private static Object lectures(Request r) {
        r.requireUser();
        JsonObject c = course(r, courseId(r));
        JsonArray out = new JsonArray();
        for (JsonObject s : steps(r, c.get("id").getAsString())) {
            if (!isLecture(s)) continue;
            out.add(StandIn.json("id", s.get("id").getAsInt(), "title", s.get("title").getAsString(), "type", s.get("label").getAsString(),
                    "category", s.get("category").getAsString(), "url", s.get("url").getAsString(), "image", s.get("image").getAsString(),
                    "orderNumber", out.size() + 1, "isVisible", true, "mobileCompatible", true));
        }
        JsonObject settings = c.has("lectureSettings") ? c.getAsJsonObject("lectureSettings") : StandIn.json("downloadDocs", 0, "seek", 1, "sequence", 0);
        JsonObject reply = settings.deepCopy();
        reply.add("visibility", StandIn.json("employees", true, "instructors", false, "isCorporate", true, "isPremiumInstructor", false,
                "canPublish", "1", "fastForwardDisabled", settings.get("seek").getAsInt() == 0, "downloadAllowed", settings.get("downloadDocs").getAsInt() == 1));
        reply.add("elements", StandIn.json("steps", out));
        return reply;
    }

    private static boolean isLecture(JsonObject step) {
        return "lecture".equals(step.get("type").getAsString());
    }

    /** Saves the lectures' order (lectures left out are deleted) and the course's lecture settings. */
    private static Object saveLectures(Request r) {
        r.requireUser();
        JsonObject b = r.json() != null && r.json().isJsonObject() ? r.json().getAsJsonObject() : null;
        if (b == null || !b.has("courseId") || !b.has("lectures")) return StandIn.json("error", "Invalid request");
        JsonObject c = course(r, b.get("courseId").getAsString());
        List<String> order = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement id : b.getAsJsonArray("lectures")) order.add(id.getAsString());
        // a library item added in the editor (Activity_AddLecture) becomes a lecture of the course
        for (String id : order) {
            JsonObject e = r.store.find("courseSteps", "id", id) == null ? r.store.find("libraryElements", "id", id) : null;
            if (e == null) continue;
            String kind = !e.has("fileExtension") ? "website" : "mp4".equals(e.get("fileExtension").getAsString()) ? "video" : "document";
            r.store.add("courseSteps", StandIn.json("id", e.get("id").getAsInt(), "courseId", c.get("id").getAsInt(), "type", "lecture",
                    "title", e.get("title").getAsString(), "label", kind, "category", e.has("fileExtension") ? e.get("fileExtension").getAsString() : kind,
                    "url", e.get("url").getAsString(), "image", e.get("image").getAsString(), "completedBy", new JsonArray()));
        }
        List<JsonObject> steps = steps(r, c.get("id").getAsString());
        for (JsonObject s : steps) {
            if (isLecture(s) && !order.contains(s.get("id").getAsString())) r.store.remove("courseSteps", "id", s.get("id").getAsString());
        }
        steps.removeIf(s -> isLecture(s) && !order.contains(s.get("id").getAsString()));
        // the lectures take the saved order among the places the lectures held; the other steps keep theirs
        int next = 0;
        for (int i = 0; i < steps.size(); i++) {
            JsonObject s = isLecture(steps.get(i)) ? r.store.get("courseSteps", "id", order.get(next++)) : steps.get(i);
            s.addProperty("order", i);
        }
        c.add("lectureSettings", StandIn.json("downloadDocs", b.has("downloadDocs") ? b.get("downloadDocs").getAsInt() : 0,
                "seek", b.has("seek") ? b.get("seek").getAsInt() : 1, "sequence", b.has("sequence") ? b.get("sequence").getAsInt() : 0));
        return StandIn.json("success", true);
    }

    /** The users waiting for the instructor's approval of their enrollment, found by name and by unit and job, 20 a page. */
    private static Object enrollRequests(Request r) {
        r.requireUser();
        JsonObject course = course(r, courseId(r));
        String courseId = course.get("id").getAsString();
        String q = r.param("search", "").toLowerCase();
        List<JsonObject> members = new java.util.ArrayList<>();
        for (JsonObject e : r.store.where("courseEnrollRequests", o -> HomePart.is(o, "courseId", courseId))) {
            JsonObject u = r.store.find("users", "id", e.get("userId").getAsString());
            String name = u.get("firstname").getAsString() + " " + u.get("lastname").getAsString();
            if (!name.toLowerCase().contains(q) || !placed(r, u.get("id").getAsString(), course.get("academyId").getAsString(),
                    r.param("unitId", "0"), r.param("jobId", "0"))) continue;
            members.add(StandIn.json("id", u.get("id").getAsInt(), "firstname", u.get("firstname").getAsString(),
                    "lastname", u.get("lastname").getAsString(), "fullname", name, "photo", "{standin}/img/user" + u.get("id").getAsString() + ".png"));
        }
        int offset = r.intParam("offset", 0);
        return StandIn.json("data", StandIn.json("members", Store.page(members, offset, 20), "hasMore", members.size() > offset + 20, "error", false));
    }

    /** Whether the user's membership of the academy (memberships) names the unit and the job (each 0 or empty: any). */
    static boolean placed(Request r, String userId, String academyId, String unit, String job) {
        return SearchPart.any(unit) && SearchPart.any(job) || !r.store.where("memberships", m -> HomePart.is(m, "userId", userId)
                && HomePart.is(m, "academyId", academyId) && (SearchPart.any(unit) || HomePart.is(m, "unitId", unit))
                && (SearchPart.any(job) || HomePart.is(m, "jobId", job))).isEmpty();
    }

    /** Approving enrolls the user in the course; either answer ends the request. */
    private static Object answerEnrollRequest(Request r, boolean approve) {
        r.requireUser();
        String courseId = course(r, courseId(r)).get("id").getAsString();
        String userId = r.param("userId", "");
        List<JsonObject> waiting = r.store.where("courseEnrollRequests", o -> HomePart.is(o, "courseId", courseId) && HomePart.is(o, "userId", userId));
        if (waiting.isEmpty()) return StandIn.json("status", 1, "message", "No such request");
        r.store.list("courseEnrollRequests").asList().removeAll(waiting);
        if (approve && HomePart.enrollment(r, userId, courseId) == null) {
            enroll(r, userId, Integer.parseInt(courseId));
        }
        return StandIn.json("status", 0);
    }

    /** The course's board: topics of its lectures, then its general topics. */
    private static Object topics(Request r) {
        r.userId();
        String courseId = course(r, courseId(r)).get("id").getAsString();
        JsonArray lectures = new JsonArray();
        JsonArray general = new JsonArray();
        for (JsonObject t : r.store.where("courseTopics", t -> HomePart.is(t, "courseId", courseId)
                && (t.get("approved").getAsBoolean() || HomePart.is(t, "userId", r.userId())))) {
            (t.has("lectureId") ? lectures : general).add(WallPart.topicView(r, t));
        }
        return StandIn.json("lectures", lectures, "general", StandIn.json("data", general));
    }

    /** A new topic of the course's board with its first comment; topics of learners wait for the instructor's approval. */
    private static Object createTopic(Request r) {
        String userId = r.userId();
        JsonObject c = course(r, courseId(r));
        String title = r.param("title", "").trim();
        String comment = r.param("comment", "").trim();
        if (title.isEmpty() || comment.isEmpty()) return StandIn.json("result", "error");
        boolean approved = HomePart.is(c, "instructorId", userId);
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        JsonObject t = r.store.add("courseTopics", StandIn.json("courseId", c.get("id").getAsInt(), "groupId", 0, "title", title,
                "userId", userId, "dateStart", today, "views", 0, "approved", approved));
        r.store.add("discussionComments", StandIn.json("topicId", t.get("id").getAsString(), "parentId", "0", "userId", userId,
                "comment", comment, "dateAdd", today, "time", System.currentTimeMillis() / 1000, "approved", approved));
        return StandIn.json("result", "success", "needsApproval", !approved, "data", WallPart.topicView(r, t));
    }

    private static JsonObject course(Request r, String id) {
        return r.store.get("courses", "id", id);
    }

    private static String courseId(Request r) {
        String id = r.param("courseId", r.param("course_id", r.param("cid", "")));
        if (id.isEmpty()) throw new Reply.Refusal(400, "courseId missing");
        return id;
    }

    /** The course as the card reads it: the course with the signed-in user's enrollment. */
    private static Object courseCard(Request r) {
        String userId = r.userId();
        JsonObject c = r.store.find("courses", "id", courseId(r));
        if (c == null) return StandIn.json("error", "This course is not available");
        int academyId = r.intParam("acadId", 0);
        if (academyId != 0 && !HomePart.is(c, "academyId", academyId)) return StandIn.json("error", "This course is not available");
        JsonObject course = c.deepCopy();
        for (String f : new String[]{"promoted", "academyId"}) course.remove(f);
        JsonObject e = HomePart.enrollment(r, userId, c.get("id").getAsString());
        int lectures = c.has("lecturesNum") ? c.get("lecturesNum").getAsInt() : 0;
        int progress = e != null && e.has("progress") ? e.get("progress").getAsInt() : 0;
        course.addProperty("enrolled", e != null);
        course.addProperty("progress", progress);
        course.addProperty("completed", completed(e));
        course.addProperty("completedLectures", lectures * progress / 100);
        List<JsonObject> reviews = r.store.where("courseReviews", o -> HomePart.is(o, "courseId", c.get("id").getAsString()) && o.has("text"));
        course.addProperty("reviewsNum", reviews.size());
        JsonObject summary = ratingData(r, c.get("id").getAsString(), userId);
        course.addProperty("rating", (int) Math.round(summary.get("ratingAVG").getAsDouble()));
        course.addProperty("ratingCount", summary.get("ratingCount").getAsInt());
        course.add("ratingData", summary);
        // The instructor manages the course (the actions of the card); an enrolled learner may drop out.
        boolean instructor = HomePart.is(c, "instructorId", userId);
        for (String f : new String[]{"graded", "draft", "expired", "tracked", "visible"}) course.addProperty(f, instructor);
        course.addProperty("canInvite", instructor || e != null);
        course.addProperty("dropdownPageParam", "course");
        // the lecture editor's "download documents" setting lets learners download the document lectures
        course.remove("lectureSettings");
        course.addProperty("downloadable", c.has("lectureSettings") && c.getAsJsonObject("lectureSettings").get("downloadDocs").getAsInt() == 1);
        course.addProperty("prerequisite", e != null && !course.get("mandatory").getAsBoolean());
        course.addProperty("hasPrerequisites", r.store.find("prerequisites", "forCourseId", c.get("id").getAsString()) != null);
        course.addProperty("isWaitingEnrollApproval", !r.store.where("courseEnrollRequests", q -> HomePart.is(q, "userId", userId)
                && HomePart.is(q, "courseId", c.get("id").getAsString())).isEmpty());
        // the curricula whose steps hold the course
        JsonArray curricula = new JsonArray();
        for (JsonObject tp : r.store.where("curricula", tp -> tp.getAsJsonArray("steps").asList().stream()
                .anyMatch(s -> HomePart.contains(s.getAsJsonObject(), "courses", c.get("id").getAsString())))) {
            curricula.add(StandIn.json("id", tp.get("id").getAsInt(), "title", tp.get("title").getAsString(), "academy_id", tp.get("academyId").getAsLong()));
        }
        course.add("curricula", curricula);
        JsonArray steps = new JsonArray();
        boolean previousDone = true;
        for (JsonObject s : steps(r, c.get("id").getAsString())) {
            JsonObject step = s.deepCopy();
            step.remove("completedBy");
            // a step that waits for the one before it (its blockMessage) is open once the user completed that one
            if (previousDone) step.remove("blockMessage");
            double userProgress = stepProgress(r, s, userId);
            previousDone = userProgress >= 100;
            step.addProperty("completed", previousDone);
            // the user's progress in the step and where a lecture resumes: the players' record of it (playerLectureProgress, which the offline sync writes too)
            step.addProperty("progress", (int) userProgress);
            for (JsonObject p : r.store.where("playerLectureProgress", p -> HomePart.is(p, "lectureId", s.get("id").getAsString()) && HomePart.is(p, "userId", userId))) {
                step.add("lectureTime", p.get("seconds"));
            }
            step.addProperty("materials", r.store.where("supplementalMaterials", m -> HomePart.is(m, "lectureId", s.get("id").getAsString())).size());
            // a lecture kept for offline use: the size of its file as storage serves it to the app's download (TransferManager's bucket)
            if (s.has("file")) step.addProperty("fileSize", StoragePart.size(r,
                    (HomePart.is(s, "category", "scorm") ? "scorm.example/" : "files.example/") + s.get("file").getAsString()));
            JsonObject scorm = r.store.find("scormPackages", "lectureId", s.get("id").getAsString());
            if (scorm != null) step.add("registrationId", scorm.get("registrationId"));
            // an exam step (its id the exam's): the user's result by the best of their finished attempts, and the texts
            // that the card shows for a passed ("comment") and a failed ("note") exam
            if ("exam".equals(s.get("type").getAsString())) {
                for (JsonObject res : ExamsPart.results(r, s.get("id").getAsString(), userId)) step.addProperty("status", res.get("pass").getAsBoolean() ? "pass" : "fail");
                step.addProperty("comment", "Passed");
                step.addProperty("note", "Failed");
            }
            steps.add(step);
        }
        course.add("steps", steps);
        return StandIn.json("course", course);
    }

    private static Object enroll(Request r) {
        String userId = r.userId();
        if (r.store.find("courses", "id", courseId(r)) == null) return Routes.NEXT;
        JsonObject c = course(r, courseId(r));
        if (HomePart.enrollment(r, userId, c.get("id").getAsString()) == null) {
            if (c.has("needsApproval") && c.get("needsApproval").getAsBoolean()) {
                if (r.store.where("courseEnrollRequests", o -> HomePart.is(o, "userId", userId) && HomePart.is(o, "courseId", c.get("id").getAsString())).isEmpty()) {
                    r.store.add("courseEnrollRequests", StandIn.json("userId", userId, "courseId", c.get("id").getAsInt(), "date", LocalDate.now(ZoneOffset.UTC).toString()));
                }
                return StandIn.json("result", 1, "message", "Pending Approval");
            }
        }
        return StandIn.json("result", 0);
    }

    /** The course's enroll address (its "coverUrl", which the card and the lists call after enroll): enrolls the user unless the course is closed. */
    private static Object confirmEnroll(Request r) {
        String userId = r.userId();
        JsonObject c = course(r, courseId(r));
        if (c.has("closed") && c.get("closed").getAsBoolean()) return StandIn.json("result", false);
        if (HomePart.enrollment(r, userId, c.get("id").getAsString()) == null) {
            enroll(r, userId, c.get("id").getAsInt());
        }
        return StandIn.json("result", true);
    }

    /** The course's drop-out address (its "instructorAvatar", the only use the app makes of it) ends the enrollment. */
    private static Object dropout(Request r) {
        String userId = r.userId();
        String courseId = courseId(r);
        int removed = r.store.where("memberCourseRecords", o -> HomePart.is(o, "userId", userId) && HomePart.is(o, "courseId", courseId)).size();
        if (removed == 0) return StandIn.json("error", "You are not enrolled in this course");
        r.store.list("memberCourseRecords").asList().removeIf(e -> HomePart.is(e.getAsJsonObject(), "userId", userId)
                && HomePart.is(e.getAsJsonObject(), "courseId", courseId));
        return StandIn.json("success", true);
    }

    private static Object retake(Request r) {
        String userId = r.userId();
        JsonObject e = HomePart.enrollment(r, userId, courseId(r));
        if (e == null) return StandIn.json("success", false, "error", "Not enrolled");
        e.addProperty("progress", 0);
        e.addProperty("completed", "");
        e.addProperty("completed_timestamp", 0);
        e.addProperty("retakes", e.has("retakes") ? e.get("retakes").getAsInt() + 1 : 1);
        return StandIn.json("success", true);
    }

    private static Object certifications(Request r) {
        String userId = r.userId();
        String courseId = courseId(r);
        JsonArray out = new JsonArray();
        // the user's certificates of the course, those that My Certificates lists (its day there "Oct 20, 2026", here 2026-10-20)
        for (JsonObject cert : r.store.where("userCertificates", o -> HomePart.is(o, "userId", userId) && HomePart.is(o, "courseId", courseId))) {
            LocalDate day = LocalDate.parse(cert.get("completed").getAsString(), java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US));
            out.add(StandIn.json("id", cert.get("id").getAsLong(), "url", cert.get("url").getAsString(),
                    "certificationTime", day.toString(), "expired", cert.get("expired").getAsBoolean()));
        }
        return StandIn.json("certifications", out);
    }

    /** The course's ratings and reviews as the card reads them, seen by the given user. */
    static JsonObject ratingData(Request r, String courseId, String userId) {
        List<JsonObject> all = r.store.where("courseReviews", o -> HomePart.is(o, "courseId", courseId));
        JsonArray reviews = new JsonArray();
        int ratings = 0, sum = 0, texts = 0;
        JsonObject mine = null;
        for (JsonObject o : all) {
            int rating = o.has("rating") ? o.get("rating").getAsInt() : 0;
            if (rating > 0) {
                ratings++;
                sum += rating;
            }
            boolean own = HomePart.is(o, "userId", userId);
            if (own) mine = o;
            if (!o.has("text") || o.get("text").getAsString().isEmpty()) continue;
            texts++;
            JsonObject u = r.store.find("users", "id", o.get("userId").getAsString());
            JsonObject item = StandIn.json("id", o.get("id").getAsLong(), "userId", o.get("userId").getAsLong(),
                    "userName", u == null ? "" : u.get("firstname").getAsString() + " " + u.get("lastname").getAsString(),
                    "image", "{standin}/img/user" + o.get("userId").getAsString() + ".png", "when", o.get("when").getAsString(),
                    "rating", rating, "text", o.get("text").getAsString(), "canDelete", own,
                    "canReply", !own && !o.has("reply"), "canEditReply", o.has("reply") && HomePart.is(o.getAsJsonObject("reply"), "userId", userId),
                    "canDeleteReply", o.has("reply") && HomePart.is(o.getAsJsonObject("reply"), "userId", userId));
            if (o.has("reply")) {
                JsonObject rep = o.getAsJsonObject("reply");
                JsonObject ru = r.store.find("users", "id", rep.get("userId").getAsString());
                item.add("reply", StandIn.json("avatar", "{standin}/img/user" + rep.get("userId").getAsString() + ".png",
                        "userName", ru == null ? "" : ru.get("firstname").getAsString() + " " + ru.get("lastname").getAsString(),
                        "when", rep.get("when").getAsString(), "text", rep.get("text").getAsString()));
            }
            reviews.add(item);
        }
        JsonObject out = StandIn.json("allReviews", reviews, "ratingAVG", ratings == 0 ? 0.0 : (double) sum / ratings,
                "reviewCount", texts, "ratingCount", ratings);
        if (mine != null) {
            out.add("myRating", StandIn.json("rating", mine.has("rating") ? mine.get("rating").getAsInt() : 0,
                    "hasReviewed", mine.has("text") && !mine.get("text").getAsString().isEmpty()));
        }
        return out;
    }

    private static JsonObject myReview(Request r, String courseId, String userId) {
        for (JsonObject o : r.store.where("courseReviews", o -> HomePart.is(o, "courseId", courseId) && HomePart.is(o, "userId", userId))) return o;
        return null;
    }

    /** rating 1..5 rates; rating 0 with a text writes the review; both keep what the other set. */
    private static Object saveReview(Request r) {
        String userId = r.userId();
        String courseId = course(r, courseId(r)).get("id").getAsString();
        int rating = r.intParam("rating", 0);
        String text = r.param("review", "");
        if (rating == 0 && text.trim().isEmpty()) return StandIn.json("error", "Nothing to save");
        JsonObject mine = myReview(r, courseId, userId);
        if (mine == null) mine = r.store.add("courseReviews", StandIn.json("courseId", Integer.parseInt(courseId), "userId", userId, "rating", 0));
        if (rating > 0) mine.addProperty("rating", Math.min(5, rating));
        if (!text.trim().isEmpty()) mine.addProperty("text", text);
        mine.addProperty("when", LocalDate.now(ZoneOffset.UTC).toString());
        return StandIn.json("ratingData", ratingData(r, courseId, userId));
    }

    private static Object deleteReview(Request r) {
        String userId = r.userId();
        String courseId = courseId(r);
        JsonObject review = r.store.get("courseReviews", "id", r.param("reviewId", ""));
        if (!HomePart.is(review, "userId", userId)) throw new Reply.Refusal(403, "not your review");
        review.remove("text");
        review.remove("reply");
        if (!review.has("rating") || review.get("rating").getAsInt() == 0) r.store.remove("courseReviews", "id", review.get("id").getAsString());
        return StandIn.json("ratingData", ratingData(r, courseId, userId));
    }

    private static Object saveReply(Request r) {
        String userId = r.userId();
        String courseId = courseId(r);
        JsonObject review = r.store.get("courseReviews", "id", r.param("reviewId", ""));
        String text = r.param("reply", "");
        if (text.trim().isEmpty()) return StandIn.json("error", "Empty reply");
        review.add("reply", StandIn.json("userId", userId, "text", text, "when", LocalDate.now(ZoneOffset.UTC).toString()));
        return StandIn.json("ratingData", ratingData(r, courseId, userId));
    }

    private static Object deleteReply(Request r) {
        String userId = r.userId();
        String courseId = courseId(r);
        JsonObject review = r.store.get("courseReviews", "id", r.param("reviewId", ""));
        if (review.has("reply") && HomePart.is(review.getAsJsonObject("reply"), "userId", userId)) review.remove("reply");
        return StandIn.json("ratingData", ratingData(r, courseId, userId));
    }

    private static Object removeRating(Request r) {
        String userId = r.userId();
        String courseId = courseId(r);
        JsonObject mine = myReview(r, courseId, userId);
        if (mine != null) {
            if (mine.has("text")) mine.addProperty("rating", 0);
            else r.store.remove("courseReviews", "id", mine.get("id").getAsString());
        }
        JsonObject data = ratingData(r, courseId, userId);
        return StandIn.json("myRating", 0, "avgRating", data.get("ratingAVG").getAsDouble(), "nrOfRatings", data.get("ratingCount").getAsInt());
    }

    private static Object configurator(Request r) {
        String courseId = courseId(r);
        JsonObject conf = r.store.find("courseConfigurators", "courseId", courseId);
        if (conf == null) return StandIn.json("status", 1, "error", "No configurator for this course");
        return StandIn.json("status", 0, "data", StandIn.json("general", conf.get("general"), "steps", conf.get("steps")));
    }

    private static Object saveConfigurator(Request r) {
        String courseId = courseId(r);
        JsonObject conf = r.store.get("courseConfigurators", "courseId", courseId);
        JsonObject general = conf.getAsJsonObject("general");
        if (r.param("sequence") != null) general.addProperty("sequence", r.param("sequence"));
        if (r.param("scheduler") != null) general.addProperty("scheduler", r.param("scheduler"));
        JsonArray steps = conf.getAsJsonArray("steps");
        for (int i = 0; i < steps.size(); i++) {
            String id = r.param("steps[" + i + "][id]");
            if (id == null) continue;
            for (int j = 0; j < steps.size(); j++) {
                JsonObject s = steps.get(j).getAsJsonObject();
                if (HomePart.is(s, "id", id)) s.addProperty("order", i + 1);
            }
        }
        return StandIn.json("status", 0);
    }

    /** The lists the course editor offers (data: courseEditOptions), with the course's info (a new course's defaults when none is edited). */
    private static Object editOptions(Request r, JsonObject course) {
        r.requireUser();
        JsonObject out = r.store.object("courseEditOptions").deepCopy();
        out.add("courseInfo", course != null ? courseInfo(r, course)
                : StandIn.json("isComplianceCourseVisible", true, "complianceCourseDefaultValue", false, "academyHasCourseDiscussionBoards", true));
        return out;
    }

    private static JsonObject courseInfo(Request r, JsonObject c) {
        JsonObject o = r.store.object("courseEditOptions");
        JsonObject info = StandIn.json("id", c.get("id").getAsInt(), "title", c.get("title").getAsString(),
                "description", c.get("description").getAsString(), "language", c.get("language").getAsString(),
                "level", c.has("level") ? c.get("level").getAsString() : "", "academyId", c.get("academyId").getAsLong(),
                "expirationMonths", c.has("expirationMonths") ? c.get("expirationMonths").getAsInt() : 0,
                "licencelink", c.has("licencelink") ? c.get("licencelink").getAsString() : "",
                "copyright", c.has("copyright") ? c.get("copyright").getAsInt() : 0,
                "licence", c.has("licence") ? c.get("licence").getAsInt() : 0,
                "academyHasCourseDiscussionBoards", true);
        if (c.has("marketplaceCategory")) info.add("category", c.get("marketplaceCategory"));
        info.add("academyCategory", StandIn.json("id", c.get("categoryId").getAsInt(), "name", c.get("categoryTitle").getAsString()));
        return info;
    }

    /** Fills the course from the editor's JSON body; answers the error the editor shows, or null. */
    private static String fill(Request r, JsonObject c) {
        com.google.gson.JsonElement body = r.json();
        if (body == null || !body.isJsonObject()) return "Invalid request";
        JsonObject b = body.getAsJsonObject();
        String title = b.has("title") ? b.get("title").getAsString().trim() : "";
        if (title.length() < 3 || title.length() > 255) return "The title must have 3 to 255 characters";
        c.addProperty("title", title);
        if (b.has("description")) c.addProperty("description", b.get("description").getAsString());
        if (b.has("language")) c.addProperty("language", b.get("language").getAsString());
        if (b.has("level")) c.addProperty("level", b.get("level").getAsString());
        for (String k : new String[]{"expirationMonths", "copyright", "licence"}) {
            if (b.has(k) && b.get(k).isJsonPrimitive()) {
                try {
                    c.addProperty(k, b.get(k).getAsInt());
                } catch (NumberFormatException ignored) {
                    // left as it was
                }
            }
        }
        if (b.has("licencelink")) c.addProperty("licencelink", b.get("licencelink").getAsString());
        if (b.has("category") && b.get("category").isJsonObject()) c.add("marketplaceCategory", b.get("category"));
        if (b.has("academyCategory") && b.get("academyCategory").isJsonObject()) {
            JsonObject ac = b.getAsJsonObject("academyCategory");
            if (ac.has("id")) c.addProperty("categoryId", ac.get("id").getAsInt());
            if (ac.has("name")) c.addProperty("categoryTitle", ac.get("name").getAsString());
        }
        return null;
    }

    private static Object createCourse(Request r) {
        JsonObject user = r.requireUser();
        long id = r.store.nextId("courses");
        JsonObject c = StandIn.json("id", id, "academyId", r.param("academyId", "0"), "subtitle", "", "description", "",
                "imageUrl", "{standin}/img/course" + id + ".png", "coverUrl", "{standin}/course/ajax/actions.php?action=confirm_enroll&courseId=" + id,
                "thumbnail", "{standin}/img/course" + id + "_t.png", "url", "{standin}/course/" + id, "code", "C" + id, "language", "English", "package", "0",
                "instructorName", user.get("firstname").getAsString() + " " + user.get("lastname").getAsString(),
                "instructorId", user.get("id").getAsLong(),
                "instructorAvatar", "{standin}/mobile/course_card.php?action=dropout&courseId=" + id,
                "categoryTitle", "", "categoryId", 0, "price", 0, "rating", 0, "ratingCount", 0, "lecturesNum", 0, "examsNum", 0,
                "materialsNum", 0, "reviewsNum", 0, "duration", 0, "mustEnroll", false, "mandatory", false, "locked", false,
                "enabled", true, "paid", false, "certified", false, "draft", true);
        c.addProperty("academyId", r.intParam("academyId", 0));
        String error = fill(r, c);
        if (error != null) return StandIn.json("error", error);
        r.store.add("courses", c);
        return StandIn.json("courseInfo", courseInfo(r, c));
    }

    private static Object editCourse(Request r) {
        r.requireUser();
        com.google.gson.JsonElement body = r.json();
        String id = body != null && body.isJsonObject() && body.getAsJsonObject().has("id")
                ? body.getAsJsonObject().get("id").getAsString() : r.param("id", r.param("courseId", ""));
        JsonObject c = course(r, id);
        JsonObject copy = c.deepCopy();
        String error = fill(r, copy);
        if (error != null) return StandIn.json("error", error);
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : copy.entrySet()) c.add(e.getKey(), e.getValue());
        return StandIn.json("courseInfo", courseInfo(r, c));
    }
}
