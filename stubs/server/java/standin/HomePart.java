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
 * Stand-in for the platform's server, part "home": the signed-in user's home page (its blocks, each
 * filled from the store for that user and academy), the home calendar's events, the game-level
 * and leaderboard gadgets, and the favorite star of the home page's resources.
 * Data: data/home.json (homepageBlocks, homeAnnouncements, homeResources, homeGroups, homePolls,
 * homeCurricula, homeInboxMessages, homeTrainings, homeCalendarEvents, homeCalendarColors,
 * homeGames, homeLeaderboards); the course blocks read courses,
 * courseEnrollments and courseCertificates of data/coursecard.json, the wall block the academy's
 * wallPosts of data/wall.json, the team block the dashboards' members and course records, the
 * onboarding block myOnboardings of data/messages.json.
 */
final class HomePart implements Part {

    @Override
    public void register(Routes routes) {
        routes.on("academies/panel/homepage/actions.php", "getUserHomepage", HomePart::homepage);
        routes.on("academies/getCalEvents.php", "getCalEvents", HomePart::calendarEvents);
        routes.on("gamification/actions/actions.php", "getGamesGadget", HomePart::gamesGadget);
        routes.on("gamification/actions/actions.php", "getLeaderBoardGadget", HomePart::leaderboardGadget);
        // the star of a home page resource; the library's own items are left to LibraryPart
        routes.on("library/ajax/v2/actions.php", "toggleFavorite", HomePart::favorite);
        // attachments of the home page's announcements and downloads of its resources
        routes.on("announcement-files/*", null, HomePart::file);
        routes.on("home-content/*", null, HomePart::file);
    }

    private static Object favorite(Request r) {
        JsonObject o = r.store.find("homeResources", "id", r.param("id", ""));
        if (o == null || !is(o, "academyId", r.param("acad_id", ""))) return Routes.NEXT;
        String user = r.userId();
        boolean wanted = Boolean.parseBoolean(r.param("isFavorite", "false"));
        JsonArray kept = new JsonArray();
        if (o.has("favoriteOf")) for (JsonElement u : o.getAsJsonArray("favoriteOf")) if (!u.getAsString().equals(user)) kept.add(u);
        if (wanted) kept.add(user);
        o.add("favoriteOf", kept);
        return StandIn.json("status", 200, "message", "", "data", StandIn.json("isFavorite", wanted));
    }

    private static Object file(Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (name.endsWith(".png")) return Reply.file("image/png", StartPart.PNG);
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
            case 24: {
                List<JsonObject> items = r.store.where("homeAnnouncements", a -> is(a, "academyId", academyId)
                        && (type == 1 || is(a, "isImportant", true)));
                items.sort(Comparator.comparing((JsonObject a) -> a.get("date").getAsString()).reversed());
                return strip(Store.page(items, 0, limit), "academyId");
            }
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
                List<JsonObject> groups = r.store.where("homeGroups", g -> is(g, "academyId", academyId)
                        && contains(g, "memberIds", userId) == (type == 32));
                JsonArray out = new JsonArray();
                for (JsonObject g : groups) {
                    JsonObject item = g.deepCopy();
                    item.remove("academyId");
                    item.addProperty("members", g.getAsJsonArray("memberIds").size());
                    item.remove("memberIds");
                    out.add(item);
                }
                return Store.page(listOf(out), 0, limit);
            }
            case 8:
                return strip(Store.page(r.store.where("homePolls", p -> is(p, "academyId", academyId)), 0, limit), "academyId");
            case 9:
                return courseStats(r, userId, academyId);
            case 10:
                return certificates(r, userId, academyId, limit);
            case 11:
            case 29:
                return curricula(r, type, userId, academyId, limit);
            case 13: {
                List<JsonObject> msgs = r.store.where("homeInboxMessages", m -> is(m, "academyId", academyId)
                        && is(m, "recipientId", userId) && !m.get("read").getAsBoolean());
                return strip(Store.page(msgs, 0, limit), "academyId", "recipientId", "read");
            }
            case 14:
                return wallPosts(r, academyId, limit);
            case 18: {
                // the academy's members as the general and compliance dashboards count them (dashboardMembers, memberCourseRecords)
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
                return MessagesPart.summary(r.store.where("myOnboardings", o -> is(o, "userId", userId) && is(o, "academyId", academyId)));
            case 26:
                return strip(Store.page(r.store.where("homeTrainings", t -> is(t, "academyId", academyId)
                        && contains(t, "managerIds", userId)), 0, limit), "academyId", "managerIds");
            case 30: {
                JsonObject data = block.has("data") ? block.getAsJsonObject("data").deepCopy() : new JsonObject();
                JsonArray boards = new JsonArray();
                for (JsonObject l : r.store.where("homeLeaderboards", l -> is(l, "academyId", academyId))) {
                    boards.add(StandIn.json("id", l.get("id").getAsLong(), "title", l.get("title").getAsString(), "icon-class", "trophy"));
                }
                data.add("leaderboards", boards);
                JsonObject selected = boards.size() > 0 ? boards.get(0).getAsJsonObject() : null;
                if (selected != null) {
                    data.add("selectedLeaderboard", selected);
                    JsonObject ranks = ranks(r, selected.get("id").getAsString(), userId);
                    data.add("me", ranks.get("me"));
                    data.add("next", ranks.get("next"));
                }
                return data;
            }
            case 31: {
                JsonObject data = new JsonObject();
                JsonArray games = new JsonArray();
                for (JsonObject g : r.store.where("homeGames", g -> is(g, "academyId", academyId))) {
                    games.add(StandIn.json("id", g.get("id").getAsLong(), "title", g.get("title").getAsString()));
                }
                data.add("games", games);
                if (games.size() > 0) {
                    data.add("selectedGame", games.get(0));
                    data.add("levels", levels(r, games.get(0).getAsJsonObject().get("id").getAsString(), userId));
                }
                return data;
            }
            default:
                return null;
        }
    }

    private static List<JsonObject> listOf(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray strip(JsonArray items, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String f : fields) o.remove(f);
            out.add(o);
        }
        return out;
    }

    static JsonObject enrollment(Request r, String userId, Object courseId) {
        for (JsonObject e : r.store.where("courseEnrollments", o -> is(o, "userId", userId) && is(o, "courseId", courseId))) return e;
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
            boolean completed = e != null && e.has("completed") && e.get("completed").getAsBoolean();
            long due = e != null && e.has("dueDate") ? e.get("dueDate").getAsLong() : 0;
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

    private static JsonArray resources(Request r, int type, String userId, int academyId, int limit) {
        List<JsonObject> items = r.store.where("homeResources", o -> is(o, "academyId", academyId));
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject o : items) {
            boolean take;
            switch (type) {
                case 16: take = contains(o, "favoriteOf", userId); break;
                case 17: take = contains(o, "seenBy", userId); break;
                case 27: take = o.has("promoted") && o.get("promoted").getAsBoolean(); break;
                default: take = true;
            }
            if (take) picked.add(o);
        }
        if (type == 4) picked.sort(Comparator.comparingInt((JsonObject o) -> o.get("id").getAsInt()).reversed());
        if (type == 15) picked.sort(Comparator.comparingInt((JsonObject o) -> o.get("view_count").getAsInt()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : picked.subList(0, Math.min(limit, picked.size()))) {
            JsonObject item = o.deepCopy();
            item.addProperty("isFavorite", contains(o, "favoriteOf", userId));
            for (String f : new String[]{"academyId", "favoriteOf", "seenBy", "promoted"}) item.remove(f);
            out.add(item);
        }
        return out;
    }

    private static JsonObject courseStats(Request r, String userId, int academyId) {
        int total = 0, completed = 0, due = 0, hours = 0;
        for (JsonObject e : r.store.where("courseEnrollments", o -> is(o, "userId", userId))) {
            JsonObject c = r.store.find("courses", "id", e.get("courseId").getAsString());
            if (c == null || !is(c, "academyId", academyId)) continue;
            total++;
            boolean done = e.has("completed") && e.get("completed").getAsBoolean();
            if (done) completed++;
            if (!done && e.has("dueDate")) due++;
            hours += c.has("duration") ? c.get("duration").getAsInt() : 0;
        }
        int certs = r.store.where("courseCertificates", o -> is(o, "userId", userId)).size();
        return StandIn.json("totalCourses", total, "DueCourses", due, "Certifications", certs, "Completion", completed,
                "CompletionRate", total == 0 ? "0" : String.valueOf(completed * 100 / total), "totalHours", hours + "h");
    }

    private static JsonArray certificates(Request r, String userId, int academyId, int limit) {
        JsonArray out = new JsonArray();
        for (JsonObject cert : r.store.where("courseCertificates", o -> is(o, "userId", userId))) {
            JsonObject c = r.store.find("courses", "id", cert.get("courseId").getAsString());
            if (c == null || !is(c, "academyId", academyId)) continue;
            out.add(StandIn.json("name", c.get("title").getAsString(), "by", c.get("instructorName").getAsString(),
                    "completed", cert.get("certificationTime").getAsString(), "courseUrl", "{standin}/course/" + c.get("id").getAsString(),
                    "image", c.get("imageUrl").getAsString(), "type", "course", "url", cert.get("url").getAsString(),
                    "expired", cert.get("expired").getAsBoolean()));
            if (out.size() >= limit) break;
        }
        return out;
    }

    private static JsonArray curricula(Request r, int type, String userId, int academyId, int limit) {
        JsonArray out = new JsonArray();
        for (JsonObject cu : r.store.where("homeCurricula", o -> is(o, "academyId", academyId))) {
            JsonObject progress = cu.has("progressOf") && cu.getAsJsonObject("progressOf").has(userId)
                    ? cu.getAsJsonObject("progressOf").getAsJsonObject(userId) : null;
            boolean take = type == 11 ? progress != null : cu.has("promoted") && cu.get("promoted").getAsBoolean();
            if (!take) continue;
            JsonObject item = cu.deepCopy();
            for (String f : new String[]{"academyId", "progressOf", "promoted"}) item.remove(f);
            int percent = progress == null ? 0 : progress.get("percent").getAsInt();
            int all = cu.getAsJsonArray("courses").size();
            item.addProperty("progress", String.valueOf(percent));
            item.add("completion", StandIn.json("percent", String.valueOf(percent), "done", all * percent / 100, "all", all));
            if (progress != null && progress.has("dueDate")) item.addProperty("dueDate", progress.get("dueDate").getAsString());
            out.add(item);
            if (out.size() >= limit) break;
        }
        return out;
    }

    /** The calendar's events of the asked month: each stored event falls on its day of the month that is monthOffset from now. */
    private static Object calendarEvents(Request r) {
        JsonObject user = r.requireUser();
        String userId = user.get("id").getAsString();
        int academyId = r.intParam("academyId", 0);
        int month = r.intParam("currentMonth", 0);
        int year = r.intParam("currentYear", 0);
        boolean mine = "true".equals(r.param("myEvents"));
        LocalDate now = LocalDate.now(ZoneOffset.UTC);
        JsonArray events = new JsonArray();
        for (JsonObject ev : r.store.where("homeCalendarEvents", e -> is(e, "academyId", academyId))) {
            if (mine && !contains(ev, "attendeeIds", userId)) continue;
            LocalDate base = now.withDayOfMonth(1).plusMonths(ev.get("monthOffset").getAsInt());
            LocalDate day = base.withDayOfMonth(Math.min(ev.get("day").getAsInt(), base.lengthOfMonth()));
            if (day.getMonthValue() != month || day.getYear() != year) continue;
            long start = day.atStartOfDay().toEpochSecond(ZoneOffset.UTC) + ev.get("hour").getAsInt() * 3600L;
            JsonObject item = ev.deepCopy();
            for (String f : new String[]{"academyId", "attendeeIds", "monthOffset", "day"}) item.remove(f);
            item.addProperty("start", start);
            item.addProperty("end", start + ev.get("duration").getAsInt() * 60L);
            item.addProperty("datum", day.toString());
            events.add(item);
        }
        return StandIn.json("events", events, "colors", r.store.object("homeCalendarColors"));
    }

    private static JsonObject levels(Request r, String gameId, String userId) {
        JsonObject game = r.store.get("homeGames", "id", gameId);
        int points = game.has("pointsOf") && game.getAsJsonObject("pointsOf").has(userId)
                ? game.getAsJsonObject("pointsOf").get(userId).getAsInt() : 0;
        JsonArray lv = game.getAsJsonArray("levels");
        JsonObject current = lv.get(0).getAsJsonObject(), next = null;
        for (JsonElement e : lv) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("total").getAsInt() <= points) current = l;
            else if (next == null) next = l;
        }
        JsonObject out = StandIn.json("current", current);
        if (next != null) out.add("next", next);
        out.add("needs", StandIn.json("needsText", next == null ? "Top level reached"
                : (next.get("total").getAsInt() - points) + " points to " + next.get("title").getAsString()));
        return out;
    }

    private static JsonObject ranks(Request r, String leaderboardId, String userId) {
        JsonObject board = r.store.get("homeLeaderboards", "id", leaderboardId);
        List<JsonObject> scores = listOf(board.getAsJsonArray("scores"));
        scores.sort(Comparator.comparingInt((JsonObject s) -> s.get("total").getAsInt()).reversed());
        JsonObject me = null, next = null;
        for (int i = 0; i < scores.size(); i++) {
            if (is(scores.get(i), "userId", userId)) {
                me = rank(r, scores.get(i), i + 1);
                if (i > 0) {
                    next = rank(r, scores.get(i - 1), i);
                    int gap = scores.get(i - 1).get("total").getAsInt() - scores.get(i).get("total").getAsInt();
                    me.addProperty("needs", true);
                    me.addProperty("needsText", gap + " points to reach rank " + i);
                }
            }
        }
        JsonObject out = new JsonObject();
        if (me != null) out.add("me", me);
        if (next != null) out.add("next", next);
        return out;
    }

    private static JsonObject rank(Request r, JsonObject score, int rank) {
        JsonObject u = r.store.get("users", "id", score.get("userId").getAsString());
        return StandIn.json("id", u.get("id").getAsLong(), "firstname", u.get("firstname").getAsString(),
                "lastname", u.get("lastname").getAsString(), "photo", "{standin}/img/user" + u.get("id").getAsString() + ".png",
                "rank", String.valueOf(rank), "rankLabel", "#" + rank, "total", score.get("total").getAsString(),
                "direction", score.has("direction") ? score.get("direction").getAsString() : "", "needs", false, "needsText", "");
    }

    private static Object gamesGadget(Request r) {
        String userId = r.userId();
        return StandIn.json("data", StandIn.json("levels", levels(r, r.param("gameId", ""), userId)));
    }

    private static Object leaderboardGadget(Request r) {
        String userId = r.userId();
        return StandIn.json("data", ranks(r, r.param("leaderboardId", ""), userId));
    }
}
