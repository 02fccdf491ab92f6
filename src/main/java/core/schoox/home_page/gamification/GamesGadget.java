/*
 * Holds the home page games gadget: the game list, the selected game, an optional show-more link,
 * the needs text and the current and next level. parse builds it from a JSON response and leaves a
 * field unset when its part of the JSON is missing. LevelsFragment reads the gadget and later
 * overwrites its levels, needs text and selected title after another game is chosen.
 */
package core.schoox.home_page.gamification;

import core.schoox.home_page.HomeSection;
import core.schoox.home_page.leaderboard.LeaderboardItem;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamesGadget extends HomeSection implements Serializable {
    private ArrayList<LeaderboardItem> games;
    private long selectedGameId;
    private String selectedGameTitle, showMoreTitle, url, needsText;
    private boolean showMore;
    private LevelInfo currentLevel, nextLevel;
    
    /**
     * Returns null for a null response or for any exception while parsing, and a gadget otherwise.
     * For {"showMore":{"title":"More","url":"u"}} with no "data", the result has showMore true
     * with that title and url, but games and levels stay null.
     */
    public static GamesGadget parse(String response) {
        if (response == null) return null;

        GamesGadget gadget = new GamesGadget();

        try {
            JSONObject json = new JSONObject(response);
            // Show-more is read from the top level before the code descends into "data".
            if (json.optJSONObject("showMore") != null) {
                gadget.setShowMore(true);
                gadget.setShowMoreTitle(json.optJSONObject("showMore").optString("title"));
                gadget.setUrl(json.optJSONObject("showMore").optString("url"));
            }
            json = json.optJSONObject("data");
            if (json == null) return gadget;

            ArrayList<LeaderboardItem> gamesArray = new ArrayList<>();

            // optJSONArray returns null when "games" is missing, which leaves the game list empty.
            JSONArray arr = json.optJSONArray("games");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // getJSONObject throws when an element is not an object, and that exception
                    // makes parse return null instead of skipping the element.
                    gamesArray.add(LeaderboardItem.fromJson(arr.getJSONObject(i)));
                }
            }

            gadget.setGames(gamesArray);

            if (json.optJSONObject("selectedGame") != null) {
                // The defaults apply only when selectedGame exists, giving id 0 and an empty
                // title; without it the title stays null.
                gadget.setSelectedGameId(json.optJSONObject("selectedGame").optLong("id", 0));
                gadget.setSelectedGameTitle(json.optJSONObject("selectedGame").optString("title", ""));
            }

            json = json.optJSONObject("levels");
            // Without "levels", games and the selected game are set, while both levels and the
            // needs text stay null.
            if (json == null) return gadget;

            // A "levels" object with no "needs" leaves the needs text null.
            if (json.optJSONObject("needs") != null) {
                gadget.setNeedsText(json.optJSONObject("needs").optString("needsText", ""));
            }
            gadget.setCurrentLevel(LevelInfo.fromJson(json.optJSONObject("current")));
            gadget.setNextLevel(LevelInfo.fromJson(json.optJSONObject("next")));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return gadget;
    }

    public LevelInfo getCurrentLevel() {
        return currentLevel;
    }

    public ArrayList<LeaderboardItem> getGames() {
        return games;
    }

    public String getNeedsText() {
        return needsText;
    }

    public LevelInfo getNextLevel() {
        return nextLevel;
    }

    public String getSelectedGameTitle() {
        return selectedGameTitle;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setCurrentLevel(LevelInfo currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setGames(ArrayList<LeaderboardItem> games) {
        this.games = games;
    }

    public void setNextLevel(LevelInfo nextLevel) {
        this.nextLevel = nextLevel;
    }

    public void setNeedsText(String needsText) {
        this.needsText = needsText;
    }

    public void setSelectedGameId(long selectedGameId) {
        this.selectedGameId = selectedGameId;
    }

    public void setSelectedGameTitle(String selectedGameTitle) {
        this.selectedGameTitle = selectedGameTitle;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowMoreTitle(String title) {
        this.showMoreTitle = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
