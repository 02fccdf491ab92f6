/*
 * One leaderboard the user can pick: its id, title and icon class. The icon resource is looked up
 * through BadgeInfo, and the flag chooses the badge form or the list form.
 */
package core.schoox.home_page.leaderboard;

import core.schoox.profile.BadgeInfo;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LeaderboardItem implements Serializable
{
  private long id;
  private String title;
  private String iconClass;

  /**
   * Missing fields default to 0 and "", so a parsed item never has a null title. A null object
   * gives a null item.
   */
  public static LeaderboardItem fromJson(JSONObject json) {
    if (json == null) {
      return null;
    }

    LeaderboardItem leaderboardItem = new LeaderboardItem();

    try {
      leaderboardItem.setId(json.optLong("id", 0));
      leaderboardItem.setTitle(json.optString("title", ""));
      leaderboardItem.setIconClass(json.optString("icon-class", ""));
      return leaderboardItem;
    } catch (Exception e) {
      SchooxUtils.logError(e);
      return null;
    }
  }
  public int getIconRes(boolean forBadge) {
    return BadgeInfo.resolveIconRes(iconClass, forBadge);
  }
  public long getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public void setIconClass(String value) {
    iconClass = value;
  }

  public void setId(long value) {
    id = value;
  }

  public void setTitle(String value) {
    title = value;
  }
}
