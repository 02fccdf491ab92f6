/*
 * Parses the server reply to a favourite toggle into a status, a message and a data part. The data
 * part is always attached. When the reply has a "data" object, parse fills in only its favourite
 * flag. The view model treats a new value as a signal to reload the library blocks.
 */
package core.schoox.content_library.browse;

import org.json.JSONObject;

public class FavoriteResponse {
    private int status;
    private String message;
    private FavoriteData data;

    public static FavoriteResponse parse(JSONObject json) {
        FavoriteResponse response = new FavoriteResponse();
        response.setStatus(json.optInt("status", 0));
        // These defaults match the fallback that FavoriteTask builds when the request or the JSON
        // fails.
        response.setMessage(json.optString("message", "Something unexpected happened"));

        JSONObject jData = json.optJSONObject("data");
        FavoriteResponse.FavoriteData data = new FavoriteResponse.FavoriteData();
        response.setData(data);
        if (jData != null) {
            // Read from "isFavorite"; false when that key is absent.
            data.setFavorite(jData.optBoolean("isFavorite", false));
        }

        return response;
    }

    public FavoriteData getData() {
        return data;
    }

    public void setData(FavoriteData data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * parse fills only favorite. accountId and resourceId keep their default of 0 unless a caller
     * sets them.
     */
    public static class FavoriteData {
        private long accountId;
        private long resourceId;
        private boolean favorite;

        public long getResourceId() {
            return resourceId;
        }

        public boolean isFavorite() {
            return favorite;
        }

        public void setAccountId(long accountId) {
            this.accountId = accountId;
        }

        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        public void setResourceId(long resourceId) {
            this.resourceId = resourceId;
        }
    }
}
