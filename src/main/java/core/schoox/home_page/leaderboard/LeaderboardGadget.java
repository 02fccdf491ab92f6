/*
 * Builds the leaderboard section from its JSON: an optional "showMore" link, plus a "data" object
 * with the "me" and "next" ranks, the list of leaderboards and the selected one. The fragment
 * reads it to draw the section, and its task writes each new pick and its ranks back through the
 * setters. fromJson returns null for null input or for any parse failure.
 */
package core.schoox.home_page.leaderboard;

import core.schoox.home_page.HomeSection;
import core.schoox.profile.BadgeInfo;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardGadget extends HomeSection implements Serializable
{
  private String showMoreTitle;
  private String showMoreUrl;
  private boolean hasShowMore;
  private ArrayList<LeaderboardItem> leaderboards;
  private UserRank myRank;
  private UserRank nextRank;
  private long selectedLeaderboardId;
  private String selectedLeaderboardTitle;

  /**
   * When "data" is absent, the ranks, the list and the selection all stay unset and only the
   * show-more fields can be filled.
   */
  public static LeaderboardGadget fromJson(String json) {
    if (json == null) {
      return null;
    }

    LeaderboardGadget leaderboardGadget = new LeaderboardGadget();

    try {
      JSONObject gadgetJson = new JSONObject(json);

      // hasShowMore becomes true only when "showMore" is an object; its title and url default to
      // "" through optString.
      if (gadgetJson.optJSONObject("showMore") != null) {
        leaderboardGadget.setHasShowMore(true);
        leaderboardGadget.setShowMoreTitle(gadgetJson.optJSONObject("showMore").optString("title"));
        leaderboardGadget.setShowMoreUrl(gadgetJson.optJSONObject("showMore").optString("url"));
      }

      JSONObject data = gadgetJson.optJSONObject("data");
      if (data != null) {
        leaderboardGadget.setMyRank(UserRank.fromJson(data.optJSONObject("me")));
        leaderboardGadget.setNextRank(UserRank.fromJson(data.optJSONObject("next")));

        ArrayList<LeaderboardItem> leaderboards = new ArrayList<LeaderboardItem>();
        // getJSONArray throws when "leaderboards" is missing or is not an array, and the catch
        // below then returns null for the whole gadget.
        JSONArray leaderboardsJson = data.getJSONArray("leaderboards");
        if (leaderboardsJson != null) {
          for (int i = 0; i < leaderboardsJson.length(); i++) {
            leaderboards.add(LeaderboardItem.fromJson(leaderboardsJson.getJSONObject(i)));
          }
        }
        leaderboardGadget.setLeaderboards(leaderboards);

        if (data.optJSONObject("selectedLeaderboard") != null) {
          // A missing id gives 0 and a missing title gives "".
          leaderboardGadget.setSelectedLeaderboardId(data.optJSONObject("selectedLeaderboard").optLong("id", 0));
          leaderboardGadget.setSelectedLeaderboardTitle(data.optJSONObject("selectedLeaderboard").optString("title", ""));
        }
      }
    } catch (Exception e) {
      SchooxUtils.logError(e);
      return null;
    }
    return leaderboardGadget;
  }

  public void setSelectedLeaderboardId(long value) {
    selectedLeaderboardId = value;
  }

  public void setSelectedLeaderboardTitle(String value) {
    selectedLeaderboardTitle = value;
  }

  public void setShowMoreTitle(String value) {
    showMoreTitle = value;
  }

  public void setShowMoreUrl(String value) {
    showMoreUrl = value;
  }

  public ArrayList<LeaderboardItem> getLeaderboards() {
    return leaderboards;
  }

  public UserRank getMyRank() {
    return myRank;
  }

  public UserRank getNextRank() {
    return nextRank;
  }

  /**
   * Finds the item whose id matches the selection and returns its badge-form icon. When nothing
   * matches, it falls back to the "schoox-learner" badge. For example, with the selection at 0, an
   * item parsed without an id (so also 0) matches first.
   */
  public int getSelectedIconRes() {
    for (LeaderboardItem leaderboardItem : leaderboards) {
      if (leaderboardItem != null && leaderboardItem.getId() == selectedLeaderboardId) {
        return leaderboardItem.getIconRes(true);
      }
    }
    return BadgeInfo.resolveIconRes("schoox-learner", true);
  }

  public String getSelectedLeaderboardTitle() {
    return selectedLeaderboardTitle;
  }

  public String getShowMoreTitle() {
    return showMoreTitle;
  }

  public boolean hasShowMore() {
    return hasShowMore;
  }

  public void setHasShowMore(boolean value) {
    hasShowMore = value;
  }

  public void setLeaderboards(ArrayList<LeaderboardItem> value) {
    leaderboards = value;
  }

  public void setMyRank(UserRank userRank) {
    myRank = userRank;
  }

  public void setNextRank(UserRank userRank) {
    nextRank = userRank;
  }
}
