package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

/**
 * Stand-in for the platform's server, part "coursecard": the course card of the signed-in user (the
 * course with the user's enrollment), enrolling, retaking, ratings, reviews and their replies,
 * course certificates and the steps configurator. Data: data/coursecard.json (courses,
 * courseEnrollments, courseCertificates, courseReviews, courseConfigurators); other parts may
 * read these collections.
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
        routes.on("course/ajax/actions.php", "confirm_enroll", r -> {
            r.userId();
            return StandIn.json("result", 0, "course", course(r, courseId(r)).get("id").getAsInt());
        });
        routes.on("mobile/course_card.php", "dropout", CoursecardPart::dropout);
        routes.on("mobile.php", "retakeCourse", CoursecardPart::retake);
        routes.on("certificates/*", null, r -> Reply.file("application/pdf", HomePart.pdf("Certificate " + r.path.substring(r.path.lastIndexOf('/') + 1))));
        routes.on("mobile/course_edit.php", "get_create_course_info", r -> editOptions(r, null));
        routes.on("mobile/course_edit.php", "get_course_editing_info", r -> editOptions(r, course(r, courseId(r))));
        routes.on("mobile/course_edit.php", "create_course", CoursecardPart::createCourse);
        routes.on("mobile/course_edit.php", "edit_course_info", CoursecardPart::editCourse);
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
        course.addProperty("completed", e != null && e.has("completed") && e.get("completed").getAsBoolean());
        course.addProperty("completedLectures", lectures * progress / 100);
        List<JsonObject> reviews = r.store.where("courseReviews", o -> HomePart.is(o, "courseId", c.get("id").getAsString()) && o.has("text"));
        course.addProperty("reviewsNum", reviews.size());
        JsonObject summary = ratingData(r, c.get("id").getAsString(), userId);
        course.addProperty("rating", (int) Math.round(summary.get("ratingAVG").getAsDouble()));
        course.addProperty("ratingCount", summary.get("ratingCount").getAsInt());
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
            r.store.add("courseEnrollments", StandIn.json("userId", userId, "courseId", c.get("id").getAsInt(), "progress", 0,
                    "completed", false, "enrolledAt", LocalDate.now(ZoneOffset.UTC).toString()));
        }
        return StandIn.json("result", 0);
    }

    /** The course's drop-out address (its "instructorAvatar", the only use the app makes of it) ends the enrollment. */
    private static Object dropout(Request r) {
        String userId = r.userId();
        String courseId = courseId(r);
        int removed = r.store.where("courseEnrollments", o -> HomePart.is(o, "userId", userId) && HomePart.is(o, "courseId", courseId)).size();
        if (removed == 0) return StandIn.json("error", "You are not enrolled in this course");
        r.store.list("courseEnrollments").asList().removeIf(e -> HomePart.is(e.getAsJsonObject(), "userId", userId)
                && HomePart.is(e.getAsJsonObject(), "courseId", courseId));
        return StandIn.json("success", true);
    }

    private static Object retake(Request r) {
        String userId = r.userId();
        JsonObject e = HomePart.enrollment(r, userId, courseId(r));
        if (e == null) return StandIn.json("success", false, "error", "Not enrolled");
        e.addProperty("progress", 0);
        e.addProperty("completed", false);
        e.addProperty("retakes", e.has("retakes") ? e.get("retakes").getAsInt() + 1 : 1);
        return StandIn.json("success", true);
    }

    private static Object certifications(Request r) {
        String userId = r.userId();
        String courseId = courseId(r);
        JsonArray out = new JsonArray();
        for (JsonObject cert : r.store.where("courseCertificates", o -> HomePart.is(o, "userId", userId) && HomePart.is(o, "courseId", courseId))) {
            out.add(StandIn.json("id", cert.get("id").getAsLong(), "url", cert.get("url").getAsString(),
                    "certificationTime", cert.get("certificationTime").getAsString(), "expired", cert.get("expired").getAsBoolean()));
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

    /** The lists the course editor offers (data: courseEditOptions), with the course's info when one is edited. */
    private static Object editOptions(Request r, JsonObject course) {
        r.requireUser();
        JsonObject out = r.store.object("courseEditOptions").deepCopy();
        if (course != null) out.add("courseInfo", courseInfo(r, course));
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
                "thumbnail", "{standin}/img/course" + id + "_t.png", "url", "{standin}/course/" + id, "code", "C" + id, "language", "English",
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
