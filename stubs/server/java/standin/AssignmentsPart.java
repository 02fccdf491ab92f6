package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in for the platform's server: the recipients of an assignment
 * (getMain page=individual, and page=groups for a share with groups, both served through
 * SkillsPart's getMain route), the assignment itself (postAssign, postUnAssign, getExtraData), a
 * share with groups (sharing/share2.php) and the metrics catalog of a metrics assignment
 * (talentManagement/ajax/actions.php). Data: data/assignments.json (assignmentRecords,
 * assignmentMetrics, assignmentMetricGroups, assignmentMetricTypes, assignmentIndustries,
 * assignmentTiers, assignmentCategories); members come from skills.json's skillMembers (named by their users), groups
 * from groups.json's groups, completions from dash-member-items.json's memberCourseRecords. A record with
 * "rule" true was made by an automated rule and stays on unassign.
 */
final class AssignmentsPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on("academies/panel/organize/actions.php", "postAssign", AssignmentsPart::postAssign);
        routes.on("academies/panel/organize/actions.php", "postUnAssign", AssignmentsPart::postUnAssign);
        routes.on("academies/panel/organize/actions.php", "getExtraData", AssignmentsPart::extraData);
        routes.on("sharing/share2.php", "postAssign", AssignmentsPart::shareWithGroups);
        routes.on("talentManagement/ajax/actions.php", "getJobsSkillsInit", r -> StandIn.json("status", 1, "data",
                StandIn.json("dropdowns", StandIn.json("types", r.store.list("assignmentMetricTypes")))));
        routes.on("talentManagement/ajax/actions.php", "getSkillsToConnect", AssignmentsPart::skillsToConnect);
        routes.on("talentManagement/ajax/actions.php", "getGroups", AssignmentsPart::metricGroups);
        routes.on("talentManagement/ajax/actions.php", "getGroupSkills", AssignmentsPart::groupSkills);
        routes.on("talentManagement/ajax/actions.php", "getFieldsDropdowns", AssignmentsPart::fieldsDropdowns);
    }

    /** The item kind whose holders a type's list is about: invitations and announcements of a course are about the course's users. */
    private static String kind(String type) {
        if ("inviteEnroll".equals(type) || "courseAnnouncement".equals(type)) return "course";
        return "tpAnnouncement".equals(type) ? "curriculum" : type;
    }

    /** Whether the member already holds this item (course, curriculum, badge, metric...): assigned here, or enrolled in the course. */
    private static boolean assigned(Request r, String type, String id, String userId) {
        String kind = kind(type);
        if ("course".equals(kind) && !r.store.where("memberCourseRecords", e -> e.get("userId").getAsString().equals(userId)
                && e.get("courseId").getAsString().equals(id)).isEmpty()) return true;
        return !r.store.where("assignmentRecords", a -> a.get("type").getAsString().equals(kind)
                && a.get("itemId").getAsString().equals(id) && a.get("userId").getAsString().equals(userId)).isEmpty();
    }

    /** Recipients of an assignment: page=individual (members, "evaluated" = already assigned). */
    static Object getMain(Request r) {
        r.requireUser();
        if ("groups".equals(r.param("page"))) return groups(r);
        String type = r.param("type", "");
        String id = r.param("id", "");
        List<JsonObject> members = SkillsPart.members(r);
        boolean holders = "course".equals(kind(type)) || "curriculum".equals(kind(type));
        if (holders && "1".equals(r.param("only_assigned"))) members.removeIf(m -> !assigned(r, type, id, m.get("id").getAsString()));
        String completed = r.param("hasCompleted", "0");
        if ("courseAnnouncement".equals(type) && !"0".equals(completed)) {
            members.removeIf(m -> r.store.where("memberCourseRecords", e -> e.get("userId").getAsString().equals(m.get("id").getAsString())
                    && e.get("courseId").getAsString().equals(id) && CoursecardPart.completed(e)).isEmpty() == "1".equals(completed));
        }
        int offset = r.intParam("all", 0);
        JsonArray people = new JsonArray();
        for (JsonElement e : Store.page(members, offset, PAGE)) {
            JsonObject m = e.getAsJsonObject();
            JsonObject o = SkillsPart.person(r, m);
            o.addProperty("job", SkillsPart.jobName(r, m));
            o.addProperty("evaluated", assigned(r, type, id, m.get("id").getAsString()));
            people.add(o);
        }
        return StandIn.json("people", people, "hasMore", offset + PAGE < members.size(), "showMessage", false,
                "showDropdowns", true, "lists", SkillsPart.lists(r));
    }

    /** The form's blocks for the item: due date, future assignment and its scheduled rules for courses and curricula. */
    private static Object extraData(Request r) {
        r.requireUser();
        String type = r.param("type", "");
        String id = r.param("id", "");
        boolean item = "course".equals(type) || "curriculum".equals(type);
        JsonArray rules = new JsonArray();
        for (JsonObject a : r.store.where("assignmentRecords", a -> a.get("type").getAsString().equals(type)
                && a.get("itemId").getAsString().equals(id) && a.has("future") && !a.get("future").getAsString().isEmpty())) {
            String future = a.get("future").getAsString();
            JsonObject rule = StandIn.json("name", "Scheduled on " + future, "expired", future.compareTo(java.time.LocalDate.now().toString()) < 0);
            if (!rules.contains(rule)) rules.add(rule);
        }
        boolean prerequisites = "course".equals(type) && !r.store.where("prerequisites", p -> p.has("forCourseId") && p.get("forCourseId").getAsString().equals(id)).isEmpty();
        JsonObject blocks = StandIn.json("dueDate", StandIn.json("show", item, "unassign", StandIn.json("show", "course".equals(type))),
                "future_date", StandIn.json("active", item), "message", StandIn.json("show", true),
                "excludeCompleted", StandIn.json("show", "course".equals(type)), "includePrerequisites", StandIn.json("show", prerequisites),
                "init", StandIn.json("futureRules", rules));
        return StandIn.json("showDropdowns", true, "extraData", StandIn.json("showAttachment", true, "showStudentsFilter",
                type.contains("Announcement"), "blocks", blocks));
    }

    private static Object postAssign(Request r) {
        r.requireUser();
        String type = r.param("type", "");
        List<String> members = r.params("members");
        if (members.isEmpty()) throw new Reply.Refusal(400, "no members");
        List<String> items = "skills".equals(type) ? r.params("items") : List.of(r.param("id", ""));
        int count = 0;
        for (String item : items) {
            for (String userId : members) {
                if (!type.contains("Announcement") && assigned(r, type, item, userId)) continue;
                r.store.add("assignmentRecords", StandIn.json("type", type, "itemId", item, "userId", userId,
                        "by", r.userId(), "message", r.param("message", ""), "due", r.param("dateValue", r.param("days", "")),
                        "future", r.param("future_date", ""), "files", filesOf(r).size()));
                count++;
            }
        }
        return StandIn.json("status", 1, "alert", count + " assignments were made.", "ruledUsers", new JsonArray(), "tpUsers", new JsonArray());
    }

    /** Removes the members' records (and course enrollments) of the item; a record that an automated rule made stays and is named in ruledUsers. */
    private static Object postUnAssign(Request r) {
        r.requireUser();
        String type = r.param("type", "");
        String id = r.param("id", "");
        int count = 0;
        JsonArray ruled = new JsonArray();
        for (String userId : r.params("members")) {
            List<JsonObject> records = r.store.where("assignmentRecords", a -> a.get("type").getAsString().equals(type)
                    && a.get("itemId").getAsString().equals(id) && a.get("userId").getAsString().equals(userId));
            if (records.stream().anyMatch(a -> a.has("rule") && a.get("rule").getAsBoolean())) {
                JsonObject u = r.store.get("users", "id", userId);
                ruled.add(StandIn.json("firstname", u.get("firstname"), "lastname", u.get("lastname")));
                continue;
            }
            records.addAll(r.store.where("memberCourseRecords", e -> "course".equals(type) && e.get("userId").getAsString().equals(userId)
                    && e.get("courseId").getAsString().equals(id)));
            for (JsonObject a : records) {
                r.store.list(a.has("itemId") ? "assignmentRecords" : "memberCourseRecords").remove(a);
            }
            if (!records.isEmpty()) count++;
        }
        return StandIn.json("status", 1, "alert", ruled.size() > 0 ? "Some users could not be unassigned." : count + " users were unassigned.",
                "ruledUsers", ruled, "tpUsers", new JsonArray());
    }

    /** The files[i][...] fields of a post, one object a file. */
    private static List<String> filesOf(Request r) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < 20; i++) {
            String name = r.param("files[" + i + "][filename]");
            if (name != null) names.add(name);
        }
        return names;
    }

    // ---- share with groups ----

    /** The academy's groups that the user belongs to (page=groups), paged by offset. */
    private static Object groups(Request r) {
        String me = r.userId();
        List<JsonObject> mine = r.store.where("groups", g -> g.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(me)));
        int offset = r.intParam("offset", 0);
        JsonArray groups = new JsonArray();
        for (JsonElement e : Store.page(mine, offset, PAGE)) {
            JsonObject g = e.getAsJsonObject();
            groups.add(StandIn.json("groupData", StandIn.json("groupId", g.get("id"), "title", g.get("title"),
                    "membersNum", g.getAsJsonArray("members").size(), "thumb", g.get("image"),
                    "owner", StandIn.json("userId", g.get("ownerId"), "fullname", ""))));
        }
        return StandIn.json("groups", groups, "hasMore", offset + PAGE < mine.size());
    }

    /** Shares the content with each chosen group (status 0 and a message on success). */
    private static Object shareWithGroups(Request r) {
        String me = r.userId();
        List<String> groups = r.params("shareGroups");
        if (groups.isEmpty()) return StandIn.json("status", 1, "message", "Choose a group");
        for (String group : groups) {
            r.store.add("assignmentRecords", StandIn.json("type", "shareGroup", "itemId", r.param("id", ""), "userId", "",
                    "groupId", group, "by", me, "message", r.param("message", ""), "due", "", "files", filesOf(r).size()));
        }
        return StandIn.json("status", 0, "message", "The content was shared with " + groups.size() + (groups.size() == 1 ? " group." : " groups."));
    }

    // ---- metrics catalog ----

    private static JsonObject metric(JsonObject m) {
        return StandIn.json("id", m.get("id"), "name", m.get("name"), "description", m.get("description"),
                "type", StandIn.json("title", m.get("typeTitle")));
    }

    private static Object skillsToConnect(Request r) {
        r.requireUser();
        String search = r.param("search", "").toLowerCase();
        JsonObject dropdowns = r.json() != null && r.json().isJsonObject() && r.json().getAsJsonObject().has("dropdowns")
                && r.json().getAsJsonObject().get("dropdowns").isJsonObject() ? r.json().getAsJsonObject().getAsJsonObject("dropdowns") : new JsonObject();
        String category = r.param("category_id", "");
        List<JsonObject> list = r.store.where("assignmentMetrics", m -> {
            if (!search.isEmpty() && !m.get("name").getAsString().toLowerCase().contains(search)) return false;
            if (!category.isEmpty() && !"0".equals(category) && !category.equals(m.get("typeId").getAsString())) return false;
            for (String level : new String[]{"industry", "tier", "category"}) {
                String v = dropdowns.has(level) && !dropdowns.get(level).isJsonNull() ? dropdowns.get(level).getAsString() : "";
                if (!v.isEmpty() && !"0".equals(v) && !v.equals(m.get(level + "Id").getAsString())) return false;
            }
            return true;
        });
        java.util.Comparator<JsonObject> byName = java.util.Comparator.comparing(m -> m.get("name").getAsString());
        JsonObject sort = r.json() != null && r.json().isJsonObject() && r.json().getAsJsonObject().get("sort") instanceof JsonObject
                ? r.json().getAsJsonObject().getAsJsonObject("sort") : new JsonObject();
        list.sort(sort.has("asc") && !sort.get("asc").getAsBoolean() ? byName.reversed() : byName);
        int offset = r.intParam("offset", 0);
        JsonArray data = new JsonArray();
        for (JsonElement e : Store.page(list, offset, PAGE)) data.add(metric(e.getAsJsonObject()));
        return StandIn.json("status", 1, "data", StandIn.json("skills", StandIn.json("data", data, "more", offset + PAGE < list.size())));
    }

    private static Object metricGroups(Request r) {
        r.requireUser();
        String search = r.param("search", "").toLowerCase();
        List<JsonObject> list = r.store.where("assignmentMetricGroups", g -> g.get("name").getAsString().toLowerCase().contains(search));
        int offset = r.intParam("offset", 0);
        JsonArray data = new JsonArray();
        for (JsonElement e : Store.page(list, offset, PAGE)) {
            JsonObject g = e.getAsJsonObject();
            data.add(StandIn.json("id", g.get("id"), "groupId", g.get("id"), "name", g.get("name")));
        }
        return StandIn.json("status", 1, "data", StandIn.json("groups", StandIn.json("data", data, "more", offset + PAGE < list.size())));
    }

    private static Object groupSkills(Request r) {
        r.requireUser();
        JsonObject g = r.store.get("assignmentMetricGroups", "id", r.param("groupId", ""));
        JsonArray skills = new JsonArray();
        for (JsonElement id : g.getAsJsonArray("skillIds")) skills.add(metric(r.store.get("assignmentMetrics", "id", id.getAsString())));
        return StandIn.json("status", 1, "data", StandIn.json("skills", skills));
    }

    /** Industries always; tiers of the chosen industry; categories of the chosen tier; each list led by "All" (id 0). */
    private static Object fieldsDropdowns(Request r) {
        r.requireUser();
        String industry = r.param("industryId", "0");
        String tier = r.param("tierId", "0");
        return StandIn.json("status", 1, "data", StandIn.json("industries", level(r.store.list("assignmentIndustries"), "All Industries"),
                "tiers", "0".equals(industry) ? new JsonArray() : level(r.store.where("assignmentTiers", t -> t.get("industryId").getAsString().equals(industry)), "All Tiers"),
                "categories", "0".equals(tier) ? new JsonArray() : level(r.store.where("assignmentCategories", c -> c.get("tierId").getAsString().equals(tier)), "All Categories")));
    }

    private static JsonArray level(Iterable<? extends JsonElement> items, String all) {
        JsonArray out = new JsonArray();
        out.add(StandIn.json("id", 0, "name", all));
        for (JsonElement e : items) out.add(e);
        return out;
    }
}
