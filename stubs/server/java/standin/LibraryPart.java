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
 * Stand-in for the platform's server: the content library's starting page
 * (library/ajax/v2/actions.php getAllBlocks, toggleFavorite), its elements (get_elements.php,
 * set_rating.php, delete_elements.php, get_element_categories.php), mobile/library.php
 * (getUploadStatus, getElementHistory, editElement, copyToCategories, moveToCategory, fetchUrl), the
 * category panel of every list (categorization/ajax/get_categories.php), academies/ajax/actions.php
 * (accept_library_terms, approveItem, changeExpirationDate), languages, saving a link, sharing
 * an item (tools/selection/actions.php getList/getMore, sharing/share2.php), and an item's file
 * (library/file/*, which its "thumbnail" names and its download fetches).
 * Data: data/library.json (libraryElements, libraryCategories, categoryBlocks, libraryTerms,
 * libraryUploads, libraryLanguages); writes also fill personalLibrary and libraryShares.
 */
final class LibraryPart implements Part {

    @Override
    public void register(Routes routes) {
        routes.on("library/ajax/v2/actions.php", "getAllBlocks", LibraryPart::blocks);
        routes.on("library/ajax/v2/actions.php", "toggleFavorite", LibraryPart::favorite);
        routes.on("library/ajax/v2/get_elements.php", null, LibraryPart::elements);
        routes.on("library/ajax/v2/set_rating.php", null, LibraryPart::rate);
        routes.on("library/ajax/v2/delete_elements.php", null, LibraryPart::delete);
        routes.on("library/ajax/v2/get_element_categories.php", null, LibraryPart::elementCategories);
        routes.on("mobile/library.php", "getUploadStatus", LibraryPart::uploadStatus);
        routes.on("mobile/library.php", "getElementHistory", r ->
                StandIn.json("data", element(r, r.param("libraryElementId")).get("history")));
        routes.on("mobile/library.php", "editElement", LibraryPart::edit);
        routes.on("mobile/library.php", "copyToCategories", r -> categorize(r, false));
        routes.on("mobile/library.php", "moveToCategory", r -> categorize(r, true));
        routes.on("mobile/library.php", "fetchUrl", LibraryPart::fetchUrl);
        routes.on("categorization/ajax/get_categories.php", null, LibraryPart::categories);
        routes.on("academies/ajax/actions.php", "accept_library_terms", r -> {
            JsonObject terms = r.store.find("libraryTerms", "academyId", r.param("acadId", ""));
            if (terms != null) CoursesPart.addTo(terms, "acceptedUsers", r.userId());
            return StandIn.json("status", 0);
        });
        routes.on("academies/ajax/actions.php", "approveItem", r -> {
            JsonObject e = element(r, r.param("element_id"));
            if ("1".equals(r.param("status"))) e.addProperty("status", "approved");
            else r.store.remove("libraryElements", "id", e.get("id").getAsString());
            return StandIn.json("status", 0);
        });
        routes.on("academies/ajax/actions.php", "changeExpirationDate", r -> {
            JsonObject e = element(r, r.param("element_id"));
            e.addProperty("expirationDate", r.param("expirationDate", ""));
            e.addProperty("deleteExpired", r.param("deleteExpired", "0"));
            return StandIn.json("status", 0);
        });
        routes.on("ajax/language/languages.php", null, r ->
                StandIn.json("data", StandIn.json("languages", r.store.list("libraryLanguages"), "defaultLanguageId", 1)));
        routes.on("tools/bookmark/save.php", null, LibraryPart::saveLink);
        routes.on("tools/selection/actions.php", "getList", LibraryPart::people);
        routes.on("tools/selection/actions.php", "getMore", LibraryPart::people);
        routes.on("sharing/share2.php", null, LibraryPart::share);
        routes.on("library/file/*", null, LibraryPart::file);
        routes.on("uploader/ajax/save.php", null, r -> {
            r.store.add("personalLibrary", StandIn.json("userId", r.userId(), "title", r.param("title", ""),
                    "libraryId", r.param("library_id", "")));
            return StandIn.json("status", "ok");
        });
    }

    /** The file of the item whose "thumbnail" names the path: a small file of its extension's kind, made from the item. */
    private static Object file(Request r) {
        JsonObject e = r.store.get("libraryElements", "thumbnail", StandIn.BASE + r.path);
        String title = e.get("title").getAsString();
        if (r.path.endsWith(".pdf")) return Reply.file("application/pdf", HomePart.pdf(title));
        if (r.path.endsWith(".html")) return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + e.get("description").getAsString() + "</p></body></html>";
        return Reply.file(r.path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", title.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static JsonObject element(Request r, String id) {
        return r.store.get("libraryElements", "id", id == null ? "" : id);
    }

    static boolean favorite(JsonObject e, String user) {
        return CoursesPart.has(e, "favoriteUsers", user);
    }

    /** An element as the lists read it, for the user; its viewCount is the count of its comments, which the rows show. */
    static JsonObject view(Request r, JsonObject e, String user) {
        JsonObject o = e.deepCopy();
        for (String k : new String[]{"favoriteUsers", "ratings", "history", "categories", "academyId", "groupId", "created", "status"}) {
            o.remove(k);
        }
        o.addProperty("bookmarked", favorite(e, user));
        o.addProperty("bookmarkable", true);
        o.addProperty("starred", "pending".equals(e.has("status") ? e.get("status").getAsString() : ""));
        o.addProperty("rating", average(e));
        o.addProperty("viewCount", r.store.where("libraryComments", c -> HomePart.is(c, "elementId", e.get("id").getAsString())).size());
        return o;
    }

    /** The group's newest item as the group card shows it, or null when the group has none. */
    static JsonObject latestOfGroup(Request r, String group) {
        JsonObject latest = null;
        for (JsonObject e : r.store.where("libraryElements", e -> group.equals(e.get("groupId").getAsString()))) {
            if (latest == null || e.get("created").getAsString().compareTo(latest.get("created").getAsString()) > 0) latest = e;
        }
        return latest == null ? null : view(r, latest, r.userId());
    }

    static double average(JsonObject e) {
        if (!e.has("ratings") || e.getAsJsonObject("ratings").size() == 0) return 0;
        double sum = 0;
        for (String k : e.getAsJsonObject("ratings").keySet()) sum += e.getAsJsonObject("ratings").get(k).getAsDouble();
        return Math.round(sum / e.getAsJsonObject("ratings").size() * 10) / 10.0;
    }

    static boolean inCategory(JsonObject e, String category, String user) {
        if (category == null || category.isEmpty() || "0".equals(category)) return true;
        switch (category) {
            case "-3": return favorite(e, user);                                          // my favorites
            case "-6": return "pending".equals(e.has("status") ? e.get("status").getAsString() : "");
            default:
                for (JsonElement c : e.getAsJsonArray("categories")) {
                    if (c.getAsString().equals(category)) return true;
                }
                return category.startsWith("-");
        }
    }

    /** The terms notice when the academy asks for them and the user has not accepted. */
    static JsonObject restriction(Request r, String academy) {
        JsonObject terms = r.store.find("libraryTerms", "academyId", academy);
        if (terms == null || CoursesPart.has(terms, "acceptedUsers", r.userId())) return null;
        return StandIn.json("restrict", true, "message", terms.get("message"), "link", terms.get("link"));
    }

    static List<JsonObject> find(Request r, String academy) {
        String user = r.userId();
        String group = "groups".equals(r.param("type")) ? r.param("group_id", "0") : "0";
        String category = r.param("category_id");
        String q = r.param("q", "");
        String type = r.param("type_id", "0");
        String id = r.param("id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : r.store.list("libraryElements").asList().stream().map(JsonElement::getAsJsonObject)
                .collect(java.util.stream.Collectors.toList())) {
            if (id != null && !id.isEmpty()) {
                if (e.get("id").getAsString().equals(id)) found.add(e);
                continue;
            }
            if (!group.equals(e.has("groupId") ? e.get("groupId").getAsString() : "0")) continue;
            if ("0".equals(group) && academy != null && !academy.isEmpty()
                    && !academy.equals(e.get("academyId").getAsString())) continue;
            if (!"-6".equals(category) && "pending".equals(e.has("status") ? e.get("status").getAsString() : "")) continue;
            if (!inCategory(e, category, user)) continue;
            if (!"0".equals(type) && !type.equals(e.has("typeId") ? e.get("typeId").getAsString() : "")) continue;
            if (q.startsWith("tag:")) {
                if (!e.get("tags").toString().toLowerCase(Locale.ROOT).contains("\"" + q.substring(4).toLowerCase(Locale.ROOT) + "\"")) continue;
            } else if (!CoursesPart.matches(q, e)) {
                continue;
            }
            found.add(e);
        }
        CoursesPart.sort(r, found);
        sortForLectures(r, found);
        return found;
    }

    /** The lecture picker's sorting {"dateadded"|"datemodified"|"alphabetical":"1"|"2"} (1 ascending). */
    static void sortForLectures(Request r, List<JsonObject> items) {
        String sorting = r.param("sorting");
        if (sorting == null || !sorting.startsWith("{")) return;
        JsonObject s = JsonParser.parseString(sorting).getAsJsonObject();
        for (String field : s.keySet()) {
            if (!"dateadded".equals(field) && !"datemodified".equals(field) && !"alphabetical".equals(field)) continue;
            Comparator<JsonObject> c = Comparator.comparing(o -> "alphabetical".equals(field)
                    ? o.get("title").getAsString()
                    : o.get("datemodified".equals(field) && o.has("modified") ? "modified" : "created").getAsString());
            items.sort(s.get(field).getAsInt() == 1 ? c : c.reversed());
        }
    }

    private static Object elements(Request r) {
        String academy = r.param("acad_id", "");
        if (!"groups".equals(r.param("type")) && r.param("id") == null) {
            JsonObject restrict = restriction(r, academy.isEmpty() ? "8723" : academy);
            if (restrict != null) return StandIn.json("restrict", restrict, "elements", new JsonArray());
        }
        List<JsonObject> found = find(r, academy);
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject e : found) views.add(view(r, e, r.userId()));
        return StandIn.json("elements", Store.page(views, r.intParam("start", 0), r.intParam("limit", 10)));
    }

    private static Object blocks(Request r) {
        String user = r.userId();
        String academy = r.param("acad_id", "8723");
        int limit = r.intParam("limit", 8);
        JsonObject data = new JsonObject();
        JsonObject restrict = restriction(r, academy);
        if (restrict != null) data.add("restrict", restrict);
        JsonArray sections = new JsonArray();
        if (restrict == null) {
            for (JsonObject s : r.store.where("librarySections", s -> s.get("academyId").getAsString().equals(academy))) {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject e : r.store.where("libraryElements", e -> e.get("academyId").getAsString().equals(academy)
                        && !"pending".equals(e.has("status") ? e.get("status").getAsString() : "")
                        && inCategory(e, s.get("categoryId").getAsString(), user))) {
                    items.add(e);
                }
                items.sort(Comparator.comparing((JsonObject e) -> e.get("created").getAsString()).reversed());
                items.replaceAll(e -> view(r, e, user));
                JsonObject section = StandIn.json("id", s.get("id"), "title", s.get("title"),
                        "list", Store.page(items, 0, limit), "more", items.size() > limit);
                sections.add(section);
            }
        }
        data.add("sections", sections);
        return StandIn.json("status", 200, "message", "", "data", data);
    }

    private static Object favorite(Request r) {
        JsonObject e = element(r, r.param("id"));
        String user = r.userId();
        boolean wanted = Boolean.parseBoolean(r.param("isFavorite", "false"));
        JsonArray users = e.has("favoriteUsers") ? e.getAsJsonArray("favoriteUsers") : new JsonArray();
        JsonArray kept = new JsonArray();
        for (JsonElement u : users) if (!u.getAsString().equals(user)) kept.add(u);
        if (wanted) kept.add(user);
        e.add("favoriteUsers", kept);
        return StandIn.json("status", 200, "message", "", "data", StandIn.json("isFavorite", wanted));
    }

    private static Object rate(Request r) {
        JsonObject e = element(r, r.param("id"));
        int rating = r.intParam("rating", 0);
        if (rating < 1 || rating > 5) throw new Reply.Refusal(400, "rating 1..5");
        if (!e.has("ratings")) e.add("ratings", new JsonObject());
        e.getAsJsonObject("ratings").addProperty(r.userId(), rating);
        return StandIn.json("avg", average(e));
    }

    private static Object delete(Request r) {
        int removed = 0;
        String category = r.param("category_id", "0");
        for (String id : r.params("element_ids")) {
            JsonObject e = r.store.find("libraryElements", "id", id);
            if (e == null || Integer.parseInt(category) <= 0 || e.getAsJsonArray("categories").size() < 2) {
                removed += r.store.remove("libraryElements", "id", id);
            } else if (e.getAsJsonArray("categories").remove(new com.google.gson.JsonPrimitive(category))) {
                removed++;                                                          // only from this category
            }
        }
        if (removed == 0) return StandIn.json("error", "not found");
        return StandIn.json("message", removed + " item(s) deleted");
    }

    private static Object elementCategories(Request r) {
        JsonObject e = element(r, r.param("libraryElementId"));
        JsonArray out = new JsonArray();
        for (JsonElement c : e.getAsJsonArray("categories")) {
            JsonObject cat = r.store.get("libraryCategories", "id", c.getAsString());
            JsonObject o = StandIn.json("id", cat.get("id"), "name", cat.get("name"));
            if (cat.has("parent")) {
                JsonObject parent = r.store.get("libraryCategories", "id", cat.get("parent").getAsString());
                o.add("parent", StandIn.json("id", parent.get("id"), "name", parent.get("name")));
            }
            out.add(o);
        }
        return StandIn.json("data", StandIn.json("countCategories", out.size(), "categories", StandIn.json("data", out)));
    }

    private static Object uploadStatus(Request r) {
        String group = r.param("groupId", "0");
        String academy = r.param("acadId", "8723");
        int completed = 0;
        int pending = 0;
        for (JsonObject u : r.store.where("libraryUploads", u -> u.get("userId").getAsString().equals(r.userId())
                && u.get("groupId").getAsString().equals(group)
                && ("0".equals(group) ? u.get("academyId").getAsString().equals(academy) : true))) {
            if ("completed".equals(u.get("status").getAsString())) completed++;
            else pending++;
        }
        return StandIn.json("completed", completed, "pending", pending);
    }

    private static Object edit(Request r) {
        JsonObject e = element(r, r.param("libraryElementId"));
        String title = r.param("title", "");
        if (title.isEmpty()) return StandIn.json("error", "title");
        e.addProperty("title", title);
        e.addProperty("description", r.param("description", ""));
        if (r.param("language") != null) e.addProperty("language", r.param("language"));
        JsonArray tags = new JsonArray();
        for (String t : r.params("tags")) tags.add(t);
        e.add("tags", tags);
        addHistory(e, "Edited: " + title);
        return StandIn.json("status", "ok");
    }

    static void addHistory(JsonObject e, String text) {
        if (!e.has("history")) e.add("history", new JsonArray());
        e.getAsJsonArray("history").add(StandIn.json("date", java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString(), "text", text));
    }

    private static Object categorize(Request r, boolean move) {
        JsonObject e = element(r, r.param("libraryElementId"));
        List<String> wanted = r.params("categories");
        if (wanted.isEmpty()) return StandIn.json("error", "no category");
        JsonArray cats = e.getAsJsonArray("categories");
        if (move) {
            String original = r.param("originalCategoryId", "");
            JsonArray kept = new JsonArray();
            for (JsonElement c : cats) if (!c.getAsString().equals(original)) kept.add(c);
            cats = kept;
            e.add("categories", cats);
        }
        for (String c : wanted) {
            if (!cats.toString().contains("\"" + c + "\"")) cats.add(c);
        }
        addHistory(e, (move ? "Moved" : "Copied") + " to categories " + wanted);
        return StandIn.json("status", "ok");
    }

    private static Object fetchUrl(Request r) {
        String url = r.param("url", "");
        if (!url.startsWith("http")) return StandIn.json("error", "Nothing to fetch from this URL");
        String title = url.replaceAll("^https?://", "").replaceAll("/.*$", "");
        JsonObject fetch = StandIn.json("url", url, "title", title, "description", "A page at " + title,
                "images", images());
        JsonArray categories = new JsonArray();
        for (JsonObject c : r.store.where("libraryCategories", c -> !c.has("parent"))) {
            JsonObject o = c.deepCopy();
            o.add("settings", StandIn.json("isWritable", c.has("writable") && c.get("writable").getAsBoolean()));
            categories.add(o);
        }
        return StandIn.json("info", StandIn.json("fetch", fetch, "categories", categories));
    }

    /** The people an item can be shared with: members of the academy (data1), or of the user's academies. */
    private static Object people(Request r) {
        String academy = r.param("data1", "0");
        String key = r.param("key", "").toLowerCase(Locale.ROOT);
        List<String> academies = new ArrayList<>();
        for (JsonObject m : r.store.where("memberships", m -> m.get("userId").getAsString().equals(r.userId()))) {
            academies.add(m.get("academyId").getAsString());
        }
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject u : r.store.where("users", u -> !u.get("id").getAsString().equals(r.userId()))) {
            String id = u.get("id").getAsString();
            boolean member = !r.store.where("memberships", m -> m.get("userId").getAsString().equals(id)
                    && ("0".equals(academy) ? academies.contains(m.get("academyId").getAsString()) : m.get("academyId").getAsString().equals(academy))).isEmpty();
            String name = u.get("firstname").getAsString() + " " + u.get("lastname").getAsString();
            if (member && name.toLowerCase(Locale.ROOT).contains(key)) {
                people.add(StandIn.json("id", u.get("id").getAsLong(), "name", name, "photo", "{standin}/img/user" + id + ".png"));
            }
        }
        JsonArray mine = new JsonArray();
        for (String a : academies) {
            JsonObject acad = r.store.find("academies", "id", a);
            if (acad != null) mine.add(StandIn.json("id", acad.get("id"), "name", acad.get("name"), "logo", acad.get("logo")));
        }
        JsonArray lists = new JsonArray();
        lists.add(new JsonObject());
        lists.add(new JsonObject());
        lists.add(StandIn.json("list", mine));
        return StandIn.json("people", Store.page(people, r.intParam("offset", 0), 10), "showMessage", true, "lists", lists);
    }

    /** Shares an item with the chosen friends and academies. */
    private static Object share(Request r) {
        JsonObject e = element(r, r.param("id"));
        JsonArray friends = new JsonArray();
        for (int i = 0; r.param("lists[friends][" + i + "][id]") != null; i++) friends.add(r.param("lists[friends][" + i + "][id]"));
        JsonArray academies = new JsonArray();
        for (int i = 0; r.param("lists[academiesShareAccess][" + i + "][id]") != null; i++) {
            academies.add(r.param("lists[academiesShareAccess][" + i + "][id]"));
        }
        if (friends.size() == 0 && academies.size() == 0) return StandIn.json("error", "nobody chosen");
        r.store.add("libraryShares", StandIn.json("elementId", e.get("id").getAsString(), "userId", r.userId(),
                "friends", friends, "academies", academies, "message", r.param("lists[message]", "")));
        return StandIn.json("status", "ok");
    }

    static JsonArray images() {
        JsonArray a = new JsonArray();
        a.add("{standin}/img/fetched.png");
        return a;
    }

    private static Object saveLink(Request r) {
        String title = r.param("title", "");
        if (title.isEmpty()) return StandIn.json("error", "title");
        if (!"1".equals(r.param("libOn")) && !"on".equals(r.param("libOn")) || r.params("categories").isEmpty()) {
            r.store.add("personalLibrary", StandIn.json("userId", r.userId(), "title", title, "url", r.param("url", "")));
            return StandIn.json("status", "ok");
        }
        JsonObject e = new JsonObject();
        e.addProperty("id", r.store.nextId("libraryElements"));
        JsonObject membership = r.store.find("memberships", "userId", r.userId());
        e.addProperty("academyId", membership == null ? "0" : membership.get("academyId").getAsString());
        e.addProperty("groupId", r.param("groupId", "0"));
        e.addProperty("title", title);
        e.addProperty("description", r.param("description", ""));
        e.addProperty("image", r.param("thumb", "{standin}/img/fetched.png"));
        e.addProperty("url", r.param("url", ""));
        e.addProperty("typeId", "3"); // a web link: the library's type 3 ("Web links" of its type filter), which the home page's library blocks read too
        e.addProperty("allowDownload", false);
        e.addProperty("status", "approved");
        e.addProperty("enabled", true);
        e.addProperty("version", 1);
        e.addProperty("created", java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString());
        JsonArray tags = new JsonArray();
        for (String t : r.params("tags")) tags.add(t);
        e.add("tags", tags);
        JsonArray cats = new JsonArray();
        for (String c : r.params("categories")) cats.add(c);
        e.add("categories", cats);
        e.add("user", StandIn.json("id", r.user.get("id").getAsInt(), "firstname", r.user.get("firstname"), "lastname", r.user.get("lastname")));
        r.store.add("libraryElements", e);
        return StandIn.json("status", "ok", "id", e.get("id"));
    }

    /** The category panel of a list: the blocks of the request's type. */
    private static Object categories(Request r) {
        String type = r.param("type", "library");
        JsonObject blocks = r.store.find("categoryBlocks", "type", type);
        if (blocks == null) blocks = r.store.get("categoryBlocks", "type", "library");
        JsonArray out = new JsonArray();
        String key = r.param("key", "");
        for (JsonElement b : blocks.getAsJsonArray("blocks")) {
            JsonObject block = b.getAsJsonObject().deepCopy();
            if (!key.isEmpty()) {
                JsonArray kept = new JsonArray();
                for (JsonElement c : block.getAsJsonArray("categories")) {
                    if (c.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) kept.add(c);
                }
                block.add("categories", kept);
            }
            out.add(block);
        }
        return StandIn.json("data", StandIn.json("blocks", out));
    }
}
