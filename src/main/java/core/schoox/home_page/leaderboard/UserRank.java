package core.schoox.home_page.leaderboard;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A ranked user as sent by the server. Rank and total are kept as strings, because the server may
 * send "-" or an empty value.
 */
public class UserRank implements Serializable
{
  private long id;
  private String photo;
  private String firstname;
  private String lastname;
  private String rank;
  private String rankLabel;
  private String direction;
  private String directionText;
  private String total;
  private boolean needs;
  private String needsText;

  /**
   * Returns null only for null input. Every missing field falls back to 0, an empty string or
   * false, so callers compare against an empty string or "-" rather than null.
   */
  public static UserRank fromJson(JSONObject jSONObject) {
    if (jSONObject == null) {
      return null;
    }

    UserRank userRank = new UserRank();
    try {
      userRank.setId(jSONObject.optLong("id", 0));
      userRank.setPhoto(jSONObject.optString("photo", ""));
      userRank.setFirstname(jSONObject.optString("firstname", ""));
      userRank.setLastname(jSONObject.optString("lastname", ""));
      userRank.setRank(jSONObject.optString("rank", ""));
      userRank.setRankLabel(jSONObject.optString("rankLabel", ""));
      userRank.setDirection(jSONObject.optString("direction", ""));
      userRank.setDirectionText(jSONObject.optString("directionText", ""));
      userRank.setTotal(jSONObject.optString("total", ""));
      userRank.setNeeds(jSONObject.optBoolean("needs", false));
      userRank.setNeedsText(jSONObject.optString("needsText", ""));
      return userRank;
    } catch (Exception e) {
      SchooxUtils.logError(e);
      return null;
    }
  }

  public String getFirstname() {
    return firstname;
  }

  public String getLastname() {
    return lastname;
  }

  public String getNeedsText() {
    return needsText;
  }

  public String getPhoto() {
    return photo;
  }

  public String getRank() {
    return rank;
  }

  public String getRankLabel() {
    return rankLabel;
  }

  public String getTotal() {
    return total;
  }

  public void setDirection(String str) {
    direction = str;
  }

  public void setDirectionText(String str) {
    directionText = str;
  }

  public void setFirstname(String str) {
    firstname = str;
  }

  public void setId(long value) {
    id = value;
  }

  public void setLastname(String str) {
    lastname = str;
  }

  public void setNeeds(boolean value) {
    needs = value;
  }

  public void setNeedsText(String str) {
    needsText = str;
  }

  public void setPhoto(String str) {
    photo = str;
  }

  public void setRank(String str) {
    rank = str;
  }

  public void setRankLabel(String str) {
    rankLabel = str;
  }

  public void setTotal(String str) {
    total = str;
  }
}
