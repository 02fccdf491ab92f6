package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's server: the filter settings of every list but the groups list (GroupsPart's)
 * (ajax/filters/actions.php getFiltersSettings, by type), the global search (mobile/search.php) and
 * the organization filters (academies/panel/organize/dropdowns.php). Data: data/search.json
 * (filterSettings: the groups and default values per list type; orgTypes, orgAboveUnits, orgUnits, orgJobs);
 * the search finds the records that its results open: courses, curricula, libraryElements and events.
 */
final class SearchPart implements Part {

    @Override
    public void register(Routes routes) {
        routes.on("ajax/filters/actions.php", "getFiltersSettings", SearchPart::filters);
        routes.on("mobile/search.php", null, SearchPart::search);
        routes.on("academies/panel/organize/dropdowns.php", null, SearchPart::dropdowns);
    }

    static JsonArray withAll(JsonArray items, String name) {
        JsonArray out = new JsonArray();
        out.add(StandIn.json("id", "0", "name", name));
        out.addAll(items);
        return out;
    }

    static boolean any(String v) {
        return v == null || v.isEmpty() || "0".equals(v);
    }

    /** The organization's types, above units, units and jobs that fit the chosen type and above unit. */
    private static Object dropdowns(Request r) {
        r.requireUser();
        String type = r.param("sDropDowns[sType]");
        String above = r.param("sDropDowns[sAboveUnit]");
        JsonArray aboveUnits = new JsonArray();
        aboveUnits.add(StandIn.json("id", "0", "name", "All Above Units"));
        for (JsonObject a : r.store.where("orgAboveUnits", a -> any(type) || a.get("type").getAsString().equals(type))) aboveUnits.add(a);
        JsonArray units = new JsonArray();
        units.add(StandIn.json("id", "0", "name", "All Units"));
        for (JsonObject u : r.store.where("orgUnits", u -> (any(type) || u.get("type").getAsString().equals(type))
                && (any(above) || u.get("typeParentId").getAsString().equals(above)))) units.add(u);
        JsonObject dropdowns = StandIn.json("type", r.store.list("orgTypes"), "aboveUnit", aboveUnits, "unit", units,
                "job", withAll(r.store.list("orgJobs"), "All Jobs"), "sUnit", !any(r.param("sDropDowns[sUnit]")), "isManager", true, "newUnitId", 0);
        return StandIn.json("visible", true, "dropdowns", dropdowns);
    }

    /** The items of each kind whose title holds the term, in the request's academy. */
    private static Object search(Request r) {
        String user = r.userId();
        String q = r.param("q", "");
        String academy = r.param("acadId", "8723");
        JsonArray courses = new JsonArray();
        for (JsonObject c : r.store.where("courses", c -> c.get("academyId").getAsString().equals(academy)
                && !(c.has("external") && c.get("external").getAsBoolean()) && CoursesPart.matches(q, c))) {
            courses.add(CoursesPart.view(r, c, user));
        }
        JsonArray curricula = new JsonArray();
        for (JsonObject c : r.store.where("curricula", c -> c.get("academyId").getAsString().equals(academy) && CoursesPart.matches(q, c))) {
            curricula.add(CoursesPart.curriculumView(r, c, user));
        }
        JsonArray content = new JsonArray();
        for (JsonObject e : r.store.where("libraryElements", e -> e.get("academyId").getAsString().equals(academy)
                && "0".equals(e.get("groupId").getAsString()) && !"pending".equals(e.get("status").getAsString())
                && CoursesPart.matches(q, e))) {
            content.add(LibraryPart.view(r, e, user));
        }
        JsonArray events = new JsonArray();
        for (JsonObject e : r.store.where("events", e -> e.get("academyId").getAsString().equals(academy) && CoursesPart.matches(q, e))) {
            events.add(MessagesPart.eventView(r, e));
        }
        return StandIn.json("data", StandIn.json("courses", courses, "curricula", curricula, "contentItems", content, "events", events));
    }

    /** The groups of the request's type (or of "default"), with the request's selections kept as values. */
    private static Object filters(Request r) {
        String type = r.param("type", "default");
        JsonObject settings = r.store.find("filterSettings", "type", type);
        if (settings == null) settings = r.store.get("filterSettings", "type", "default");
        JsonObject values = settings.getAsJsonObject("values").deepCopy();
        for (String key : values.keySet().toArray(new String[0])) {
            String sent = r.param(key);
            if (sent != null && !sent.isEmpty() && !"sortBy".equals(key) && !"sort".equals(key)) values.addProperty(key, sent);
        }
        JsonArray list = new JsonArray();
        for (JsonElement g : settings.getAsJsonArray("list")) list.add(g);
        JsonObject filters = StandIn.json("values", values, "list", list);
        return StandIn.json("message", "", "data", StandIn.json("type", type, "filters", filters));
    }
}
