/*
 * Parses one leaderboard response into serializable value objects: the categories, the ranked
 * leaders, the viewer's own entries, two summary blocks and the selectable leaderboards. fromJson
 * walks each JSON section in turn. It hands nested objects to the fromJson methods of LeaderEntry,
 * BestCategorySummary and GeneralSummary, which fill absent keys with defaults instead of failing.
 * LeaderboardOption is the one nested type whose fields are not final.
 */
package core.schoox.leaderboard;

import core.schoox.profile.BadgeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardData implements Serializable {
    public final List<Category> categories;
    public final List<LeaderEntry> leaders;
    /**
     * Built from the response's separate me object, keeping the rank string the server sent.
     */
    public final LeaderEntry me;
    /**
     * Holds the listed leader flagged as me, ranked by list position, or else the myRank object
     * with its JSON rank; null when neither exists.
     */
    public final LeaderEntry myRank;

    public final boolean showAcademyBoard;
    public final boolean showFocus;
    public final boolean showLevelOfFocus;
    public final BestCategorySummary bestCategory;
    public final GeneralSummary general;
    /**
     * label and icon are read from the summary object, not from the top level of the response.
     */
    public final String label;
    public final boolean showLocal;
    public final boolean showGlobal;
    public final String icon;
    /**
     * fromJson always passes a list here, empty when the response has no leaderboards array.
     */
    public final ArrayList<LeaderboardOption> leaderboards;

    public LeaderboardData(List<Category> categories, List<LeaderEntry> leaders, LeaderEntry me, LeaderEntry myRank, boolean showAcademyBoard, boolean showFocus, boolean showLevelOfFocus, BestCategorySummary bestCategory, GeneralSummary general, String label, ArrayList<LeaderboardOption> leaderboards, boolean showGlobal, boolean showLocal, String icon) {
        this.categories = categories;
        this.leaders = leaders;
        this.me = me;
        this.myRank = myRank;
        this.showAcademyBoard = showAcademyBoard;
        this.showFocus = showFocus;
        this.showLevelOfFocus = showLevelOfFocus;
        this.bestCategory = bestCategory;
        this.general = general;
        this.label = label;
        this.leaderboards = leaderboards;
        this.showGlobal = showGlobal;
        this.showLocal = showLocal;
        this.icon = icon;
    }

    /**
     * The categories, leaders, summary and me keys must be present, because their values are used
     * without a null check; a response lacking one makes this method throw, which LeaderboardTask
     * turns into an error callback.
     */
    public static LeaderboardData fromJson(JSONObject parentObject) {
        List<LeaderboardData.Category> categories = new ArrayList<>();
        int i;
        JSONArray categoriesArray = parentObject.optJSONArray("categories");
        // Stops at the first entry that is not an object, so every entry after it is dropped; a
        // missing id reads as 0 and a missing name as empty.
        for (i = 0; i < categoriesArray.length(); i++) {
            if (categoriesArray.optJSONObject(i) == null) {
                break;
            }
            categories.add(new LeaderboardData.Category(categoriesArray.optJSONObject(i).optInt("id"), categoriesArray.optJSONObject(i).optString("name", "")));
        }
        List<LeaderboardData.LeaderEntry> leaders = new ArrayList<>();
        JSONArray leadersArray = parentObject.optJSONArray("leaders");
        LeaderboardData.LeaderEntry me = null;
        // Each leader's rank is replaced by its 1-based position, so the third entry gets rank "3"
        // whatever the server sent; if several entries carry me=true, the last one wins.
        for (i = 0; i < leadersArray.length(); i++) {
            LeaderboardData.LeaderEntry entry = LeaderboardData.LeaderEntry.fromJson(leadersArray.optJSONObject(i), i + 1);
            if (entry.me) {
                me = entry;
            }
            leaders.add(entry);
        }
        JSONObject summaryObject = parentObject.optJSONObject("summary");
        JSONObject bestCategoryObject = summaryObject.optJSONObject("bestCategory");
        JSONObject generalObject = summaryObject.optJSONObject("general");

        // Fallback for a viewer not among the listed leaders: position 0 keeps the server's rank
        // string.
        if (me == null && parentObject.optJSONObject("myRank") != null) {
            me = LeaderboardData.LeaderEntry.fromJson(parentObject.optJSONObject("myRank"), 0);
        }
        ArrayList<LeaderboardData.LeaderboardOption> leaderboards = new ArrayList<>();
        JSONArray jLeadearboards = parentObject.optJSONArray("leaderboards");
        // A missing leaderboards array leaves the list empty; as with categories, the first
        // non-object entry ends the scan.
        if (jLeadearboards != null) {
            for (int k = 0; k < jLeadearboards.length(); k++) {
                JSONObject leadearboardOptionObject = jLeadearboards.optJSONObject(k);
                if (leadearboardOptionObject == null) {
                    break;
                }
                leaderboards.add(new LeaderboardData.LeaderboardOption(leadearboardOptionObject.optBoolean("selected", false), leadearboardOptionObject.optInt("id"), leadearboardOptionObject.optString("title", ""), leadearboardOptionObject.optString("icon", "")));
            }
        }
        // The constructor's me slot gets the separate me object, while its myRank slot receives
        // the local me found above. Each summary is null when its object is absent, and the show
        // flags default to false.
        return new LeaderboardData(categories, leaders, LeaderboardData.LeaderEntry.fromJson(parentObject.optJSONObject("me"), 0), me, parentObject.optBoolean("showAcademyBoard", false), parentObject.optBoolean("showFocus", false), parentObject.optBoolean("showLevelOfFocus", false), (bestCategoryObject != null ? LeaderboardData.BestCategorySummary.fromJson(bestCategoryObject) : null), (generalObject != null ? LeaderboardData.GeneralSummary.fromJson(generalObject) : null), summaryObject.optString("label"), leaderboards, parentObject.optBoolean("showGlobal", false), parentObject.optBoolean("showLocal", false), summaryObject.optString("icon"));
    }

    /**
     * Maps the summary icon name through BadgeInfo.resolveIconRes with its flag set to false.
     */
    public int getIconResource() {
        return BadgeInfo.resolveIconRes(icon, false);
    }


    public static class Category implements Serializable {
        public final int id;
        public final String name;

        public Category(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Unlike the other nested types its fields can be reassigned after construction; fromJson
     * fills a missing title or icon with an empty string and a missing selected with false.
     */
    public static class LeaderboardOption implements Serializable {
        public boolean selected;
        public long id;
        public String title;
        public String icon;

        public LeaderboardOption(boolean selected, long id, String title, String icon) {
            this.selected = selected;
            this.id = id;
            this.title = title;
            this.icon = icon;
        }
    }

    public static class LeaderEntry implements Serializable {
        public final String bestCategory;
        public final String category;
        public final String firstname;
        public final String focus;
        public final int id;
        public final String lastname;
        /**
         * Copied from the JSON me flag; LeaderboardData.fromJson uses it to pick the viewer's row
         * from the leaders list.
         */
        public final boolean me;
        public final String photo;
        public final String points;
        public final int trend;
        public final String url;
        public final String rank;

        public LeaderEntry(String bestCategory, String category, String firstname, String focus, int id, String lastname, boolean me, String photo, String points, int trend, String url, String rank) {
            this.bestCategory = bestCategory;
            this.category = category;
            this.firstname = firstname;
            this.focus = focus;
            this.id = id;
            this.lastname = lastname;
            this.me = me;
            this.photo = photo;
            this.points = points;
            this.trend = trend;
            this.url = url;
            this.rank = rank;
        }

        /**
         * position = 0 means "use the rank from JSON". Any other value is the 1-based list position and
         * replaces it. Missing ints default to -1 and missing strings to "".
         */
        static LeaderEntry fromJson(JSONObject infoObject, int position) {
            return new LeaderEntry(infoObject.optString("bestCategory", ""), infoObject.optString("category", ""), infoObject.optString("firstname", ""), infoObject.optString("focus", ""), infoObject.optInt("id", -1), infoObject.optString("lastname", ""), infoObject.optBoolean("me", false), infoObject.optString("photo", ""), infoObject.optString("points", ""), infoObject.optInt("trend", -1), infoObject.optString("url", ""), (position == 0) ? infoObject.optString("rank", "") : String.valueOf(position));
        }
    }

    public static class BestCategorySummary implements Serializable {
        public final String category;
        public final String points;
        public final String rank;
        public final int toList;
        public final int toTop;

        public BestCategorySummary(String category, String points, String rank, int toList, int toTop) {
            this.category = category;
            this.points = points;
            this.rank = rank;
            this.toList = toList;
            this.toTop = toTop;
        }

        /**
         * A points or rank value that reads as "null" in any letter case becomes "0", so rank
         * "NULL" yields "0" while a missing rank stays empty; missing toList or toTop give -1.
         */
        static BestCategorySummary fromJson(JSONObject bestCategoryObject) {
            String rank = bestCategoryObject.optString("rank", "");
            String points = bestCategoryObject.optString("points", "");
            return new BestCategorySummary(bestCategoryObject.optString("category", ""), "null".equalsIgnoreCase(points) ? "0" : points, "null".equalsIgnoreCase(rank) ? "0" : rank, bestCategoryObject.optInt("toList", -1), bestCategoryObject.optInt("toTop", -1));
        }
    }

    public static class GeneralSummary implements Serializable {
        public final String label;
        public final String points;
        public final String rank;
        public final int toList;
        public final int toTop;

        public GeneralSummary(String label, String points, String rank, int toList, int toTop) {
            this.label = label;
            this.points = points;
            this.rank = rank;
            this.toList = toList;
            this.toTop = toTop;
        }

        /**
         * Applies the same "null"-to-"0" rule and -1 defaults as BestCategorySummary, with label
         * in place of category.
         */
        static GeneralSummary fromJson(JSONObject generalObject) {
            String rank = generalObject.optString("rank", "");
            String points = generalObject.optString("points", "");

            return new GeneralSummary(generalObject.optString("label", ""), "null".equalsIgnoreCase(points) ? "0" : points, "null".equalsIgnoreCase(rank) ? "0" : rank, generalObject.optInt("toList", -1), generalObject.optInt("toTop", -1));
        }
    }
}
