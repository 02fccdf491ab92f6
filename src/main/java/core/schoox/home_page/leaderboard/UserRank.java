/*
 * One user's row on a leaderboard, parsed from JSON. Rank and total stay text, so values like "-"
 * pass through unchanged. The fragment reads the photo, names, rank, rank label, total and needs
 * text to fill the "me" and "next" rows. fromJson gives null for a null object or on any failure
 * while reading, and otherwise fills every field with a default when its key is absent.
 */
package core.schoox.home_page.leaderboard;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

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
   * Every string defaults to "", needs to false and id to 0, so the string getters return non-null
   * values after parsing.
   */
  public static UserRank fromJson(JSONObject json) {
    if (json == null) {
      return null;
    }

    UserRank userRank = new UserRank();
    try {
      userRank.setId(json.optLong("id", 0));
      userRank.setPhoto(json.optString("photo", ""));
      userRank.setFirstname(json.optString("firstname", ""));
      userRank.setLastname(json.optString("lastname", ""));
      // Rank and total are read as strings; the fragment treats both "" and "-" as "no value".
      userRank.setRank(json.optString("rank", ""));
      userRank.setRankLabel(json.optString("rankLabel", ""));
      userRank.setDirection(json.optString("direction", ""));
      userRank.setDirectionText(json.optString("directionText", ""));
      userRank.setTotal(json.optString("total", ""));
      userRank.setNeeds(json.optBoolean("needs", false));
      // The fragment shows the needs text only when it is neither "" nor "-".
      userRank.setNeedsText(json.optString("needsText", ""));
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

  public void setDirection(String value) {
    direction = value;
  }

  public void setDirectionText(String value) {
    directionText = value;
  }

  public void setFirstname(String value) {
    firstname = value;
  }

  public void setId(long value) {
    id = value;
  }

  public void setLastname(String value) {
    lastname = value;
  }

  public void setNeeds(boolean value) {
    needs = value;
  }

  public void setNeedsText(String value) {
    needsText = value;
  }

  public void setPhoto(String value) {
    photo = value;
  }

  public void setRank(String value) {
    rank = value;
  }

  public void setRankLabel(String value) {
    rankLabel = value;
  }

  public void setTotal(String value) {
    total = value;
  }
}
