package core.schoox.home_page.leaderboard;

import core.schoox.home_page.HomeSection;
import core.schoox.profile.BadgeInfo;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home page leaderboard section parsed from JSON. A section without "data" keeps null ranks and a
 * null leaderboard list.
 */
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
   * Returns null for null input or malformed JSON. Any parse error discards the whole gadget.
   */
  public static LeaderboardGadget fromJson(String str) {
    if (str == null) {
      return null;
    }

    LeaderboardGadget leaderboardGadget = new LeaderboardGadget();

    try {
      JSONObject jSONObject = new JSONObject(str);

      if (jSONObject.optJSONObject("showMore") != null) {
        leaderboardGadget.setHasShowMore(true);
        leaderboardGadget.setShowMoreTitle(jSONObject.optJSONObject("showMore").optString("title"));
        leaderboardGadget.setShowMoreUrl(jSONObject.optJSONObject("showMore").optString("url"));
      }

      JSONObject jSONObject2 = jSONObject.optJSONObject("data");
      if (jSONObject2 != null) {
        leaderboardGadget.setMyRank(UserRank.fromJson(jSONObject2.optJSONObject("me")));
        leaderboardGadget.setNextRank(UserRank.fromJson(jSONObject2.optJSONObject("next")));

        ArrayList<LeaderboardItem> arrayList = new ArrayList<LeaderboardItem>();
        // getJSONArray throws when "leaderboards" is missing, so a "data" object without it makes
        // the whole parse return null. The null check after it is therefore never false.
        JSONArray jSONArray = jSONObject2.getJSONArray("leaderboards");
        if (jSONArray != null) {
          for (int i = 0; i < jSONArray.length(); i++) {
            // Entries that fail to parse can be added as null.
            arrayList.add(LeaderboardItem.fromJson(jSONArray.getJSONObject(i)));
          }
        }
        leaderboardGadget.setLeaderboards(arrayList);

        if (jSONObject2.optJSONObject("selectedLeaderboard") != null) {
          leaderboardGadget.setSelectedLeaderboardId(jSONObject2.optJSONObject("selectedLeaderboard").optLong("id", 0));
          leaderboardGadget.setSelectedLeaderboardTitle(jSONObject2.optJSONObject("selectedLeaderboard").optString("title", ""));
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

  public void setSelectedLeaderboardTitle(String str) {
    selectedLeaderboardTitle = str;
  }

  public void setShowMoreTitle(String str) {
    showMoreTitle = str;
  }

  public void setShowMoreUrl(String str) {
    showMoreUrl = str;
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
   * Uses the badge icon of the item whose id matches the selection, and falls back to the learner
   * icon when none does. This throws if leaderboards is null.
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

  public void setLeaderboards(ArrayList<LeaderboardItem> arrayList) {
    leaderboards = arrayList;
  }

  public void setMyRank(UserRank userRank) {
    myRank = userRank;
  }

  public void setNextRank(UserRank userRank) {
    nextRank = userRank;
  }
}
