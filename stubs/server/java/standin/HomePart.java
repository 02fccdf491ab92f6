package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the platform's server: the signed-in user's home page (its blocks, each
 * filled from the store for that user and academy), the home calendar's events and the game-level
 * and leaderboard gadgets. Data: data/home.json (homepageBlocks; the blocks' own state: homeTrainings,
 * the trainings each manager's block shows; homeRecentlySeen, the library items a user saw last;
 * homeCalendarColors). Each block reads the records that its rows open:
 * courses (data/coursecard.json), memberCourseRecords (dash-member-items.json); curricula (courses.json); userCertificates
 * (settings.json); announcements, inboxThreads, events (messages.json); the onboardings of dash-other.json; groups
 * (groups.json); polls (players.json); libraryElements (library.json, whose star LibraryPart keeps);
 * wallPosts (wall.json); ojtTrainings (training.json); the dashboards' members and course records;
 * the levels gadget gameBadges (profile.json), the leaderboard gadget gamificationPoints (settings.json).
 */
final class HomePart implements Part {

    @Override
    public void register(Routes routes) {
        routes.on("academies/panel/homepage/actions.php", "getUserHomepage", HomePart::homepage);
        routes.on("academies/getCalEvents.php", "getCalEvents", HomePart::calendarEvents);
        routes.on("gamification/actions/actions.php", "getGamesGadget", HomePart::gamesGadget);
        routes.on("gamification/actions/actions.php", "getLeaderBoardGadget", HomePart::leaderboardGadget);
        // attachments of the announcements
        routes.on("announcement-files/*", null, HomePart::file);
    }

    private static Object file(Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (name.endsWith(".png")) return Reply.file("image/png", StartPart.png(name));
        return Reply.file("application/pdf", pdf(name));
    }

    /** A one-page PDF made here, for the files the data names. */
    static byte[] pdf(String title) {
        String text = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>endobj\n"
                + "4 0 obj<</Length " + (36 + title.length()) + ">>stream\nBT /F1 14 Tf 20 100 Td (" + title + ") Tj ET\nendstream endobj\n"
                + "5 0 obj<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
        return text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }


    static boolean is(JsonObject o, String field, Object value) {
        return o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value));
    }

    static boolean contains(JsonObject o, String field, String value) {
        if (!o.has(field) || !o.get(field).isJsonArray()) return false;
        for (JsonElement e : o.getAsJsonArray(field)) if (e.getAsString().equals(value)) return true;
        return false;
    }

    static String role(Request r, String userId, int academyId) {
        for (JsonObject m : r.store.where("memberships", o -> is(o, "userId", userId) && is(o, "academyId", academyId))) {
            return m.get("role").getAsString();
        }
        return null;
    }

    private static Object homepage(Request r) {
        String userId = r.param("userId", r.userId());
        int academyId = r.intParam("acadId", 0);
        String role = role(r, userId, academyId);
        if (role == null) return StandIn.json("status", 0, "error", "not a member of this academy");
        List<JsonObject> blocks = r.store.where("homepageBlocks",
                b -> is(b, "academyId", academyId) && (!b.has("role") || is(b, "role", role)));
        blocks.sort(Comparator.comparingInt(b -> b.get("position").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject b : blocks) {
            JsonObject block = b.deepCopy();
            block.remove("academyId");
            block.remove("role");
            JsonElement data = blockData(r, block, userId, academyId);
            if (data != null) block.add("data", data);
            out.add(block);
        }
        JsonObject homepage = StandIn.json("blocks", out);
        JsonObject academy = r.store.find("academies", "id", academyId);
        boolean search = academy != null && academy.has("hasGlobalSearch") && academy.get("hasGlobalSearch").getAsBoolean();
        return StandIn.json("status", 1, "data", StandIn.json("homepage", homepage, "search", StandIn.json("enabled", search)));
    }

    /** The block's items for this user, from the store; null keeps the block's own data. */
    private static JsonElement blockData(Request r, JsonObject block, String userId, int academyId) {
        int type = block.get("type").getAsInt();
        int limit = block.has("limit") ? block.get("limit").getAsInt() : 10;
        switch (type) {
            case 1:
            case 24:
                return announcements(r, type, userId, academyId, limit);
            case 2:
            case 3:
            case 12:
            case 33:
                return courseItems(r, type, userId, academyId, limit);
            case 4:
            case 15:
            case 16:
            case 17:
            case 27:
                return resources(r, type, userId, academyId, limit);
            case 5:
            case 32: {
                // 32 my groups, 5 the others that the groups list shows me (public, or asked or invited to), newest first
                List<JsonObject> groups = r.store.where("groups", g -> is(g, "academyId", academyId) && (type == 32
                        ? contains(g, "members", userId) : !contains(g, "members", userId) && (WallPart.bool(g, "public", false)
                        || contains(g, "requests", userId) || contains(g, "invited", userId))));
                groups.sort(Comparator.comparingLong((JsonObject g) -> g.get("timeAdded").getAsLong()).reversed());
                JsonArray out = new JsonArray();
                for (JsonObject g : groups.subList(0, Math.min(limit, groups.size()))) {
                    JsonObject owner = r.store.get("users", "id", WallPart.str(g, "ownerId"));
                    out.add(StandIn.json("id", g.get("id").getAsInt(), "name", WallPart.str(g, "title"),
                            "photo", WallPart.str(g, "image").isEmpty() ? "{standin}/img/group" + WallPart.str(g, "id") + ".png" : WallPart.str(g, "image"),
                            "link", "{standin}/groups/" + WallPart.str(g, "id"), "members", g.getAsJsonArray("members").size(),
                            "creation", g.get("timeAdded").getAsLong(), "create", false, "owner", StandIn.json("name", WallPart.name(owner),
                                    "photo", "{standin}/img/user" + WallPart.str(owner, "id") + ".png", "link", "")));
                }
                return out;
            }
            case 8: {
                // the stand-alone polls, as the polls list shows them to me
                JsonArray out = new JsonArray();
                for (JsonObject p : r.store.where("polls", p -> PlayersPart.standAlone(r, p))) {
                    if (out.size() >= limit) break;
                    JsonObject item = PlayersPart.summary(r, p);
                    item.addProperty("url", WallPart.str(p, "image"));
                    item.addProperty("statsUrl", "{standin}/polls/" + WallPart.str(p, "id") + "/stats");
                    out.add(item);
                }
                return out;
            }
            case 9:
                return courseStats(r, userId, academyId);
            case 10:
                return certificates(r, userId, academyId, limit);
            case 11:
            case 29:
                return curricula(r, block, userId, academyId, limit);
            case 13:
                return unreadThreads(r, userId, academyId, limit);
            case 14:
                return wallPosts(r, academyId, limit);
            case 18: {
                // the academy's members as the general and compliance dashboards count them (memberships, memberCourseRecords)
                List<JsonObject> members = DashMembersPart.members(r, "");
                int rate = 0;
                long minutes = 0;
                for (JsonObject m : members) {
                    JsonObject totals = DashMembersPart.totals(r, m);
                    rate += DashMembersPart.i(totals, "completion_rate");
                    String[] t = DashMembersPart.s(totals, "total_hours").split(":");
                    minutes += Long.parseLong(t[0]) * 60 + Long.parseLong(t[1]);
                }
                JsonObject compliance = DashOtherPart.complianceData(r);
                return StandIn.json("teamMembers", members.size(), "CompletionRate", String.valueOf(members.isEmpty() ? 0 : rate / members.size()),
                        "complianceRateEnabled", compliance.get("courses").getAsInt() > 0 ? 1 : 0, "complianceRate",
                        String.valueOf(compliance.get("progress").getAsInt()), "totalHours", String.format("%d:%02d", minutes / 60, minutes % 60));
            }
            case 28:
                // the user's own onboardings, as My Onboarding (its show more) totals them
                return MessagesPart.summary(DashOtherOnboarding.onboardings(r, userId, String.valueOf(academyId)));
            case 26: {
                // the manager's trainings of the job training dashboard, which their rows open
                JsonArray out = new JsonArray();
                for (JsonObject h : r.store.where("homeTrainings", t -> is(t, "academyId", academyId) && contains(t, "managerIds", userId))) {
                    JsonObject t = r.store.find("ojtTrainings", "id", WallPart.str(h, "training_id"));
                    if (t == null || out.size() >= limit) continue;
                    out.add(StandIn.json("id", WallPart.str(h, "id"), "training_id", WallPart.str(t, "id"), "name", WallPart.str(t, "title"),
                            "course_title", DashPathsPart.courseTitle(r, t), "photo", DashPathsPart.photo(t),
                            "link", "{standin}/jobtraining/" + WallPart.str(t, "id"), "hideProgress", false, "jtType", t.get("jtType").getAsInt()));
                }
                return out;
            }
            case 30: {
                JsonObject data = block.has("data") ? block.getAsJsonObject("data").deepCopy() : new JsonObject();
                // the learners' points (gamificationPoints) of the academy, then of each category, as the leaderboard ranks them
                JsonArray boards = new JsonArray();
                boards.add(StandIn.json("id", 0, "title", "Academy", "icon-class", "trophy"));
                for (JsonObject c : r.store.where("gamificationCategories", c -> is(c, "academyId", academyId))) {
                    boards.add(StandIn.json("id", c.get("id").getAsLong(), "title", WallPart.str(c, "name"), "icon-class", "trophy"));
                }
                data.add("leaderboards", boards);
                data.add("selectedLeaderboard", boards.get(0));
                JsonObject ranks = ranks(r, academyId, 0, userId);
                data.add("me", ranks.get("me"));
                data.add("next", ranks.get("next"));
                return data;
            }
            case 31: {
                // my game badges (gameBadges), as the badges screen of the show more lists them
                JsonObject data = new JsonObject();
                JsonArray games = new JsonArray();
                List<JsonObject> mine = r.store.where("gameBadges", g -> is(g, "userId", userId) && is(g, "academyId", academyId));
                for (JsonObject g : mine) games.add(StandIn.json("id", g.get("gameId").getAsLong(), "title", WallPart.str(g, "title")));
                data.add("games", games);
                if (!mine.isEmpty()) {
                    data.add("selectedGame", games.get(0));
                    data.add("levels", levels(mine.get(0)));
                }
                return data;
            }
            default:
                return null;
        }
    }

    static JsonObject enrollment(Request r, String userId, Object courseId) {
        for (JsonObject e : r.store.where("memberCourseRecords", o -> is(o, "userId", userId) && is(o, "courseId", courseId))) return e;
        return null;
    }

    static long today() {
        return LocalDate.now(ZoneOffset.UTC).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
    }

    /** Course blocks: 2 promoted, 3 suggested (not enrolled), 12 in progress, 33 overdue. */
    private static JsonArray courseItems(Request r, int type, String userId, int academyId, int limit) {
        JsonArray out = new JsonArray();
        for (JsonObject c : r.store.where("courses", c -> is(c, "academyId", academyId))) {
            JsonObject e = enrollment(r, userId, c.get("id").getAsString());
            boolean completed = CoursecardPart.completed(e);
            long due = e != null && e.has("date_due_timestamp") ? e.get("date_due_timestamp").getAsLong() : 0;
            boolean overdue = e != null && !completed && due > 0 && due < today();
            boolean take;
            switch (type) {
                case 2: take = c.has("promoted") && c.get("promoted").getAsBoolean(); break;
                case 3: take = e == null; break;
                case 12: take = e != null && !completed; break;
                default: take = overdue;
            }
            if (!take) continue;
            int lectures = c.has("lecturesNum") ? c.get("lecturesNum").getAsInt() : 0;
            int progress = e != null && e.has("progress") ? e.get("progress").getAsInt() : 0;
            int done = lectures * progress / 100;
            JsonObject item = StandIn.json("id", c.get("id").getAsInt(), "name", c.get("title").getAsString(),
                    "photo", c.get("imageUrl").getAsString(), "link", "{standin}/course/" + c.get("id").getAsString(),
                    "lectures", lectures, "exams", c.has("examsNum") ? c.get("examsNum").getAsInt() : 0,
                    "category", c.has("categoryTitle") ? c.get("categoryTitle").getAsString() : "",
                    "owner", StandIn.json("name", c.get("instructorName").getAsString(),
                            "photo", "{standin}/img/instructor" + c.get("instructorId").getAsString() + ".png", "link", ""),
                    "isOverdue", overdue);
            item.addProperty("progress", String.valueOf(progress));
            if (e != null) {
                item.add("completion", StandIn.json("percent", String.valueOf(progress), "done", done, "all", lectures));
                if (due > 0) {
                    item.addProperty("dueDate", due);
                    item.addProperty("dueDateStr", LocalDate.ofEpochDay(due / 86400).toString());
                }
                if (!completed) {
                    item.add("continue", StandIn.json("title", "Continue", "percent", progress, "label", "Lecture " + (done + 1),
                            "name", c.get("title").getAsString(), "photo", c.get("imageUrl").getAsString()));
                }
            }
            if (c.has("couponCode")) item.addProperty("couponCode", c.get("couponCode").getAsString());
            out.add(item);
            if (out.size() >= limit) break;
        }
        return out;
    }

    /** The academy wall's approved, published posts (wallPosts of data/wall.json), newest first, as WallPost reads them. */
    private static JsonArray wallPosts(Request r, int academyId, int limit) {
        List<JsonObject> posts = r.store.where("wallPosts", p -> is(p, "wall", "academy") && is(p, "theId", academyId)
                && WallPart.bool(p, "approved", true) && !p.has("publishingDate"));
        posts.sort(Comparator.comparingLong((JsonObject p) -> p.get("timeAdded").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject p : posts.subList(0, Math.min(limit, posts.size()))) {
            JsonObject author = r.store.get("users", "id", WallPart.str(p, "userId"));
            JsonObject post = p.has("post") ? p.getAsJsonObject("post") : new JsonObject();
            JsonArray images = post.has("images") ? post.getAsJsonArray("images") : new JsonArray();
            String thumb = !WallPart.str(post, "image").isEmpty() ? WallPart.str(post, "image")
                    : images.size() > 0 ? WallPart.str(images.get(0).getAsJsonObject(), "src") : "";
            String title = WallPart.str(post, "title");
            out.add(StandIn.json("postId", p.get("id").getAsInt(), "user", WallPart.name(author),
                    "userPhoto", "{standin}/img/user" + WallPart.str(author, "id") + ".png",
                    "moreUrl", "{standin}/wall/" + WallPart.str(p, "id"), "userUrl", "{standin}/users/" + WallPart.str(author, "id"),
                    "header", WallPart.name(author) + " " + WallPart.str(p, "headerText"), "timeAdded", WallPart.str(p, "dateAdd"),
                    "thumb", thumb, "hideImage", thumb.isEmpty(), "title", title.isEmpty() ? WallPart.str(post, "status") : title,
                    "description", WallPart.str(post, "description")));
        }
        return out;
    }

    /** The users who saw the library item (homeRecentlySeen): its views. */
    static int views(Request r, JsonObject e) {
        return r.store.where("homeRecentlySeen", s -> is(s, "elementId", e.get("id").getAsString())).size();
    }

    /** The academy's library items (the library's own, approved): 4 newest, 15 most viewed, 16 my favorites, 17 what I saw last, 27 featured. */
    private static JsonArray resources(Request r, int type, String userId, int academyId, int limit) {
        List<JsonObject> picked = new ArrayList<>();
        if (type == 17) {
            for (JsonObject seen : r.store.where("homeRecentlySeen", s -> is(s, "userId", userId))) {
                JsonObject e = r.store.find("libraryElements", "id", WallPart.str(seen, "elementId"));
                if (e != null && is(e, "academyId", academyId)) picked.add(e);
            }
        } else {
            picked = r.store.where("libraryElements", e -> is(e, "academyId", academyId) && is(e, "groupId", 0) && !is(e, "status", "pending")
                    && (type != 16 || LibraryPart.favorite(e, userId)) && (type != 27 || WallPart.bool(e, "featured", false)));
        }
        if (type == 4) picked.sort(Comparator.comparing((JsonObject e) -> e.get("created").getAsString()).reversed());
        if (type == 15) picked.sort(Comparator.comparingInt((JsonObject e) -> views(r, e)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject e : picked.subList(0, Math.min(limit, picked.size()))) {
            JsonObject user = e.getAsJsonObject("user");
            String link = WallPart.str(e, "permaLink");
            out.add(StandIn.json("id", e.get("id").getAsInt(), "title", WallPart.str(e, "title"), "image", WallPart.str(e, "image"),
                    "url", WallPart.str(e, "url"), "save", "Save", "share_url", link, "can_favorite", true, "view_count", views(r, e),
                    "download_url", WallPart.bool(e, "allowDownload", false) ? WallPart.str(e, "thumbnail") : null, "save_url", link,
                    "share_advanced", false, "perma_link", link, "file_extension", WallPart.str(e, "fileExtension"),
                    "views_count_hidden", false, "playable", WallPart.bool(e, "enabled", true), "file_size", WallPart.str(e, "fileSize"),
                    "file_height", 0, "type", StandIn.json("id", e.get("typeId").getAsInt()),
                    "user", StandIn.json("id", user.get("id").getAsLong(), "firstname", WallPart.str(user, "firstname"),
                            "lastname", WallPart.str(user, "lastname"), "photo", "{standin}/img/user" + WallPart.str(user, "id") + ".png",
                            "url", "{standin}/users/" + WallPart.str(user, "id")),
                    "view_class", "", "view_target", "", "provider", "", "can_share", true, "show_private_share", false,
                    "isFavorite", LibraryPart.favorite(e, userId)));
        }
        return out;
    }

    /** The announcements sent to me in the academy (24: the high-priority ones), newest first, as the announcements list shows them. */
    private static JsonArray announcements(Request r, int type, String userId, int academyId, int limit) {
        List<JsonObject> items = r.store.where("announcements", a -> is(a, "academyId", academyId) && contains(a, "recipients", userId)
                && !contains(a, "hiddenFor", userId) && (type == 1 || WallPart.bool(a, "priority", false)));
        items.sort(Comparator.comparingLong((JsonObject a) -> a.get("date").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject a : items.subList(0, Math.min(limit, items.size()))) {
            JsonArray files = new JsonArray();
            for (JsonElement f : a.has("files") ? a.getAsJsonArray("files") : new JsonArray()) {
                files.add(StandIn.json("filepath", WallPart.str(f.getAsJsonObject(), "file"), "original", WallPart.str(f.getAsJsonObject(), "name")));
            }
            boolean priority = WallPart.bool(a, "priority", false);
            out.add(StandIn.json("id", a.get("id").getAsLong(), "date", time(a.get("date").getAsLong()), "message", WallPart.str(a, "message"),
                    "url", "{standin}/announcements/" + WallPart.str(a, "id"), "priority", priority, "isImportant", priority, "attachments", files));
        }
        return out;
    }

    static String time(long seconds) {
        return java.time.LocalDateTime.ofEpochSecond(seconds, 0, ZoneOffset.UTC).toString().replace('T', ' ');
    }

    /** My unread threads of the academy's inbox, latest activity first, as the inbox lists them. */
    private static JsonArray unreadThreads(Request r, String userId, int academyId, int limit) {
        List<JsonObject> threads = r.store.where("inboxThreads", t -> is(t, "academyId", academyId)
                && is(t.getAsJsonObject("folders"), userId, "inbox") && !contains(t, "readBy", userId));
        threads.sort(Comparator.comparingLong((JsonObject t) -> WallPart.list(t.getAsJsonArray("messages")).stream()
                .mapToLong(m -> m.get("time").getAsLong()).max().orElse(0)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject t : threads.subList(0, Math.min(limit, threads.size()))) {
            List<JsonObject> messages = WallPart.list(t.getAsJsonArray("messages"));
            messages.sort(Comparator.comparingLong((JsonObject m) -> m.get("time").getAsLong()));
            JsonObject last = messages.get(messages.size() - 1);
            String other = WallPart.str(messages.get(0), "userId");
            for (JsonElement p : t.getAsJsonArray("participants")) if (other.equals(userId) && !p.getAsString().equals(userId)) other = p.getAsString();
            out.add(StandIn.json("id", t.get("id").getAsInt(), "sender", WallPart.name(r.store.get("users", "id", other)),
                    "subject", WallPart.str(t, "subject"), "text", WallPart.str(last, "text"), "date", time(last.get("time").getAsLong()),
                    "image", "{standin}/img/user" + other + ".png"));
        }
        return out;
    }

    private static JsonObject courseStats(Request r, String userId, int academyId) {
        int total = 0, completed = 0, due = 0, hours = 0;
        for (JsonObject e : r.store.where("memberCourseRecords", o -> is(o, "userId", userId))) {
            JsonObject c = r.store.find("courses", "id", e.get("courseId").getAsString());
            if (c == null || !is(c, "academyId", academyId)) continue;
            total++;
            boolean done = CoursecardPart.completed(e);
            if (done) completed++;
            if (!done && e.get("date_due_timestamp").getAsLong() > 0) due++;
            hours += c.has("duration") ? c.get("duration").getAsInt() : 0;
        }
        int certs = SettingsPart.certificates(r, userId, String.valueOf(academyId), null).size();
        return StandIn.json("totalCourses", total, "DueCourses", due, "Certifications", certs, "Completion", completed,
                "CompletionRate", total == 0 ? "0" : String.valueOf(completed * 100 / total), "totalHours", hours + "h");
    }

    /** My certificates in the academy, as My Certificates (the block's show more) lists them. */
    private static JsonArray certificates(Request r, String userId, int academyId, int limit) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.page(SettingsPart.certificates(r, userId, String.valueOf(academyId), null), 0, limit)) {
            JsonObject item = e.getAsJsonObject();
            item.add("type", item.remove("kind"));
            for (String f : new String[]{"id", "userId", "academyId"}) item.remove(f);
            out.add(item);
        }
        return out;
    }

    /** Curricula blocks: 11 the ones I am enrolled in and have not finished, 29 the ones the block features (its itemIds). */
    private static JsonArray curricula(Request r, JsonObject block, String userId, int academyId, int limit) {
        List<JsonObject> picked = new ArrayList<>();
        if (block.get("type").getAsInt() == 11) {
            picked = r.store.where("curricula", c -> is(c, "academyId", academyId) && CoursesPart.tpRecord(r, c, userId) != null
                    && CoursesPart.tpProgress(r, c, userId) < 10);
        } else if (block.has("itemIds")) {
            for (JsonElement id : block.remove("itemIds").getAsJsonArray()) {
                JsonObject c = r.store.find("curricula", "id", id.getAsString());
                if (c != null && is(c, "academyId", academyId)) picked.add(c);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : picked.subList(0, Math.min(limit, picked.size()))) {
            JsonArray courses = new JsonArray();
            JsonObject next = null;
            for (JsonElement s : c.getAsJsonArray("steps")) {
                for (JsonElement id : s.getAsJsonObject().has("courses") ? s.getAsJsonObject().getAsJsonArray("courses") : new JsonArray()) {
                    JsonObject course = r.store.find("courses", "id", id.getAsString());
                    if (course == null) continue;
                    JsonObject e = enrollment(r, userId, id.getAsString());
                    JsonObject item = StandIn.json("id", course.get("id").getAsInt(), "name", WallPart.str(course, "title"),
                            "photo", WallPart.str(course, "imageUrl"), "link", "", "label", "Course",
                            "completion", e == null ? "0" : WallPart.str(e, "progress"));
                    courses.add(item);
                    if (next == null && !CoursecardPart.completed(e)) next = item;
                }
            }
            int percent = CoursesPart.tpProgress(r, c, userId) * 10;
            JsonObject instructor = c.getAsJsonObject("instructor");
            JsonObject item = StandIn.json("id", c.get("id").getAsInt(), "name", WallPart.str(c, "title"), "photo", WallPart.str(c, "image"),
                    "link", "{standin}/curricula/" + WallPart.str(c, "id"), "owner", StandIn.json("name", WallPart.str(instructor, "name"),
                            "photo", "{standin}/img/user" + WallPart.str(instructor, "id") + ".png", "link", ""),
                    "courses", courses, "progress", String.valueOf(percent),
                    "completion", StandIn.json("percent", String.valueOf(percent), "done", courses.size() * percent / 100, "all", courses.size()));
            if (next != null) {
                item.add("continue", StandIn.json("id", next.get("id"), "label", "Continue", "title", next.get("name"), "name", next.get("name"),
                        "photo", next.get("photo"), "link", ""));
            }
            if (c.get("dueDate").getAsLong() > 0) item.addProperty("dueDate", LocalDate.ofEpochDay(c.get("dueDate").getAsLong() / 86400).toString());
            out.add(item);
        }
        return out;
    }

    /**
     * The calendar of the asked month: the academy's events (myEvents: those I registered for), which
     * the event card shows, and the due dates of my unfinished courses; each in its legend colour.
     */
    private static Object calendarEvents(Request r) {
        JsonObject user = r.requireUser();
        String userId = user.get("id").getAsString();
        int academyId = r.intParam("academyId", 0);
        int month = r.intParam("currentMonth", 0);
        int year = r.intParam("currentYear", 0);
        boolean mine = "true".equals(r.param("myEvents"));
        JsonArray events = new JsonArray();
        for (JsonObject ev : r.store.where("events", e -> is(e, "academyId", academyId) && (!mine || contains(e, "registered", userId)))) {
            JsonObject time = ev.getAsJsonObject("timeData");
            String type = WallPart.str(ev, "type");
            events.add(StandIn.json("id", ev.get("id").getAsInt(), "type", "event", "subType", "vc_event".equals(type) ? "vcEvent" : "iltEvent",
                    "title", WallPart.str(ev, "title"), "description", WallPart.str(ev, "description"), "location", WallPart.str(ev, "location"),
                    "link", "{standin}/events/" + WallPart.str(ev, "id"), "start", time.get("startTime").getAsLong(),
                    "end", time.get("endTime").getAsLong(), "allDay", false, "social", false, "colorOf", type));
        }
        for (JsonObject e : r.store.where("memberCourseRecords", e -> is(e, "userId", userId) && e.get("date_due_timestamp").getAsLong() > 0 && !CoursecardPart.completed(e))) {
            JsonObject c = r.store.find("courses", "id", WallPart.str(e, "courseId"));
            if (c == null || !is(c, "academyId", academyId)) continue;
            events.add(StandIn.json("id", c.get("id").getAsInt(), "type", "dueDate", "subType", "course", "title", WallPart.str(c, "title"),
                    "link", "{standin}/course/" + WallPart.str(c, "id"), "start", e.get("date_due_timestamp").getAsLong(),
                    "end", e.get("date_due_timestamp").getAsLong(), "allDay", true, "social", false, "colorOf", "dueDate"));
        }
        JsonObject colors = r.store.object("homeCalendarColors");
        JsonArray out = new JsonArray();
        for (JsonElement el : events) {
            JsonObject ev = el.getAsJsonObject();
            LocalDate day = LocalDate.ofEpochDay(Math.floorDiv(ev.get("start").getAsLong(), 86400));
            if (day.getMonthValue() != month || day.getYear() != year) continue;
            ev.addProperty("datum", day.toString());
            String kind = ev.remove("colorOf").getAsString();
            for (String k : colors.keySet()) {
                if (is(colors.getAsJsonObject(k), "eventType", kind)) {
                    ev.add("color", colors.getAsJsonObject(k).get("color_bg"));
                    ev.add("textColor", colors.getAsJsonObject(k).get("color_text"));
                }
            }
            out.add(ev);
        }
        return StandIn.json("events", out, "colors", colors);
    }

    /** A game badge's current and next level, as the levels gadget reads them. */
    private static JsonObject levels(JsonObject badge) {
        JsonObject out = new JsonObject();
        JsonObject next = null;
        for (String key : new String[]{"currentBadge", "nextBadge"}) {
            if (!badge.has(key) || badge.get(key).isJsonNull()) continue;
            JsonObject b = badge.getAsJsonObject(key);
            JsonObject level = StandIn.json("id", b.get("level").getAsInt(), "lvl", WallPart.str(b, "level"), "title", WallPart.str(b, "name"),
                    "img", WallPart.str(b, "photo"), "total", WallPart.str(b, "points"));
            out.add(key.equals("currentBadge") ? "current" : "next", level);
            if (key.equals("nextBadge")) next = level;
        }
        out.add("needs", StandIn.json("needsText", next == null ? "Top level reached"
                : badge.get("pointsNeeded").getAsInt() + " points to " + next.get("title").getAsString()));
        return out;
    }

    /** My rank among the academy's learners by their points of the category (0: all), and the one ahead of me. */
    private static JsonObject ranks(Request r, int academyId, int categoryId, String userId) {
        List<java.util.Map.Entry<String, Integer>> ranking = SettingsPart.ranking(r, academyId, "learner", categoryId);
        JsonObject out = new JsonObject();
        for (int i = 0; i < ranking.size(); i++) {
            if (!ranking.get(i).getKey().equals(userId)) continue;
            JsonObject me = rank(r, ranking.get(i), i + 1);
            if (i > 0) {
                out.add("next", rank(r, ranking.get(i - 1), i));
                me.addProperty("needs", true);
                me.addProperty("needsText", (ranking.get(i - 1).getValue() - ranking.get(i).getValue()) + " points to reach rank " + i);
            }
            out.add("me", me);
        }
        return out;
    }

    private static JsonObject rank(Request r, java.util.Map.Entry<String, Integer> score, int rank) {
        JsonObject u = r.store.get("users", "id", score.getKey());
        return StandIn.json("id", u.get("id").getAsLong(), "firstname", u.get("firstname").getAsString(),
                "lastname", u.get("lastname").getAsString(), "photo", "{standin}/img/user" + u.get("id").getAsString() + ".png",
                "rank", String.valueOf(rank), "rankLabel", "#" + rank, "total", String.valueOf(score.getValue()),
                "direction", "", "needs", false, "needsText", "");
    }

    private static Object gamesGadget(Request r) {
        String userId = r.userId();
        JsonObject badge = r.store.where("gameBadges", g -> is(g, "userId", userId) && is(g, "academyId", r.param("acadId", ""))
                && is(g, "gameId", r.param("gameId", ""))).stream().findFirst().orElseThrow(() -> new Reply.Refusal(404, "no such game"));
        return StandIn.json("data", StandIn.json("levels", levels(badge)));
    }

    private static Object leaderboardGadget(Request r) {
        return StandIn.json("data", ranks(r, r.intParam("acadId", 0), r.intParam("leaderboardId", 0), r.userId()));
    }
}
