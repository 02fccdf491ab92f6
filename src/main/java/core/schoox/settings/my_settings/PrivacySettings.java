/*
 * Holds a user's privacy settings parsed from a JSON response: a list of SettingsBlock sections
 * plus four boolean flags. fromJson builds an instance from a JSONObject by handing each block
 * element to SettingsBlock.fromJson and reading the flags directly, so the whole block, group and
 * option tree is filled in one pass.
 */
package core.schoox.settings.my_settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacySettings implements Serializable {
    private List<SettingsBlock> blocks;
    private boolean leaderboard;
    private boolean showFriendColumn;

    private boolean dashboardVisibility;
    private boolean anonymous;


    /**
     * Starts with an empty, mutable block list so fromJson can append through getBlocks().
     */
    public PrivacySettings(){
        this.blocks = new ArrayList<>();
    }

    /**
     * A missing or non-array "blocks" leaves the list empty, and each missing flag reads as false
     * through optBoolean, so an empty object yields no blocks and four false flags.
     */
    public static PrivacySettings fromJson(JSONObject jsonObject){
        PrivacySettings settings = new PrivacySettings();


        JSONArray blocks= jsonObject.optJSONArray("blocks");
        if(blocks!=null){
            for (int i = 0; i < blocks.length(); i++) {
                settings.getBlocks().add(SettingsBlock.fromJson(blocks.optJSONObject(i)));
            }

        }
        settings.setLeaderboard(jsonObject.optBoolean("leaderboard"));
        settings.setShowFriendColumn(jsonObject.optBoolean("showFriendColumn"));
        settings.setDashboardVisibility(jsonObject.optBoolean("dashboardVisibility"));
        // The anonymous flag is read from the key "isanonymous", not "anonymous".
        settings.setAnonymous(jsonObject.optBoolean("isanonymous"));

        return settings;
    }

    public List<SettingsBlock> getBlocks() {
        return blocks;
    }

    public boolean isLeaderboard() {
        return leaderboard;
    }

    public boolean getDashboardVisibility() {
        return dashboardVisibility;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setDashboardVisibility(boolean dashboardVisibility) {
        this.dashboardVisibility = dashboardVisibility;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }




    public void setLeaderboard(boolean leaderboard) {
        this.leaderboard = leaderboard;
    }

    public void setShowFriendColumn(boolean showFriendColumn) {
        this.showFriendColumn = showFriendColumn;
    }

    public boolean isShowFriendColumn() {
        return showFriendColumn;
    }

}
