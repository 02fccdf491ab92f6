/*
 * Registers handlers with Routes, each keyed by a request path and an action name, for listing
 * goals, showing one goal's card, and changing its progress, tasks, chat and attached files, links
 * and courses. The handlers read records from the request's Store and change the stored JSON
 * objects in place, so later requests see the changes. Goal lists, team lists, tasks and chat are
 * served ten at a time, with a "more" flag that is true while records remain beyond the current
 * page. The upload handlers return Routes.NEXT when the source is not a goal image or attachment,
 * and the course search returns it when createType is not goal. Attachment ids get a letter prefix
 * and a number that is at least 100 and one above the highest number already used on any goal.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the platform's server: goal lists (mine, my team's, one member's,
 * organizational), the goal card with its tasks, chat, files, links and courses (and the courses that may be
 * attached: course/ajax/v2/get_elements.php with createType=goal; other requests of it are CoursesPart's). Data:
 * data/goals.json (goalList, whose courses name the course card's courses by course_id; goalTasks, goalChat, goalTeams,
 * goalFilterGroups).
 */
final class GoalsPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on("mobile/goals.php", "initView", GoalsPart::initView);
        routes.on("ajax/goals/actions.php", "getGoalItems", GoalsPart::goalItems);
        routes.on("mobile/goals.php", "getPillars", r -> {
            r.requireUser();
            return StandIn.json("status", 1, "data", StandIn.json("blocks", r.store.list("goalPillars")));
        });
        routes.on("mobile/goals.php", "getGoalCard", r -> StandIn.json("status", 1, "data", card(r, goal(r))));
        routes.on("ajax/goals/actions.php", "saveGoalCurrentValue", GoalsPart::saveProgress);
        routes.on("ajax/goals/actions.php", "verifyGoalProgress", r -> {
            JsonObject g = goal(r);
            g.addProperty("verified", true);
            g.addProperty("canVerify", false);
            return StandIn.json("status", 1, "data", StandIn.json("verified", true));
        });
        routes.on("ajax/goals/actions.php", "deleteGoal", r -> {
            JsonObject g = goal(r);
            r.store.remove("goalList", "id", g.get("id").getAsString());
            return StandIn.json("status", 1, "message", "", "data", StandIn.json("goalId", g.get("id").getAsLong()));
        });
        routes.on("ajax/goals/actions.php", "getUserGoalTasks", GoalsPart::tasks);
        routes.on("ajax/goals/actions.php", "saveTask", GoalsPart::saveTask);
        routes.on("ajax/goals/actions.php", "completeTask", r -> {
            JsonObject t = task(r);
            t.addProperty("completed", java.time.LocalDate.now().toString());
            t.addProperty("canSignOff", false);
            return StandIn.json("status", 1, "data", StandIn.json("task", t));
        });
        routes.on("ajax/goals/actions.php", "deleteTask", r -> {
            JsonObject t = task(r);
            r.store.remove("goalTasks", "id", t.get("id").getAsString());
            return StandIn.json("data", StandIn.json("status", true));
        });
        routes.on("mobile/goals.php", "getGoalChat", GoalsPart::chat);
        routes.on("ajax/goals/actions.php", "postChatMessage", GoalsPart::postChat);
        routes.on("ajax/goals/actions.php", "addAttachedLink", GoalsPart::addLink);
        routes.on("ajax/goals/actions.php", "removeAttachedFile", r -> removeAttached(r, "files"));
        routes.on("ajax/goals/actions.php", "removeAttachedLink", r -> removeAttached(r, "links"));
        routes.on("ajax/goals/actions.php", "removeAttachedCourse", r -> removeAttached(r, "courses"));
        routes.on("ajax/goals/actions.php", "addAttachedCourses", GoalsPart::addCourses);
        routes.on("course/ajax/v2/get_elements.php", null, GoalsPart::courseSearch);
        routes.on("common/upload/saveimages.php", null, GoalsPart::saveImage);
        routes.on("common/upload/savefiles.php", null, GoalsPart::saveFiles);
        // Every goal file path gets the same fixed bytes, whatever file it names, unlike a real
        // file server, which returns the stored file's content.
        routes.on("goalfiles/*", null, r -> Reply.file("application/octet-stream", "goal file".getBytes()));
    }

    // ---- lists ----

    private static Object initView(Request r) {
        r.requireUser();
        String viewType = r.param("viewType", "my-goals");
        JsonObject values = StandIn.json("key", "", "type", "0", "sort", "asc", "sortBy", "title", "category", "",
                "filter", 0, "sType", "0", "sAboveUnit", "0", "sUnit", "0", "sJob", "0");
        JsonObject filters = StandIn.json("list", r.store.list("goalFilterGroups"),
                "organizational", viewType.startsWith("teams-goals") && !"teams-goals-member".equals(viewType));
        filters.add("selectedUser", user(r, "teams-goals-member".equals(viewType) ? r.param("user_id", "") : r.userId()));
        return StandIn.json("message", "", "data", StandIn.json("type", viewType,
                "settings", StandIn.json("createGoal", false), "values", values, "filters", filters));
    }

    private static Object goalItems(Request r) {
        String me = r.userId();
        String viewType = r.param("viewType", "my-goals");
        int offset = r.intParam("offset", 0);
        String key = r.param("key", "").toLowerCase();
        if ("teams-goals".equals(viewType)) {
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject t : r.store.where("goalTeams", t -> t.get("managerId").getAsString().equals(me))) {
                String memberId = t.get("memberId").getAsString();
                JsonObject u = user(r, memberId);
                if (!key.isEmpty() && !u.get("name").getAsString().toLowerCase().contains(key)) continue;
                if (!r.param("sJob", "0").equals("0") && !r.param("sJob").equals(t.get("jobId").getAsString())) continue;
                List<JsonObject> goals = r.store.where("goalList", g -> g.get("userId").getAsString().equals(memberId));
                long sum = 0;
                for (JsonObject g : goals) sum += g.get("progress").getAsLong();
                u.addProperty("progress", goals.isEmpty() ? -1 : sum / goals.size());
                u.addProperty("hasJob", true);
                u.addProperty("createGoal", false);
                members.add(u);
            }
            JsonArray page = Store.page(members, offset, PAGE);
            return StandIn.json("status", 1, "data", StandIn.json("showMessage", false, "items",
                    StandIn.json("listing", viewType, "type", viewType, "more", offset + PAGE < members.size(), "data", page)));
        }
        String owner = "teams-goals-member".equals(viewType) ? r.param("user_id", "") : me;
        String category = r.param("category", "");
        String type = r.param("type", "0");
        List<JsonObject> goals = r.store.where("goalList", g -> {
            if ("organizational-goals".equals(viewType)) {
                if (!"Organizational".equals(g.get("type").getAsString())) return false;
            } else if (!g.get("userId").getAsString().equals(owner)) return false;
            if (!key.isEmpty() && !g.get("title").getAsString().toLowerCase().contains(key)) return false;
            if (!"0".equals(type) && !str(g, "type").equals(typeName(r, type))) return false;
            return category.isEmpty() || "0".equals(category) || category.equals(str(g, "category"));
        });
        String sortBy = r.param("sortBy", "title");
        Comparator<JsonObject> order = Comparator.comparing(g -> str(g, "target_date".equals(sortBy) ? "target_date" : "title"));
        if ("desc".equalsIgnoreCase(r.param("sort", "asc"))) order = order.reversed();
        goals.sort(order);
        JsonArray page = new JsonArray();
        for (JsonElement e : Store.page(goals, offset, PAGE)) page.add(listItem(r, e.getAsJsonObject()));
        return StandIn.json("status", 1, "data", StandIn.json("items",
                StandIn.json("listing", viewType, "type", viewType, "more", offset + PAGE < goals.size(), "data", page)));
    }

    /** The name of the goal type filter's option with this id (0: all types). */
    private static String typeName(Request r, String id) {
        for (JsonElement o : r.store.get("goalFilterGroups", "id", "type").getAsJsonArray("options")) {
            if (str(o.getAsJsonObject(), "id").equals(id)) return str(o.getAsJsonObject(), "name");
        }
        return "";
    }

    private static JsonObject listItem(Request r, JsonObject g) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "photo", "description", "progress", "is_numeric", "type", "target_date",
                "created_at", "canManage", "canEditValue", "canCascade", "metric", "current_value", "target_value",
                "starting_value", "cascaded"}) {
            if (g.has(k)) o.add(k, g.get(k));
        }
        o.addProperty("tasks", r.store.where("goalTasks", t -> t.get("goalId").getAsString().equals(g.get("id").getAsString())).size());
        o.add("user", user(r, g.get("userId").getAsString()));
        return o;
    }

    // ---- goal card ----

    private static JsonObject goal(Request r) {
        return r.store.get("goalList", "id", r.param("goalId", ""));
    }

    private static JsonObject card(Request r, JsonObject g) {
        JsonObject o = g.deepCopy();
        String id = g.get("id").getAsString();
        o.add("image", g.get("photo"));
        o.addProperty("taskNum", r.store.where("goalTasks", t -> t.get("goalId").getAsString().equals(id)).size());
        o.add("settings", StandIn.json("canEditValue", bool(g, "canEditValue"), "canManage", bool(g, "canManage"),
                "chatEnabled", bool(g, "chatEnabled")));
        boolean canEdit = bool(g, "canManage");
        JsonObject materials = new JsonObject();
        materials.add("files", StandIn.json("canEdit", canEdit, "files", array(g, "files")));
        materials.add("links", StandIn.json("canEdit", canEdit, "links", array(g, "links")));
        JsonArray courses = new JsonArray();
        for (JsonElement e : array(g, "courses")) courses.add(courseLink(r, e.getAsJsonObject()));
        materials.add("courses", StandIn.json("canEdit", canEdit, "courses", courses));
        materials.add("goals", array(g, "cascadedGoals"));
        o.add("materials", materials);
        o.add("user", user(r, g.get("userId").getAsString()));
        for (String k : new String[]{"files", "links", "courses", "cascadedGoals", "userId", "photo"}) o.remove(k);
        return o;
    }

    private static Object saveProgress(Request r) {
        JsonObject g = goal(r);
        if (!bool(g, "canEditValue")) throw new Reply.Refusal(403, "not allowed");
        if (r.param("current_value") != null) {
            double current = Double.parseDouble(r.param("current_value"));
            double start = Double.parseDouble(g.get("starting_value").getAsString());
            double target = Double.parseDouble(g.get("target_value").getAsString());
            g.addProperty("current_value", r.param("current_value"));
            long pct = target == start ? 100 : Math.round(100 * (current - start) / (target - start));
            g.addProperty("progress", Math.max(0, Math.min(100, pct)));
        } else {
            g.addProperty("progress", Long.parseLong(r.param("progress", "0")));
        }
        g.addProperty("verified", false);
        g.addProperty("canVerify", !g.get("userId").getAsString().equals(r.userId()));
        return StandIn.json("status", 1, "data", StandIn.json("goal", StandIn.json("progress", g.get("progress"),
                "canVerify", g.get("canVerify"), "verified", false)));
    }

    // ---- tasks ----

    private static Object tasks(Request r) {
        JsonObject g = goal(r);
        String id = g.get("id").getAsString();
        List<JsonObject> tasks = r.store.where("goalTasks", t -> t.get("goalId").getAsString().equals(id));
        String sortBy = r.param("sortBy", "");
        if (!sortBy.isEmpty()) {
            Comparator<JsonObject> order = Comparator.comparing(t -> str(t, sortBy.toLowerCase().contains("date") ? "dueDate" : "title"));
            if ("desc".equalsIgnoreCase(r.param("sort", "asc"))) order = order.reversed();
            tasks.sort(order);
        }
        int offset = r.intParam("offset", 0);
        return StandIn.json("status", 1, "data", StandIn.json("canEdit", bool(g, "canManage"),
                "tasks", StandIn.json("more", offset + PAGE < tasks.size(), "data", Store.page(tasks, offset, PAGE))));
    }

    private static JsonObject task(Request r) {
        return r.store.get("goalTasks", "id", r.param("id", ""));
    }

    private static Object saveTask(Request r) {
        JsonObject g = goal(r);
        String title = r.param("title", "");
        if (title.isEmpty()) throw new Reply.Refusal(400, "title needed");
        JsonObject t = r.param("id", "").isEmpty() ? null : task(r);
        if (t == null) {
            t = r.store.add("goalTasks", StandIn.json("goalId", g.get("id").getAsLong(), "completed", "",
                    "academyId", r.param("acadId", ""), "canEdit", true, "canSignOff", true));
            t.addProperty("id", t.get("id").getAsString());
        }
        t.addProperty("title", title);
        t.addProperty("description", r.param("description", ""));
        t.addProperty("dueDate", r.param("dueDate", ""));
        if (r.param("completed") != null) t.addProperty("completed", r.param("completed"));
        return StandIn.json("status", 1, "data", StandIn.json("task", t));
    }

    // ---- chat ----

    private static Object chat(Request r) {
        JsonObject g = goal(r);
        String id = g.get("id").getAsString();
        boolean system = "true".equals(r.param("includeSystem"));
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject m : r.store.where("goalChat", m -> m.get("goalId").getAsString().equals(id) && (system || !bool(m, "system")))) {
            JsonObject o = m.deepCopy();
            o.add("user", user(r, m.get("userId").getAsString()));
            o.addProperty("to", recipient(r, m));
            messages.add(o);
        }
        int offset = r.intParam("offset", 0);
        JsonArray users = new JsonArray();
        String me = r.userId();
        String owner = g.get("userId").getAsString();
        java.util.LinkedHashSet<String> people = new java.util.LinkedHashSet<>();
        people.add(owner);
        for (JsonObject t : r.store.where("goalTeams", t -> t.get("memberId").getAsString().equals(owner))) people.add(t.get("managerId").getAsString());
        for (JsonObject t : r.store.where("goalTeams", t -> t.get("managerId").getAsString().equals(owner))) people.add(t.get("memberId").getAsString());
        for (String u : people) {
            if (!u.equals(me)) users.add(user(r, u));
        }
        return StandIn.json("status", 1, "data", StandIn.json("users", users,
                "chat", StandIn.json("more", offset + PAGE < messages.size(), "data", Store.page(messages, offset, PAGE))));
    }

    private static Object postChat(Request r) {
        JsonObject g = goal(r);
        String text = r.param("text", "");
        if (text.isEmpty()) throw new Reply.Refusal(400, "text needed");
        JsonObject m = r.store.add("goalChat", StandIn.json("goalId", g.get("id").getAsLong(), "userId", r.userId(),
                "to", r.param("to", ""), "date", java.time.LocalDate.now().toString(), "text", text, "private", !r.param("to", "").isEmpty()));
        m.addProperty("id", m.get("id").getAsString());
        JsonObject o = m.deepCopy();
        o.add("user", user(r, r.userId()));
        o.addProperty("to", recipient(r, m));
        return StandIn.json("status", 1, "data", StandIn.json("message", o));
    }

    /** What a message row shows as its recipient: the user it was sent to, or everyone on the goal. */
    private static String recipient(Request r, JsonObject m) {
        String to = str(m, "to");
        return to.isEmpty() || "0".equals(to) ? "Everyone" : user(r, to).get("name").getAsString();
    }

    // ---- materials ----

    private static Object addLink(Request r) {
        JsonObject g = goal(r);
        String link = r.param("link", "");
        JsonArray links = array(g, "links");
        for (JsonElement e : links) {
            if (e.getAsJsonObject().get("link").getAsString().equals(link)) {
                return StandIn.json("status", 0, "message", "Link already exists", "data", StandIn.json("link", e));
            }
        }
        JsonObject l = StandIn.json("attachedId", "l" + (nextAttached(r) ), "link", link, "canEdit", true);
        links.add(l);
        g.add("links", links);
        return StandIn.json("status", 1, "message", "", "data", StandIn.json("link", l));
    }

    private static long nextAttached(Request r) {
        long n = 100;
        for (JsonElement e : r.store.list("goalList")) {
            for (String k : new String[]{"files", "links", "courses"}) {
                for (JsonElement a : array(e.getAsJsonObject(), k)) {
                    String id = a.getAsJsonObject().get("attachedId").getAsString().replaceAll("\\D", "");
                    if (!id.isEmpty()) n = Math.max(n, Long.parseLong(id) + 1);
                }
            }
        }
        return n;
    }

    private static Object removeAttached(Request r, String kind) {
        JsonObject g = goal(r);
        JsonArray items = array(g, kind);
        String id = r.param("attachedId", "");
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            // a course is named by its course id, a file or link by its attachment id
            if (item.get("attachedId").getAsString().equals(id) || ("courses".equals(kind) && str(item, "course_id").equals(id))) {
                items.remove(i);
                g.add(kind, items);
                return StandIn.json("status", 1, "message", "");
            }
        }
        return StandIn.json("status", 0, "message", "Not found");
    }

    /** A goal's course (its course_id in the goal's list) with the course's title and image, from the course card's courses. */
    private static JsonObject courseLink(Request r, JsonObject link) {
        JsonObject o = link.deepCopy();
        JsonObject c = r.store.get("courses", "id", str(link, "course_id"));
        o.add("course_title", c.get("title"));
        o.add("image", c.get("imageUrl"));
        o.addProperty("url", "{standin}/course/" + c.get("id").getAsString());
        return o;
    }

    /** The courses that may be attached to a goal (createType=goal): the academy's catalog (acad_id), searched by q, paged by start. */
    private static Object courseSearch(Request r) {
        if (!"goal".equals(r.param("createType"))) return Routes.NEXT;
        String q = r.param("q", "").toLowerCase();
        List<JsonObject> found = r.store.where("courses", c -> CoursesPart.inAcademy(r, c) && !HomePart.is(c, "external", true)
                && c.get("title").getAsString().toLowerCase().contains(q));
        found.replaceAll(c -> StandIn.json("id", c.get("id").getAsString(), "title", c.get("title"), "image", c.get("imageUrl"),
                "url", "{standin}/course/" + c.get("id").getAsString()));
        return StandIn.json("count", found.size(), "courses", Store.page(found, r.intParam("start", 0), PAGE));
    }

    /** The courses named (courseIds[i]) become the goal's courses: those already attached stay, the others are added. */
    private static Object addCourses(Request r) {
        JsonObject g = goal(r);
        JsonArray before = array(g, "courses");
        JsonArray courses = new JsonArray();
        for (String id : r.params("courseIds")) {
            JsonObject link = null;
            for (JsonElement e : before) {
                if (str(e.getAsJsonObject(), "course_id").equals(id)) link = e.getAsJsonObject();
            }
            if (link == null) {
                link = StandIn.json("attachedId", "c" + nextAttached(r), "course_id", r.store.get("courses", "id", id).get("id").getAsString(),
                        "canEdit", true, "isAssignable", false, "assign", false);
            }
            courses.add(link);
            g.add("courses", courses);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : courses) out.add(courseLink(r, e.getAsJsonObject()));
        return StandIn.json("status", 1, "message", "", "data", StandIn.json("courses", out));
    }

    /** Where the stored file of the key is served: the app uploads a goal's images and files to this bucket. Null when storage holds none. */
    private static String uploaded(Request r, String key) {
        String path = "files.uploads.example/" + key;
        return key == null || r.store.file(path) == null ? null : StandIn.BASE + path;
    }

    private static Object saveImage(Request r) {
        if (!"goalImage".equals(r.param("source"))) return Routes.NEXT;
        JsonObject g = r.store.get("goalList", "id", r.param("sourceId", ""));
        String src = uploaded(r, r.param("file"));
        if (src == null) return StandIn.json("error", "File " + r.param("file") + " was not found in storage");
        g.addProperty("photo", src);
        return StandIn.json("src", src, "sourceId", g.get("id").getAsLong(), "file", r.param("file"), "source", "goalImage", "crop", false);
    }

    private static Object saveFiles(Request r) {
        if (!"goalAttachment".equals(r.param("source"))) return Routes.NEXT;
        JsonObject g = r.store.get("goalList", "id", r.param("sourceId", ""));
        JsonArray src = new JsonArray();
        for (int i = 0; r.param("files[" + i + "][key]") != null; i++) {
            String key = r.param("files[" + i + "][key]");
            String path = uploaded(r, key);
            if (path == null) return StandIn.json("status", 0, "error", "File " + key + " was not found in storage");
            JsonObject f = StandIn.json("attachedId", "f" + nextAttached(r), "filepath", path, "filename", key,
                    "original", r.param("files[" + i + "][originalPath]", key), "size", r.param("files[" + i + "][size]", "0"), "canEdit", true);
            JsonArray files = array(g, "files");
            files.add(f);
            g.add("files", files);
            src.add(f);
        }
        return StandIn.json("status", 1, "src", src);
    }

    // ---- helpers ----

    static JsonObject user(Request r, String id) {
        JsonObject u = r.store.find("users", "id", id);
        if (u == null) return StandIn.json("id", 0, "name", "", "firstname", "", "lastname", "", "image", "");
        return StandIn.json("id", u.get("id").getAsLong(), "name", u.get("firstname").getAsString() + " " + u.get("lastname").getAsString(),
                "firstname", u.get("firstname"), "lastname", u.get("lastname"), "image", "{standin}/img/user" + id + ".png");
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
