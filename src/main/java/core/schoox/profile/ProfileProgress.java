/*
 * Turns the progress block of a profile reply into an immutable value: the current and next badge,
 * level flags, points, role, icon, title and game id. Two static tables keyed by role number
 * (roles 1 to 6, 8, 10 and 11) supply a default role icon and a translated title. fromJson chooses
 * where the icon and title come from according to the game flag. It takes the game id from the
 * caller or from the JSON according to an academy setting.
 */
package core.schoox.profile;

import androidx.collection.SparseArrayCompat;
import androidx.core.util.Pair;

import core.schoox.DrawableIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class ProfileProgress implements Serializable {

    /**
     * Immutable badge description. fromJson returns null for an absent object and fills missing
     * keys with 0 or an empty string.
     */
    public static class Badge implements Serializable {
        public final int level;
        public final String name;
        public final String photo;
        public final int points;

        public Badge(int level, String name, String photo, int points) {
            this.level = level;
            this.name = name;
            this.photo = photo;
            this.points = points;
        }

        public static Badge fromJson(JSONObject json) {
            if(json == null) return null;
            return new Badge(
                    json.optInt("level", 0),
                    json.optString("name", ""),
                    json.optString("photo", ""),
                    json.optInt("points", 0));
        }
    }

    public final Badge currentBadge;
    public final Badge nextBadge;
    /**
     * Taken from "isMaxLevel"; noLevel below comes from "hasNoLevel". Both default to false.
     */
    public final boolean maxLevel;
    public final boolean noLevel;
    public final int pointsNeeded;
    public final int currentPoints;
    public final int role;
    public final int icon;
    public final String title;
    /**
     * Either the caller's int id widened to long, or the reply's "gameId", which is 0 when absent.
     */
    public final long gameId;
    /**
     * Maps a role number to a name and an icon drawable; roles 7 and 9 have no entry.
     */
    private static final SparseArrayCompat<Pair<String, Integer>> roleNames = new SparseArrayCompat<>();
    static{
        roleNames.put(1, new Pair<>("Learner", DrawableIds.ic_role_learner));
        roleNames.put(2, new Pair<>("Instructor", DrawableIds.ic_role_instructor));
        roleNames.put(3, new Pair<>("Discoverer", DrawableIds.ic_role_discoverer));
        roleNames.put(4, new Pair<>("Collector", DrawableIds.ic_role_collector));
        roleNames.put(5, new Pair<>("Social Folk", DrawableIds.ic_role_social_folk));
        roleNames.put(6, new Pair<>("Team Builder", DrawableIds.ic_role_team_builder));
        roleNames.put(8, new Pair<>("Influencer", DrawableIds.ic_role_influencer));
        roleNames.put(10, new Pair<>("Community Builder", DrawableIds.ic_role_community_builder));
        roleNames.put(11, new Pair<>("Contributor", DrawableIds.ic_role_contributor));
    }

    /**
     * The titles are translated once, when the class is first loaded, not on each parse.
     */
    private static final HashMap<Integer, String> roleTitles = new HashMap<>();
    static{
        roleTitles.put(1, SchooxUtils.translate("As a Learner"));
        roleTitles.put(2, SchooxUtils.translate("As an Instructor"));
        roleTitles.put(3, SchooxUtils.translate("As a Discoverer"));
        roleTitles.put(4, SchooxUtils.translate("As a Collector"));
        roleTitles.put(5, SchooxUtils.translate("As a Social Folk"));
        roleTitles.put(6, SchooxUtils.translate("As a Team Builder"));
        roleTitles.put(8, SchooxUtils.translate("As an Influencer"));
        roleTitles.put(10, SchooxUtils.translate("As a Community Builder"));
        roleTitles.put(11, SchooxUtils.translate("As a Contributor"));
    }

    /**
     * In non-game mode the default icon is the role's from roleNames, or 0 for a role with no entry
     * there (including the default 0). An unknown role gives a null title in either mode.
     */
    public static ProfileProgress fromJson(JSONObject json, boolean game, int gameId){

        // In the non-game branch this role keys both tables: with no "icon" key, role 3 yields the
        // discoverer drawable and role 7 yields 0. In the game branch the tables are not read.
        // There the icon comes from BadgeInfo.resolveIconRes on the "icon" string, and the title
        // comes from "title", which defaults to an empty string.
        int role = json.optInt("role", 0);

        // when the academy says so, the caller's game id wins over the one in the json
        return !game ?
                new ProfileProgress(
                        Badge.fromJson(json.optJSONObject("currentBadge")),
                        Badge.fromJson(json.optJSONObject("nextBadge")),
                        json.optBoolean("isMaxLevel", false),
                        json.optBoolean("hasNoLevel", false),
                        json.optInt("pointsNeeded", 0),
                        json.optInt("currentPoints", 0),
                        json.optInt("role", 0),
                        json.optInt("icon", roleNames.containsKey(role) ? roleNames.get(role).second : 0),
                        roleTitles.get(role),
                        Application_Schoox.getInstance().getAcademy().usesProvidedGameId() ? gameId : json.optLong("gameId",0L)
                ) :
                new ProfileProgress(
                        Badge.fromJson(json.optJSONObject("currentBadge")),
                        Badge.fromJson(json.optJSONObject("nextBadge")),
                        json.optBoolean("isMaxLevel", false),
                        json.optBoolean("hasNoLevel", false),
                        json.optInt("pointsNeeded", 0),
                        json.optInt("currentPoints", 0),
                        json.optInt("role", 0),
                        BadgeInfo.resolveIconRes(json.optString("icon", ""), false),
                        json.optString("title", ""),
                        Application_Schoox.getInstance().getAcademy().usesProvidedGameId() ? gameId : json.optLong("gameId", 0L));
    }

    public ProfileProgress(
            Badge currentBadge,
            Badge nextBadge,
            boolean maxLevel,
            boolean noLevel,
            int pointsNeeded,
            int currentPoints,
            int role,
            int icon,
            String title,
            long gameId
    ) {
        this.currentBadge = currentBadge;
        this.nextBadge = nextBadge;
        this.maxLevel = maxLevel;
        this.noLevel = noLevel;
        this.pointsNeeded = pointsNeeded;
        this.currentPoints = currentPoints;
        this.role = role;
        this.icon = icon;
        this.title = title;
        this.gameId = gameId;
    }
}
