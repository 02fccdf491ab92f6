package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Stand-in for the SCORM engine (an outside server that the app names, not the real service), served by the server
 * stand-in: the player that a SCORM package is played in offline, a registration's player configuration, and the
 * results that the offline player hands over. Data: data/scormengine.json (scormPlayers: each player's files); the
 * registrations are those of the platform's SCORM packages (scormPackages of data/offline.json), whose record keeps
 * the results last sent.
 */
final class ScormEnginePart implements Part {

    /** Where the configuration names the folder of the package's course (the app puts its local folder there). */
    static final String COURSE = "{rscpRelativePathToCourseFromPlayer}";

    @Override
    public void register(Routes routes) {
        routes.on("api/v2/player/zip", null, ScormEnginePart::player);
        routes.on("api/v2/player/configuration", null, ScormEnginePart::configuration);
        routes.on("api/v2/player/results", null, ScormEnginePart::results);
    }

    /** The player named by "player" (MODERN: its page modern.html), as a zip of its files. */
    private static Object player(Request r) {
        JsonObject p = r.store.get("scormPlayers", "player", r.param("player", ""));
        return StoragePart.zip(p.getAsJsonObject("zip"));
    }

    /**
     * A registration's configuration for the player (POST JSON {registrationId, includeRegistration, forOffline,
     * isTracking}): in legacyData, the script configuration.js that defines RSCP_CFG with the registration, its package,
     * the lecture's title, the package's launch page in the course's folder, the options asked for and, with
     * includeRegistration, the results kept for the registration (null before any).
     */
    private static Object configuration(Request r) {
        JsonObject reg = r.store.get("scormPackages", "registrationId", r.param("registrationId", ""));
        String launch = "";
        for (String entry : r.store.get("storageFiles", "key", reg.get("fileKey").getAsString()).getAsJsonObject("zip").keySet()) {
            if (launch.isEmpty() && entry.startsWith("course/") && entry.endsWith(".html")) launch = entry.substring("course/".length());
        }
        JsonObject cfg = StandIn.json("registrationId", reg.get("registrationId"), "packageId", reg.get("packageId"),
                "title", r.store.get("courseSteps", "id", reg.get("lectureId").getAsString()).get("title"),
                "launchUrl", COURSE + launch, "forOffline", "true".equals(r.param("forOffline")), "isTracking", "true".equals(r.param("isTracking")));
        if ("true".equals(r.param("includeRegistration"))) cfg.add("registration", reg.has("results") ? reg.get("results") : JsonNull.INSTANCE);
        return StandIn.json("legacyData", "var RSCP_CFG = " + cfg + ";\n"
                + "RSCP_CFG.clientCustomizationScript = '" + COURSE + "/courseCustomization.js';\n");
    }

    /**
     * The results of a registration's attempt (POST JSON {registrationId, instance, sequence, isExitPlayer, legacyData}):
     * its record keeps legacyData, the runtime data that the player's page handed over; the answer tells what is kept.
     */
    private static Object results(Request r) {
        JsonObject reg = r.store.get("scormPackages", "registrationId", r.param("registrationId", ""));
        JsonElement body = r.json();
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("legacyData")) throw new Reply.Refusal(400, "no legacyData");
        reg.add("results", body.getAsJsonObject().get("legacyData"));
        return StandIn.json("registrationId", reg.get("registrationId"), "legacyData", reg.get("results"));
    }
}
