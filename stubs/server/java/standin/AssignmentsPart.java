package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in for the platform's server, part "assignments": the recipients of an assignment
 * (getMain page=individual, served through SkillsPart's getMain route), the assignment itself
 * (postAssign, postUnAssign, getExtraData) and the metrics catalog of a metrics assignment
 * (talentManagement/ajax/actions.php). Data: data/assignments.json (assignmentRecords,
 * assignmentMetrics, assignmentMetricGroups, assignmentMetricTypes, assignmentIndustries,
 * assignmentTiers, assignmentCategories); members come from skills.json's skillMembers.
 */
final class AssignmentsPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on("academies/panel/organize/actions.php", "postAssign", AssignmentsPart::postAssign);
        routes.on("academies/panel/organize/actions.php", "postUnAssign", AssignmentsPart::postUnAssign);
        routes.on("academies/panel/organize/actions.php", "getExtraData", AssignmentsPart::extraData);
        routes.on("talentManagement/ajax/actions.php", "getJobsSkillsInit", r -> StandIn.json("status", 1, "data",
                StandIn.json("dropdowns", StandIn.json("types", r.store.list("assignmentMetricTypes")))));
        routes.on("talentManagement/ajax/actions.php", "getSkillsToConnect", AssignmentsPart::skillsToConnect);
        routes.on("talentManagement/ajax/actions.php", "getGroups", AssignmentsPart::groups);
        routes.on("talentManagement/ajax/actions.php", "getGroupSkills", AssignmentsPart::groupSkills);
        routes.on("talentManagement/ajax/actions.php", "getFieldsDropdowns", AssignmentsPart::fieldsDropdowns);
    }

    /** Whether the member already holds this item (course, curriculum, badge, metric...). */
    private static boolean assigned(Request r, String type, String id, String userId) {
        return !r.store.where("assignmentRecords", a -> a.get("type").getAsString().equals(type)
                && a.get("itemId").getAsString().equals(id) && a.get("userId").getAsString().equals(userId)).isEmpty();
    }

    /** Recipients of an assignment: page=individual (members, "evaluated" = already assigned). */
    static Object getMain(Request r) {
        r.requireUser();
        String type = r.param("type", "");
        String id = r.param("id", "");
        List<JsonObject> members = SkillsPart.members(r);
        if ("1".equals(r.param("only_assigned"))) members.removeIf(m -> !assigned(r, type, id, m.get("id").getAsString()));
        int offset = r.intParam("all", 0);
        JsonArray people = new JsonArray();
        for (JsonElement e : Store.page(members, offset, PAGE)) {
            JsonObject m = e.getAsJsonObject();
            JsonObject o = SkillsPart.person(m);
            o.addProperty("job", SkillsPart.jobName(r, m));
            o.addProperty("evaluated", assigned(r, type, id, m.get("id").getAsString()));
            people.add(o);
        }
        return StandIn.json("people", people, "hasMore", offset + PAGE < members.size(), "showMessage", false,
                "showDropdowns", true, "lists", SkillsPart.lists(r));
    }

    private static Object extraData(Request r) {
        r.requireUser();
        JsonObject blocks = StandIn.json("dueDate", StandIn.json("show", true, "unassign", true), "future_date", StandIn.json("show", true),
                "message", StandIn.json("show", true), "includePrerequisites", StandIn.json("show", false));
        return StandIn.json("showDropdowns", true, "extraData", StandIn.json("showAttachment", true, "showStudentsFilter",
                r.param("type", "").contains("Announcement"), "blocks", blocks));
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
                if (assigned(r, type, item, userId)) continue;
                r.store.add("assignmentRecords", StandIn.json("type", type, "itemId", item, "userId", userId,
                        "by", r.userId(), "message", r.param("message", ""), "due", r.param("dateValue", r.param("days", ""))));
                count++;
            }
        }
        return StandIn.json("status", 1, "alert", count + " assignments were made.", "ruledUsers", new JsonArray(), "tpUsers", new JsonArray());
    }

    private static Object postUnAssign(Request r) {
        r.requireUser();
        String type = r.param("type", "");
        String id = r.param("id", "");
        int count = 0;
        for (String userId : r.params("members")) {
            for (JsonObject a : r.store.where("assignmentRecords", a -> a.get("type").getAsString().equals(type)
                    && a.get("itemId").getAsString().equals(id) && a.get("userId").getAsString().equals(userId))) {
                r.store.list("assignmentRecords").remove(a);
                count++;
            }
        }
        return StandIn.json("status", 1, "alert", count + " users were unassigned.", "ruledUsers", new JsonArray(), "tpUsers", new JsonArray());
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
        list.sort(java.util.Comparator.comparing(m -> m.get("name").getAsString()));
        int offset = r.intParam("offset", 0);
        JsonArray data = new JsonArray();
        for (JsonElement e : Store.page(list, offset, PAGE)) data.add(metric(e.getAsJsonObject()));
        return StandIn.json("status", 1, "data", StandIn.json("skills", StandIn.json("data", data, "more", offset + PAGE < list.size())));
    }

    private static Object groups(Request r) {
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

    /** Industries always; tiers of the chosen industry; categories of the chosen tier. */
    private static Object fieldsDropdowns(Request r) {
        r.requireUser();
        String industry = r.param("industryId", "0");
        String tier = r.param("tierId", "0");
        List<JsonObject> tiers = r.store.where("assignmentTiers", t -> t.get("industryId").getAsString().equals(industry));
        List<JsonObject> categories = r.store.where("assignmentCategories", c -> c.get("tierId").getAsString().equals(tier));
        return StandIn.json("status", 1, "data", StandIn.json("industries", r.store.list("assignmentIndustries"),
                "tiers", Store.page(tiers, 0, 0), "categories", Store.page(categories, 0, 0)));
    }
}
