/*
 * Answers the app's sign-in calls from the data in the store. get_academy builds its reply from
 * the user's memberships. It picks the academy asked for, or else the landing page, or else the
 * first one. It reports the user's login error unless the terms that error names are already
 * accepted. The other routes record push registrations, accepted terms, confirmation e-mails, the
 * landing page and popup choices in the store, and the next get_academy reads them back.
 * Notifications are filtered by recipient, sorted newest first and passed to Store.page with the
 * offset and 10. png draws a single-coloured 8x8 image, whose hue comes from a hash of the name
 * with its digits removed.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's server: the academy at sign-in (mobile/login.php
 * get_academy, with what the academy asks of the user: terms, e-mail confirmation, password change,
 * registration page, update, language), push registration, the administration menu, the default
 * academy, notifications, the academy's welcome popup choice and intro pages (intro/...), and the
 * small images that the data's picture URLs name (img/...).
 * Data: data/start.json (users, academies, memberships, translations, notifications, academyTerms,
 * acceptedTerms, confirmationEmails, platformTermsAccepted, adminMenus, introPopupChoices).
 */
final class StartPart implements Part {

    /**
     * An 8x8 PNG in the colour of its kind (its name without numbers, spread over the hues): pictures of one kind share
     * it, and pictures side by side (a cover, a photo, a logo) tell apart.
     */
    static byte[] png(String name) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB(((name.replaceAll("[0-9]", "").hashCode() * 0x9E3779B1) >>> 24) / 256f, 0.45f, 0.75f);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    @Override
    public void register(Routes routes) {
        routes.on("mobile/login.php", "get_academy", StartPart::academy);
        routes.on("login/mobile_registration.php", "register", r -> {
            r.store.add("pushRegistrations", StandIn.json("userId", r.userId(), "registrationId", r.param("registrationId")));
            return StandIn.json("status", "ok");
        });
        routes.on("login/mobile_registration.php", "unregister", r -> {
            int removed = r.store.remove("pushRegistrations", "registrationId", r.param("registrationId", ""));
            return StandIn.json("status", removed > 0 ? "ok" : "unknown");
        });
        // the administration menu of the user's role in the academy (adminMenus); nothing for other roles
        routes.on("mobile/login.php", "get_academy_administration_menu", r -> {
            String me = r.userId();
            int academyId = r.intParam("acadId", -1);
            JsonObject member = r.store.where("memberships", m -> m.get("userId").getAsString().equals(me)
                    && m.get("academyId").getAsInt() == academyId).stream().findFirst().orElse(null);
            if (member == null) throw new Reply.Refusal(403, "not a member of academy " + academyId);
            JsonObject menu = r.store.where("adminMenus", m -> m.get("academyId").getAsInt() == academyId
                    && m.get("role").getAsString().equals(member.get("role").getAsString())).stream().findFirst().orElse(null);
            return StandIn.json("status", 1, "data", StandIn.json("adminMenuData", menu == null ? new JsonObject() : menu.get("adminMenuData")));
        });
        // the language that the academy asked the user to choose at sign-in (forceChangeLanguage)
        routes.on("login/changelanguagescript.php", null, r -> {
            JsonObject user = r.requireUser();
            JsonObject language = r.store.find("appLanguages", "id", r.param("lang", ""));
            if (language == null) return StandIn.json("result", "error", "message", "unknown language");
            user.addProperty("language", language.get("code").getAsString());
            user.addProperty("chooseLanguage", false);
            return StandIn.json("result", "success");
        });
        // the pages a web view opens at sign-in: change the password, complete the registration
        routes.on("login/changepassword.php", null, r -> "<html><body><h1>Change your password</h1><form method=\"post\">"
                + "<input type=\"password\" name=\"password\"><button>Save</button></form></body></html>");
        routes.on("academy/registration.php", null, r -> "<html><body><h1>Registration</h1><form method=\"post\">"
                + "<input name=\"phone\"><button>Send</button></form></body></html>");
        // the platform's terms (error "myschooxterms")
        routes.on("mobile/login.php", "accept_myschoox_terms", r -> {
            if (r.store.find("platformTermsAccepted", "userId", r.userId()) == null) {
                r.store.add("platformTermsAccepted", StandIn.json("userId", r.userId()));
            }
            return StandIn.json("status", "ok");
        });
        // the academy that opens at sign-in (acadId -1)
        routes.on("mobile/login.php", "change_landing_page", r -> {
            JsonObject user = r.requireUser();
            int academyId = r.intParam("acadId", -1);
            boolean member = r.store.where("memberships", m -> m.get("userId").getAsString().equals(user.get("id").getAsString())
                    && m.get("academyId").getAsInt() == academyId).size() > 0;
            if (!member) return StandIn.json("error", "not a member of academy " + academyId);
            user.addProperty("landingpage", academyId);
            return StandIn.json("success", true);
        });
        // the academy's terms that the user accepts one by one at sign-in (error "terms")
        routes.on("mobile/login.php", "accept_terms", r -> {
            JsonObject term = r.store.get("academyTerms", "ruleId", r.intParam("ruleId", -1));
            r.store.add("acceptedTerms", StandIn.json("userId", r.userId(), "ruleId", term.get("ruleId").getAsInt(),
                    "acadId", r.intParam("academyId", -1)));
            return StandIn.json("status", "ok");
        });
        // a new confirmation e-mail (error "confirm_email")
        routes.on("login/resendconfirmation_ssl.php", null, r -> {
            r.store.add("confirmationEmails", StandIn.json("userId", r.userId(), "acadId", r.param("acadId", "")));
            return StandIn.json("status", "ok");
        });
        routes.on("img/*", null, r -> Reply.file("image/png", png(r.path)));
        routes.on("mobile/notifications.php", "get_notifications", r -> {
            java.util.List<JsonObject> mine = notificationsOf(r);
            mine.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
            return StandIn.json("notifications", Store.page(mine, r.intParam("offset", 0), 10),
                    "hasUnread", mine.stream().anyMatch(n -> !n.get("read").getAsBoolean()));
        });
        routes.on("mobile/notifications.php", "mark_notified_new", r -> {
            JsonObject n = r.store.get("notifications", "id", r.param("notification_id", ""));
            if (!n.get("recipientId").getAsString().equals(r.userId())) throw new Reply.Refusal(403, "not yours");
            n.addProperty("read", true);
            return StandIn.json("success", true);
        });
        routes.on("mobile/notifications.php", "get_unread", r -> StandIn.json("hasUnreadNotifications",
                notificationsOf(r).stream().anyMatch(n -> !n.get("read").getAsBoolean())));
        // the academy's welcome popup: "don't show it next time" (checked) or show it again; a later sign-in reads the choice
        routes.on("academies/ajax/actions.php", "hideCustomIntroVideo", r -> {
            String me = r.requireUser().get("id").getAsString();
            int academyId = Integer.parseInt(r.param("acadId", "-1"));
            if (r.store.where("memberships", m -> m.get("userId").getAsString().equals(me) && m.get("academyId").getAsInt() == academyId).isEmpty()) {
                return StandIn.json("status", 1, "message", "not a member of academy " + academyId);
            }
            r.store.remove("introPopupChoices", "key", me + "/" + academyId);
            r.store.add("introPopupChoices", StandIn.json("key", me + "/" + academyId, "userId", me, "acadId", academyId,
                    "hidden", "true".equals(r.param("checked", "false"))));
            return StandIn.json("status", 0);
        });
        // the pages that the intro popup and the intro video dialog open
        routes.on("intro/*", null, r -> "<html><body><h1>Intro video</h1><video controls src=\"movie.mp4\"></video></body></html>");
        routes.on("mobile/notifications.php", "mark_all_as_read", r -> {
            for (JsonObject n : notificationsOf(r)) n.addProperty("read", true);
            return StandIn.json("success", true);
        });
    }

    /** The academy's terms that the user has not accepted yet. */
    static JsonArray openTerms(Request r, JsonObject user, int academyId) {
        JsonArray out = new JsonArray();
        String me = user.get("id").getAsString();
        for (JsonObject t : r.store.where("academyTerms", t -> t.get("acadId").getAsInt() == academyId)) {
            int rule = t.get("ruleId").getAsInt();
            if (r.store.where("acceptedTerms", a -> a.get("userId").getAsString().equals(me) && a.get("ruleId").getAsInt() == rule).isEmpty()) {
                out.add(t);
            }
        }
        return out;
    }

    /** The signed-in user's notifications. */
    static java.util.List<JsonObject> notificationsOf(Request r) {
        String me = r.userId();
        return r.store.where("notifications", n -> n.get("recipientId").getAsString().equals(me));
    }

    /** The academies that the user belongs to, each as the app reads it (with the user's own flags). */
    static JsonArray academiesOf(Request r, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject m : r.store.where("memberships", o -> o.get("userId").getAsString().equals(user.get("id").getAsString()))) {
            JsonObject academy = r.store.get("academies", "id", m.get("academyId").getAsString()).deepCopy();
            JsonObject roleFlags = academy.has("roles") ? academy.getAsJsonObject("roles").getAsJsonObject(m.get("role").getAsString()) : null;
            academy.remove("roles");
            JsonObject choice = r.store.find("introPopupChoices", "key", user.get("id").getAsString() + "/" + academy.get("id").getAsString());
            if (choice != null && academy.has("dutchBrosIntroMessage")) academy.addProperty("dutchBrosIntroMessage", !choice.get("hidden").getAsBoolean());
            if (roleFlags != null) {
                for (java.util.Map.Entry<String, JsonElement> e : roleFlags.entrySet()) academy.add(e.getKey(), e.getValue());
            }
            out.add(academy);
        }
        return out;
    }

    private static Object academy(Request r) {
        JsonObject user = r.requireUser();
        JsonArray academies = academiesOf(r, user);
        if (academies.size() == 0) return StandIn.json("error", "no_academy");
        int wanted = r.intParam("acadId", -1);
        if (wanted < 1 && user.has("landingpage")) wanted = user.get("landingpage").getAsInt();
        JsonObject academy = academies.get(0).getAsJsonObject();
        for (JsonElement a : academies) {
            if (a.getAsJsonObject().get("id").getAsInt() == wanted) academy = a.getAsJsonObject();
        }
        JsonObject reply = new JsonObject();
        JsonArray terms = openTerms(r, user, academy.get("id").getAsInt());
        String error = user.has("loginError") ? user.get("loginError").getAsString() : null;
        if ("terms".equals(error) && terms.size() == 0) error = null;
        if ("myschooxterms".equals(error) && r.store.find("platformTermsAccepted", "userId", user.get("id").getAsString()) != null) error = null;
        if (error != null) {
            reply.addProperty("error", error);
            if (terms.size() > 0) reply.add("terms", terms);
            if (user.has("loginErrorUrl")) reply.addProperty("url", user.get("loginErrorUrl").getAsString());
        }
        if (user.has("chooseLanguage") && user.get("chooseLanguage").getAsBoolean()) {
            JsonArray languages = new JsonArray();
            for (JsonObject l : r.store.where("appLanguages", l -> true)) {
                languages.add(StandIn.json("id", l.get("id"), "name", l.get("name"), "abbr", l.get("abbr"), "flag", l.get("flag")));
            }
            reply.add("forceChangeLanguage", StandIn.json("shouldChange", true, "languages", languages));
        }
        reply.addProperty("timezone", academy.has("timezone") ? academy.get("timezone").getAsString() : "UTC");
        JsonObject u = new JsonObject();
        for (String key : new String[]{"id", "firstname", "lastname", "GUID", "landingpage", "jobs"}) {
            if (user.has(key)) u.add(key, user.get(key));
        }
        String base = "https://" + r.header("Host") + "/img/user" + user.get("id").getAsString();
        u.add("image", StandIn.json("profile", base + ".png", "thumbnail", base + "_t.png"));
        reply.add("user", u);
        reply.add("academy", academy);
        reply.add("academiesList", academies);
        reply.add("translations", r.store.object("translations"));
        reply.addProperty("language_code", user.has("language") ? user.get("language").getAsString() : "en_US");
        reply.addProperty("hasUnreadNotifications", !r.store.where("notifications",
                n -> n.get("recipientId").getAsString().equals(user.get("id").getAsString()) && !n.get("read").getAsBoolean()).isEmpty());
        reply.addProperty("androidBniUniLatestBundle", r.store.object("appVersions").has("android")
                ? r.store.object("appVersions").get("android").getAsInt() : 1);
        return reply;
    }
}
