package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's server, part "settings": the requests of that part's screens
 * (languages, help tickets, privacy settings). Data: data/settings.json (appLanguages, helpTickets,
 * privacyBlocks, privacyPrefs).
 */
final class SettingsPart implements Part {

    /** The signed-in user's privacy choices (privacyPrefs: userId, values {optionId: 1|3|4}, isanonymous, leaderboard). */
    static JsonObject privacyOf(Request r) {
        String me = r.userId();
        JsonObject prefs = r.store.find("privacyPrefs", "userId", me);
        if (prefs == null) {
            prefs = r.store.add("privacyPrefs", StandIn.json("userId", me, "values", new JsonObject(), "isanonymous", false, "leaderboard", false));
        }
        return prefs;
    }

    @Override
    public void register(Routes routes) {
        // the languages the academy offers, the user's own one marked
        routes.on("mobile/language.php", "get_languages", r -> {
            JsonObject user = r.requireUser();
            String mine = user.has("language") ? user.get("language").getAsString() : "en_US";
            JsonArray out = new JsonArray();
            for (JsonObject l : r.store.where("appLanguages", l -> true)) {
                out.add(StandIn.json("code", l.get("code").getAsString(), "name", l.get("name").getAsString(),
                        "selected", l.get("code").getAsString().equals(mine)));
            }
            return StandIn.json("languages", out);
        });
        // sets the user's language; get_academy then answers it as language_code
        routes.on("mobile/language.php", "set_language", r -> {
            JsonObject user = r.requireUser();
            String code = r.param("language_code", "");
            if (r.store.find("appLanguages", "code", code) == null) return StandIn.json("error", "Unknown language");
            user.addProperty("language", code);
            return StandIn.json("language_code", code);
        });
        // the user's privacy settings: the blocks of data/settings.json with the user's own choices
        routes.on("user/settings/ajax/actions.php", "getPrivacySettings", r -> {
            JsonObject prefs = privacyOf(r);
            JsonArray blocks = new JsonArray();
            for (JsonObject b : r.store.where("privacyBlocks", b -> true)) {
                JsonObject block = b.deepCopy();
                for (com.google.gson.JsonElement sub : block.getAsJsonArray("sub_blocks")) {
                    JsonArray settings = sub.getAsJsonObject().getAsJsonArray("settings");
                    if (settings == null) continue;
                    for (com.google.gson.JsonElement o : settings) {
                        JsonObject option = o.getAsJsonObject();
                        String id = option.get("id").getAsString();
                        if (prefs.getAsJsonObject("values").has(id)) option.add("value", prefs.getAsJsonObject("values").get(id));
                    }
                }
                blocks.add(block);
            }
            return StandIn.json("blocks", blocks, "dashboardVisibility", true,
                    "isanonymous", prefs.get("isanonymous"), "leaderboard", prefs.get("leaderboard"), "showFriendColumn", true);
        });
        routes.on("user/settings/ajax/actions.php", "savePrivacySetting", r -> {
            String val = r.param("val", "");
            if (!val.matches("[134]")) throw new Reply.Refusal(400, "val must be 1, 3 or 4");
            privacyOf(r).getAsJsonObject("values").addProperty(r.param("id", ""), val);
            return StandIn.json("status", 0);
        });
        routes.on("user/settings/ajax/actions.php", "saveAnonymous", r -> {
            privacyOf(r).addProperty("isanonymous", Boolean.parseBoolean(r.param("val", "false")));
            return StandIn.json("status", 0);
        });
        routes.on("user/settings/ajax/actions.php", "saveLeaderboard", r -> {
            privacyOf(r).addProperty("leaderboard", Boolean.parseBoolean(r.param("val", "false")));
            return StandIn.json("status", 0);
        });
        // a help request, from the sign-in form (fromLoginPage, no sign-in) or from the app
        routes.on("help/ticket_mobile.php", null, r -> {
            if (r.param("email", "").isEmpty() || r.param("comment", "").isEmpty()) return StandIn.json("message", "missing fields");
            r.store.add("helpTickets", StandIn.json("subject", r.param("subject", ""), "name", r.param("name", ""),
                    "email", r.param("email"), "comment", r.param("comment"), "academyId", r.param("academyId", ""),
                    "fromLoginPage", r.param("fromLoginPage", "false"), "deviceInfo", r.param("deviceInfo", "")));
            return StandIn.json("message", "ok");
        });
    }
}
