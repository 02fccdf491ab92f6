package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the platform's server: the inbox (mobile/inbox.php: folders, a
 * conversation, reply, read state, archive, trash), writing a message (mailbox/include/*.php) and
 * the unread counts (mobile/notifications.php get_unread as a prefix route, which a part owning
 * the notifications may answer instead), the announcements, the events and the user's onboardings
 * (academies/panel/onboarding/actions.php getAllUserOnBoardings, getOneUserOnBoarding). Data:
 * data/messages.json ("inboxThreads": each with its subject, participants, the folder each
 * participant keeps it in, who has read it, and its messages, a message with its files;
 * "announcements"; "events", each in a category of the "events" block of categoryBlocks). A user's
 * onboardings are those that the onboarding dashboard counts (DashOtherOnboarding.onboardings).
 */
final class MessagesPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on("mobile/inbox.php", null, MessagesPart::inbox);
        routes.on("mailbox/files/*", null, r -> Reply.file("application/pdf", HomePart.pdf(r.path.substring(r.path.lastIndexOf('/') + 1))));
        routes.on("academies/panel/onboarding/actions.php", "getAllUserOnBoardings", MessagesPart::myOnboardings);
        routes.on("academies/panel/onboarding/actions.php", "getOneUserOnBoarding", MessagesPart::myOnboarding);
        routes.on("mobile/notifications.php*", null, r -> {
            String me = r.userId();
            return StandIn.json("unread", r.store.where("notifications",
                    n -> WallPart.str(n, "recipientId").equals(me) && !WallPart.bool(n, "read", false)).size());
        });
        routes.on("academies/ajax/actions.php", "getAnnouncementFilterTypes", r -> {
            JsonArray types = new JsonArray();
            types.add(StandIn.json("id", "1", "name", "All"));
            types.add(StandIn.json("id", "2", "name", "Courses"));
            types.add(StandIn.json("id", "3", "name", "Curricula"));
            return StandIn.json("status", 200, "data", StandIn.json("types", types));
        });
        routes.on("academies/ajax/actions.php", "getAnnouncements", MessagesPart::announcements);
        routes.on("academies/ajax/actions.php", "getAnnouncementFiles", r -> {
            JsonObject a = announcement(r);
            return StandIn.json("status", 200, "data", StandIn.json("attachments",
                    (a.has("files") ? a.getAsJsonArray("files") : new JsonArray()).toString()));
        });
        routes.on("academies/ajax/actions.php", "getAnnouncementRecipients", r -> {
            JsonObject a = announcement(r);
            JsonArray individuals = new JsonArray();
            for (JsonElement id : a.getAsJsonArray("recipients")) {
                JsonObject u = r.store.get("users", "id", id.getAsString());
                individuals.add(StandIn.json("id", u.get("id").getAsLong(), "name", WallPart.name(u),
                        "photo", "{standin}/img/user" + WallPart.str(u, "id") + ".png"));
            }
            JsonObject recipients = StandIn.json("jobs", a.has("jobs") ? a.get("jobs") : new JsonArray(),
                    "units", new JsonArray(), "aboves", new JsonArray(), "individuals", individuals);
            return StandIn.json("status", 200, "data", StandIn.json("recipients", recipients));
        });
        routes.on("academies/ajax/actions.php", "deleteAnnouncement", r -> {
            JsonObject a = announcement(r);
            if (!a.has("hiddenFor")) a.add("hiddenFor", new JsonArray());
            a.getAsJsonArray("hiddenFor").add(r.userId());
            return StandIn.json("status", 200);
        });
        routes.on("academies/ajax/actions.php", "unsendAnnouncements", r -> {
            JsonObject a = announcement(r);
            if (!r.userId().equals(WallPart.str(a, "senderId"))) throw new Reply.Refusal(403, "not the sender");
            r.store.remove("announcements", "id", WallPart.str(a, "id"));
            return StandIn.json("status", 200);
        });
        routes.on("academies/panel/event/live/get_event_elements.php*", null, MessagesPart::events);
        routes.on("mobile/events.php", "get_landing_page", MessagesPart::landingPage);
        // the pages an event card opens: join or start an online event, its calendar entry
        routes.on("eventpages/*", null, r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonObject e = r.store.get("events", "id", name.replaceAll("\\D", ""));
            JsonObject time = e.getAsJsonObject("timeData");
            if (name.endsWith(".ics")) {
                java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(java.time.ZoneOffset.UTC);
                return Reply.file("text/calendar", ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nSUMMARY:" + WallPart.str(e, "title")
                        + "\r\nDTSTART:" + f.format(java.time.Instant.ofEpochSecond(time.get("startTime").getAsLong()))
                        + "\r\nDTEND:" + f.format(java.time.Instant.ofEpochSecond(time.get("endTime").getAsLong()))
                        + "\r\nLOCATION:" + WallPart.str(e, "location") + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n").getBytes());
            }
            return Reply.file("text/html", ("<html><body><h1>" + WallPart.str(e, "title") + "</h1><p>"
                    + (name.startsWith("start") ? "Starting" : "Joining") + " the online event</p></body></html>").getBytes());
        });
        routes.on("mobile/events.php", "register", r -> {
            JsonObject e = r.store.find("events", "id", r.param("eventId"));
            if (e == null) return StandIn.json("status", 0, "message", "This event does not exist");
            if (!e.has("registered")) e.add("registered", new JsonArray());
            JsonArray registered = e.getAsJsonArray("registered");
            if (registered.contains(new JsonPrimitive(r.userId()))) return StandIn.json("status", 0, "message", "You are already registered");
            if (e.get("seatsAvailable").getAsInt() <= registered.size()) return StandIn.json("status", 0, "message", "No seats available");
            registered.add(r.userId());
            return StandIn.json("status", 1, "message", "You have been registered for this event");
        });
        routes.on("mailbox/include/autocomplete_new.php", null, r -> {
            String me = r.userId();
            String q = r.param("q", "").toLowerCase();
            int acad = r.intParam("acadId", 8723);
            JsonArray people = new JsonArray();
            for (JsonObject m : r.store.where("memberships", m -> m.get("academyId").getAsInt() == acad && !WallPart.str(m, "userId").equals(me))) {
                JsonObject u = r.store.get("users", "id", WallPart.str(m, "userId"));
                if (!q.isEmpty() && !WallPart.name(u).toLowerCase().contains(q)) continue;
                people.add(StandIn.json("id", u.get("id").getAsInt(), "name", WallPart.name(u),
                        "photo", "{standin}/img/user" + WallPart.str(u, "id") + ".png"));
            }
            return StandIn.json("people", people);
        });
        routes.on("mailbox/include/submit_compose.php", null, r -> {
            String me = r.userId();
            List<String> receivers = r.params("receivers");
            String subject = r.param("subject", "").trim();
            String message = r.param("message", "").trim();
            if (receivers.isEmpty() || subject.isEmpty() || message.isEmpty()) return StandIn.json("result", "error");
            JsonObject folders = StandIn.json(me, "sent");
            JsonArray participants = WallPart.array(me);
            for (String id : receivers) {
                r.store.get("users", "id", id);
                folders.addProperty(id, "inbox");
                participants.add(id);
            }
            long now = System.currentTimeMillis() / 1000;
            JsonArray messages = new JsonArray();
            messages.add(StandIn.json("id", now, "userId", me, "text", message, "time", now));
            r.store.add("inboxThreads", StandIn.json("subject", subject, "academyId", r.intParam("acadId", 8723),
                    "participants", participants, "folders", folders, "readBy", WallPart.array(me), "messages", messages));
            return StandIn.json("result", "success");
        });
    }

    private static Object inbox(Request r) {
        String me = r.userId();
        String action = r.param("action", "");
        switch (action) {
            case "get_inbox":
                return folder(r, "inbox");
            case "get_sent_messages":
                return folder(r, "sent");
            case "get_archived_messages":
                return folder(r, "archived");
            case "get_trash_messages":
                return folder(r, "trash");
            case "get_unread":
                return StandIn.json("unread", r.store.where("inboxThreads", t -> "inbox".equals(folderOf(t, me))
                        && !t.getAsJsonArray("readBy").contains(new JsonPrimitive(me))).size());
            case "get_messages": {
                JsonObject t = thread(r);
                JsonArray out = new JsonArray();
                List<JsonObject> list = WallPart.list(t.getAsJsonArray("messages"));
                // A created_time that is the thread's first message (a pull to refresh from the
                // oldest shown) asks for older ones only; otherwise (the phone's clock) all are sent.
                long until = r.intParam("created_time", -1);
                long first = list.stream().mapToLong(m -> m.get("time").getAsLong()).min().orElse(0);
                if (until == first) {
                    list.removeIf(m -> m.get("time").getAsLong() >= until);
                }
                list.sort(Comparator.comparingLong((JsonObject m) -> m.get("time").getAsLong()).reversed());
                for (JsonObject m : list) {
                    JsonObject u = r.store.get("users", "id", WallPart.str(m, "userId"));
                    out.add(StandIn.json("id", m.get("id").getAsLong(), "senderName", WallPart.name(u),
                            "content", WallPart.str(m, "text"), "imageUrl", WallPart.name(u),
                            "thumbnailUrl", "{standin}/img/user" + WallPart.str(u, "id") + ".png",
                            "createdTime", m.get("time").getAsLong(), "read", true,
                            "attachments", m.has("files") ? m.get("files") : new JsonArray()));
                }
                return StandIn.json("messages", out);
            }
            case "reply": {
                JsonObject t = thread(r);
                String text = r.param("reply", "");
                long now = Math.max(System.currentTimeMillis() / 1000, lastTime(t) + 1);
                t.getAsJsonArray("messages").add(StandIn.json("id", now, "userId", me, "text", text, "time", now));
                for (JsonElement p : t.getAsJsonArray("participants")) {
                    if (!p.getAsString().equals(me) && !"inbox".equals(folderOf(t, p.getAsString()))) {
                        t.getAsJsonObject("folders").addProperty(p.getAsString(), "inbox");
                    }
                }
                t.add("readBy", WallPart.array(me));
                return StandIn.json("success", true);
            }
            case "mark_read":
            case "mark_unread": {
                JsonObject t = thread(r);
                t.getAsJsonArray("readBy").remove(new JsonPrimitive(me));
                if (action.equals("mark_read")) t.getAsJsonArray("readBy").add(me);
                return StandIn.json("success", true);
            }
            case "delete_message":
                return move(r, "trash");
            case "recover_message":
            case "unarchive_message":
                return move(r, "inbox");
            case "archive_message":
                return move(r, "archived");
            default:
                throw new Reply.Refusal(404, "mobile/inbox.php has no action " + action);
        }
    }

    private static String folderOf(JsonObject t, String userId) {
        JsonObject folders = t.getAsJsonObject("folders");
        return folders.has(userId) ? folders.get(userId).getAsString() : null;
    }

    private static long lastTime(JsonObject t) {
        long last = 0;
        for (JsonElement m : t.getAsJsonArray("messages")) last = Math.max(last, m.getAsJsonObject().get("time").getAsLong());
        return last;
    }

    /** The thread of message_id, if the user takes part in it. */
    private static JsonObject thread(Request r) {
        JsonObject t = r.store.get("inboxThreads", "id", r.param("message_id"));
        if (folderOf(t, r.userId()) == null) throw new Reply.Refusal(403, "not your message");
        return t;
    }

    private static Object move(Request r, String folder) {
        JsonObject t = thread(r);
        t.getAsJsonObject("folders").addProperty(r.userId(), folder);
        return StandIn.json("success", true);
    }

    /** A folder of the user's threads in the asked academy, latest activity first, 10 from offset. */
    private static Object folder(Request r, String folder) {
        String me = r.userId();
        int acad = r.intParam("acadId", 8723);
        List<JsonObject> list = r.store.where("inboxThreads", t -> folder.equals(folderOf(t, me))
                && (acad <= 0 || t.get("academyId").getAsInt() == acad));
        list.sort(Comparator.comparingLong(MessagesPart::lastTime).reversed());
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.page(list, r.intParam("offset", 0), PAGE)) {
            JsonObject t = e.getAsJsonObject();
            List<JsonObject> messages = new ArrayList<>(WallPart.list(t.getAsJsonArray("messages")));
            messages.sort(Comparator.comparingLong((JsonObject m) -> m.get("time").getAsLong()));
            JsonObject first = messages.get(0);
            JsonObject last = messages.get(messages.size() - 1);
            String otherId = WallPart.str(first, "userId");
            if (otherId.equals(me)) {
                for (JsonElement p : t.getAsJsonArray("participants")) if (!p.getAsString().equals(me)) otherId = p.getAsString();
            }
            JsonObject other = r.store.get("users", "id", otherId);
            boolean read = t.getAsJsonArray("readBy").contains(new JsonPrimitive(me));
            out.add(StandIn.json("id", t.get("id").getAsInt(), "academyId", read ? 1 : 0,
                    "senderName", WallPart.name(other), "content", WallPart.str(last, "text"),
                    "imageUrl", WallPart.str(t, "subject"), "thumbnailUrl", "{standin}/img/user" + otherId + ".png",
                    "read", read, "createdTime", first.get("time").getAsLong(), "readTime", read ? last.get("time").getAsLong() : 0,
                    "lastActivityTime", last.get("time").getAsLong(),
                    // The options sheet reads replyCount as the delete state (0 delete, 1 recover) and
                    // recommendationCount as the archive state (0 archive, 1 unarchive, -1 none).
                    "replyCount", "trash".equals(folder) ? 1 : 0,
                    "recommendationCount", "archived".equals(folder) ? 1 : "inbox".equals(folder) ? 0 : -1));
        }
        return StandIn.json("messages", out);
    }

    private static JsonObject announcement(Request r) {
        return r.store.get("announcements", "id", r.param("announcementId"));
    }

    /**
     * getAnnouncements: tab 1 or 3 the user's received ones, tab 2 the ones the user sent; filtered by
     * sourceType (2 courses, 3 curricula) and priority, newest first, 10 from offset.
     */
    private static Object announcements(Request r) {
        String me = r.userId();
        int tab = r.intParam("tab", 3);
        int acad = r.intParam("acadId", 8723);
        String sourceType = r.param("sourceType", "1");
        boolean priority = "true".equals(r.param("priority"));
        List<JsonObject> list = r.store.where("announcements", a -> a.get("academyId").getAsInt() == acad
                && (tab == 2 ? me.equals(WallPart.str(a, "senderId"))
                        : a.getAsJsonArray("recipients").contains(new JsonPrimitive(me))
                        && !(a.has("hiddenFor") && a.getAsJsonArray("hiddenFor").contains(new JsonPrimitive(me))))
                && ("1".equals(sourceType) || sourceType.equals(String.valueOf(a.get("type").getAsInt())))
                && (!priority || WallPart.bool(a, "priority", false)));
        list.sort(Comparator.comparingLong((JsonObject a) -> a.get("date").getAsLong()).reversed());
        int offset = r.intParam("offset", 0);
        JsonArray data = new JsonArray();
        for (JsonElement e : Store.page(list, offset, PAGE)) {
            JsonObject a = e.getAsJsonObject();
            JsonObject sender = r.store.get("users", "id", WallPart.str(a, "senderId"));
            boolean mine = me.equals(WallPart.str(a, "senderId"));
            JsonObject v = StandIn.json("id", a.get("id").getAsLong(), "type", a.get("type").getAsInt(),
                    "priority", WallPart.bool(a, "priority", false), "message", WallPart.str(a, "message"),
                    "date", a.get("date").getAsLong(), "canDelete", true, "deleteAll", mine,
                    "canAttachments", a.has("files") && a.getAsJsonArray("files").size() > 0, "canRecipients", mine,
                    "sender", StandIn.json("id", sender.get("id").getAsLong(), "name", WallPart.name(sender), "url", ""));
            if (a.has("parent")) v.add("parent", a.get("parent"));
            data.add(v);
        }
        return StandIn.json("status", 200, "data", StandIn.json("announcements",
                StandIn.json("more", list.size() > offset + PAGE, "data", data)));
    }

    /**
     * The academy's events (type=events): with mine=1 only those the user registered for; in the
     * category category_id (0 all); searched by title (q); sorted as "sorting" asks ({"title"|"date":
     * 1 ascending, 2 descending}; by start otherwise), 10 from start.
     */
    private static Object events(Request r) {
        String me = r.userId();
        int acad = r.intParam("acad_id", 8723);
        boolean mine = "1".equals(r.param("mine"));
        String q = r.param("q", "").toLowerCase();
        int category = r.intParam("category_id", 0);
        List<JsonObject> list = r.store.where("events", e -> e.get("academyId").getAsInt() == acad
                && (!mine || (e.has("registered") && e.getAsJsonArray("registered").contains(new JsonPrimitive(me))))
                && (q.isEmpty() || WallPart.str(e, "title").toLowerCase().contains(q))
                && (category == 0 || e.get("categoryId").getAsInt() == category));
        String sortParam = r.param("sorting", "");
        JsonObject sorting = sortParam.isEmpty() ? new JsonObject() : com.google.gson.JsonParser.parseString(sortParam).getAsJsonObject();
        Comparator<JsonObject> order = sorting.has("title") ? Comparator.comparing((JsonObject e) -> WallPart.str(e, "title"))
                : Comparator.comparingLong((JsonObject e) -> e.getAsJsonObject("timeData").get("startTime").getAsLong());
        boolean descending = sorting.entrySet().stream().anyMatch(s -> s.getValue().getAsInt() == 2);
        list.sort(descending ? order.reversed() : order);
        int start = r.intParam("start", 0);
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.page(list, start, PAGE)) items.add(eventView(r, e.getAsJsonObject()));
        return StandIn.json("items", items, "more", list.size() > start + PAGE);
    }

    /** An event as the lists (events, global search) read it. */
    static JsonObject eventView(Request r, JsonObject e) {
        JsonObject v = e.deepCopy();
        JsonObject owner = r.store.get("users", "id", WallPart.str(v, "ownerId"));
        v.add("user", StandIn.json("firstname", WallPart.str(owner, "firstname"), "lastname", WallPart.str(owner, "lastname")));
        v.addProperty("attendees", v.has("registered") ? v.getAsJsonArray("registered").size() : 0);
        v.remove("registered");
        return v;
    }

    /** get_landing_page: the event card of one event, for the asking user; an unknown event answers "error". */
    private static Object landingPage(Request r) {
        JsonObject e = r.store.find("events", "id", r.param("eventId"));
        if (e == null) return StandIn.json("error", "no access");
        String me = r.userId();
        boolean online = "vc_event".equals(WallPart.str(e, "type"));
        JsonArray registeredBy = e.has("registered") ? e.getAsJsonArray("registered") : new JsonArray();
        boolean registered = registeredBy.contains(new JsonPrimitive(me));
        JsonObject owner = r.store.get("users", "id", WallPart.str(e, "ownerId"));
        JsonObject time = e.getAsJsonObject("timeData");
        long start = time.get("startTime").getAsLong();
        long end = time.get("endTime").getAsLong();
        String date = java.time.Instant.ofEpochSecond(start).atZone(java.time.ZoneOffset.UTC).toLocalDate().toString();
        String from = java.time.Instant.ofEpochSecond(start).atZone(java.time.ZoneOffset.UTC).toLocalTime().toString();
        String to = java.time.Instant.ofEpochSecond(end).atZone(java.time.ZoneOffset.UTC).toLocalTime().toString();
        JsonArray days = new JsonArray();
        days.add(StandIn.json("date", date, "from", from, "to", to, "topic", WallPart.str(e, "location"),
                "from_timestamp", start, "to_timestamp", end, "segments", new JsonArray()));
        JsonArray instructors = new JsonArray();
        instructors.add(StandIn.json("name", WallPart.name(owner)));
        JsonObject event = StandIn.json("id", e.get("id").getAsInt(), "title", WallPart.str(e, "title"),
                "description", WallPart.str(e, "description"), "image", WallPart.str(e, "image"),
                "instructors", instructors, "attendees", registeredBy.size(),
                "seatsAvailable", Math.max(0, e.get("seatsAvailable").getAsInt() - registeredBy.size()),
                "timeoffset", "+00:00", "address", WallPart.str(e, "address"),
                "coordinates", e.get("coordinates"),
                "registration_based", 1, "invitation_based", 0, "assigned", false,
                "auto_approved", 1, "maxed", e.get("seatsAvailable").getAsInt() <= registeredBy.size() ? 1 : 0,
                "registered", registered ? 1 : 0, "deleted", 0, "previewMode", false,
                "userStatus", registered ? "Registered" : "Not registered", "registrationAvailable", !registered,
                "showStart", online && me.equals(WallPart.str(e, "ownerId")),
                "startUrl", "{standin}/eventpages/start" + WallPart.str(e, "id") + ".html", "showJoin", online && registered,
                "joinUrl", "{standin}/eventpages/join" + WallPart.str(e, "id") + ".html",
                "iCalUrl", "{standin}/eventpages/event" + WallPart.str(e, "id") + ".ics", "showMaps", !online,
                "venueTitle", WallPart.str(e, "location"), "days", days,
                "buttons", StandIn.json("buttons", StandIn.json("register", !registered, "cancel", registered,
                        "showJoinEvent", online && registered), "text", "", "label", StandIn.json("text", ""),
                        "dropDownValues", new JsonArray()),
                "calendar", StandIn.json("start", start, "end", end, "title", WallPart.str(e, "title"),
                        "description", WallPart.str(e, "description"), "timezone", "UTC",
                        "location", WallPart.str(e, "location"), "url", ""));
        return StandIn.json("event", event);
    }

    /** The average of the key over the activities of the types (0 when there is none). */
    private static double average(JsonArray activities, String key, int... types) {
        return WallPart.list(activities).stream().filter(a -> java.util.Arrays.stream(types).anyMatch(t -> t == a.get("type").getAsInt()))
                .mapToDouble(a -> a.get(key).getAsDouble()).average().orElse(0);
    }

    /** An onboarding's training (courses, curricula) and metric assessment figures. */
    static JsonObject onboardingRow(JsonObject o) {
        JsonArray a = o.getAsJsonArray("activities");
        return StandIn.json("onBoardingId", WallPart.str(o, "id"), "onBoardingTitle", WallPart.str(o, "title"),
                "onBoardingDuration", o.get("duration").getAsLong(),
                "trainingCompleted", average(a, "completedPercentage", 1, 2), "trainingOnTimeCompleted", average(a, "onTimePercentage", 1, 2),
                "trainingDelayed", Math.round(average(a, "delayedPercentage", 1, 2)),
                "skillsCompleted", average(a, "completedPercentage", 4), "skillsOnTimeCompleted", average(a, "onTimePercentage", 4));
    }

    private static boolean hasMetrics(JsonObject o) {
        return WallPart.list(o.getAsJsonArray("activities")).stream().anyMatch(a -> a.get("type").getAsInt() == 4);
    }

    /** getAllUserOnBoardings: the user's onboardings in academy_id (10 a page) and their averages. */
    private static Object myOnboardings(Request r) {
        String me = r.userId();
        int acad = r.intParam("academy_id", 8723);
        List<JsonObject> mine = DashOtherOnboarding.onboardings(r, me, String.valueOf(acad));
        JsonArray list = new JsonArray();
        for (JsonElement e : Store.page(mine, r.intParam("offset", 0), PAGE)) list.add(onboardingRow(e.getAsJsonObject()));
        JsonObject data = summary(mine);
        data.add("onBoarding", StandIn.json("more", mine.size() > r.intParam("offset", 0) + PAGE, "list", list));
        return StandIn.json("status", 200, "data", data);
    }

    /** The onboardings' averages and whether any has metric assessments, as My Onboarding and the home page's summary show them. */
    static JsonObject summary(List<JsonObject> mine) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : mine) rows.add(onboardingRow(o));
        JsonObject totals = StandIn.json("totalOnBoardings", mine.size(),
                "averageDaysDuration", (long) mine.stream().mapToLong(o -> o.get("duration").getAsLong() * (o.get("timeUnit").getAsInt() == 2 ? 7 : 1))
                        .average().orElse(0),
                "totalTrainingCompleted", rows.stream().mapToDouble(o -> o.get("trainingCompleted").getAsDouble()).average().orElse(0),
                "totalTrainingOnTimeCompleted", rows.stream().mapToDouble(o -> o.get("trainingOnTimeCompleted").getAsDouble()).average().orElse(0),
                "totalRequestAssessmentCompleted", mine.stream().filter(MessagesPart::hasMetrics)
                        .mapToDouble(o -> average(o.getAsJsonArray("activities"), "completedPercentage", 4)).average().orElse(0),
                "totalRequestAssessmentOnTimeCompleted", mine.stream().filter(MessagesPart::hasMetrics)
                        .mapToDouble(o -> average(o.getAsJsonArray("activities"), "onTimePercentage", 4)).average().orElse(0));
        return StandIn.json("showAssessments", mine.stream().anyMatch(MessagesPart::hasMetrics), "totalStats", totals);
    }

    /** getOneUserOnBoarding: one of the user's onboardings, its day (or week) counted from its assignment date, and its activities. */
    private static Object myOnboarding(Request r) {
        JsonObject o = DashOtherOnboarding.onboarding(r, r.store.get("onboardingEmployees", "id", r.param("onboarding_id")));
        if (!WallPart.str(o, "userId").equals(r.userId())) throw new Reply.Refusal(403, "not your onboarding");
        JsonArray a = o.getAsJsonArray("activities");
        long duration = o.get("duration").getAsLong();
        long day = DashOtherOnboarding.period(o);
        JsonObject process = StandIn.json("assignmentDate", WallPart.str(o, "assignmentDate"), "assignmentDateLabel", "Assignment Date",
                "currentDayLabel", "Current Day", "currentDayProcessStatus", day > duration ? "completed" : "in progress",
                "currentDayValue", day > duration ? "Completed" : (o.get("timeUnit").getAsInt() == 2 ? "Week " : "Day ") + day + " of " + duration);
        JsonObject totals = StandIn.json("requestAssessmentCompleted", average(a, "completedPercentage", 4), "totalDuration", duration,
                "trainingCompleted", average(a, "completedPercentage", 1, 2), "trainingDelayed", average(a, "delayedPercentage", 1, 2),
                "trainingOnTimeCompleted", average(a, "onTimePercentage", 1, 2));
        return StandIn.json("status", 200, "data", StandIn.json("showAssessments", hasMetrics(o),
                "onBoardingProfile", StandIn.json("title", WallPart.str(o, "title"), "duration", duration, "timeUnit", o.get("timeUnit").getAsLong()),
                "processDetails", process, "totalStats", totals, "activities", StandIn.json("more", false, "list", a)));
    }
}
