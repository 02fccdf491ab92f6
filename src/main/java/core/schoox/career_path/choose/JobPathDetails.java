/*
 * Holds one job's ranking data as parsed from a JSON response: the academy rank string, per-store
 * ranks, a target, the user's skill percentage, and follow and preview URLs. parse returns null
 * both for a null response and for any failure while reading it, and callers treat that null as a
 * failed load.
 */
package core.schoox.career_path.choose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobPathDetails implements Serializable {

    private String rank;
    /**
     * Starts as an empty list, so a response without "stores" still yields a non-null, empty list.
     */
    private List<StoreRank> stores = new ArrayList<>();
    private int target;
    private int yourSkill;
    private String followUrl;
    private String previewUrl;

    public String getRank() {
        return rank;
    }

    public List<StoreRank> getStores() {
        return stores;
    }

    public int getYourSkill() {
        return yourSkill;
    }

    public void setFollowUrl(String followUrl) {
        this.followUrl = followUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setStores(List<StoreRank> stores) {
        this.stores = stores;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setYourSkill(int yourSkill) {
        this.yourSkill = yourSkill;
    }

    public static JobPathDetails parse(String json) {

        if (json == null)
            return null;

        JobPathDetails details = new JobPathDetails();

        try {
            JSONObject jo = new JSONObject(json);

            // The rank sits inside an "academy" object; if that object has no "rank", the field
            // becomes an empty string.
            if (jo.has("academy")) {
                JSONObject academy = jo.optJSONObject("academy");
                details.setRank(academy.optString("rank", ""));
            }

            if (jo.has("stores")) {
                JSONArray stores = jo.getJSONArray("stores");
                details.setStores(StoreRank.parseList(stores.toString()));
            }

            // optInt gives 0 when a key is missing or not numeric.
            details.setTarget(jo.optInt("target"));
            details.setYourSkill(jo.optInt("yourSkill"));

            if (jo.has("url")) {

                JSONObject url = jo.optJSONObject("url");

                details.setFollowUrl(url.optString("follow", ""));
                details.setPreviewUrl(url.optString("preview", ""));
            }

            return details;
        } catch (Exception e) {
            return null;
        }
    }

}
