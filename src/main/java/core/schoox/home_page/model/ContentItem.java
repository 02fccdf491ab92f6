/*
 * Turns a JSON array of content entries into ContentItem objects. parseList walks the array and
 * passes each element's text to parseItem, which reads every field with the lenient opt* getters,
 * so absent keys become 0, false or an empty string. The nested "type" and "user" objects go to
 * ContentType.parse and ContentOwner.parse. A malformed array is logged and yields an empty list,
 * and any element whose parse throws is left out without stopping the rest. The setters are filled
 * by the parser, and the getters expose the result to callers.
 */
package core.schoox.home_page.model;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentItem implements Serializable {
    private int id;
    private String title;
    private String image;
    private String url;
    /**
     * Filled from the JSON key "save", not "save_text".
     */
    private String saveText;
    private String shareUrl;
    private boolean canFavorite;
    private int viewCount;
    /**
     * Stays null unless the JSON holds a real value for "download_url".
     */
    private String downloadUrl;
    /**
     * Null when "save_url" is absent or an explicit JSON null.
     */
    private String saveUrl;
    private boolean shareAdvanced;
    private String permaLink;
    private String fileExtension;
    private boolean viewsCountHidden;
    private boolean playable;
    private boolean favorite;
    private String fileSize;
    private int fileHeight;
    private ContentType type;
    private ContentOwner user;
    private String viewClass;
    private String viewTarget;
    /**
     * Raw text of the "provider" key. When that key holds an object, optString gives the object's
     * JSON text, and its name goes separately into providerName.
     */
    private String provider;
    private boolean canShare;
    private boolean showPrivateShare;
    /**
     * Left null unless "provider" is a JSON object.
     */
    private String providerName;

    /**
     * Returns null for null input, or when any step below throws. parseList relies on that null to
     * skip the element.
     */
    private static ContentItem parseItem(String data) {
        if (data == null) {
            return null;
        }

        ContentItem obj = new ContentItem();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt gives 0 for a missing or non-numeric id, so 0 can mean the id was absent.
            obj.setId(jsonObject.optInt("id"));
            obj.setTitle(jsonObject.optString("title"));
            obj.setImage(jsonObject.optString("image"));
            obj.setUrl(jsonObject.optString("url"));
            obj.setSaveText(jsonObject.optString("save"));
            obj.setShareUrl(jsonObject.optString("share_url"));
            obj.setCanFavorite(jsonObject.optBoolean("can_favorite"));
            obj.setViewCount(jsonObject.optInt("view_count"));

            // Handle nullable download_url
            if (jsonObject.has("download_url") && !jsonObject.optString("download_url").equals("null")) {
                // Reached only for a real value. An explicit JSON null reads back from optString
                // as the text "null", so without the check the field would hold that text instead
                // of staying null.
                obj.setDownloadUrl(jsonObject.optString("download_url"));
            }

            // Handle nullable save_url
            if (jsonObject.has("save_url") && !jsonObject.optString("save_url").equals("null")) {
                // The null fallback only applies to a missing key, and has() was checked just
                // above, so this reads the stored value.
                obj.setSaveUrl(jsonObject.optString("save_url", null));
            } else {
                // Makes a missing key and a JSON null both end as null, even if the object was
                // reused.
                obj.setSaveUrl(null);
            }

            obj.setShareAdvanced(jsonObject.optBoolean("share_advanced"));
            obj.setPermaLink(jsonObject.optString("perma_link"));
            obj.setFileExtension(jsonObject.optString("file_extension"));
            obj.setViewsCountHidden(jsonObject.optBoolean("views_count_hidden"));
            obj.setPlayable(jsonObject.optBoolean("playable"));
            // This key is camel-case "isFavorite", unlike the snake-case keys around it.
            obj.setFavorite(jsonObject.optBoolean("isFavorite"));
            obj.setFileSize(jsonObject.optString("file_size"));
            obj.setFileHeight(jsonObject.optInt("file_height"));
            // "type" and "user" must both be JSON objects. optJSONObject returns null otherwise,
            // toString on it throws, and the catch makes the whole item null, so parseList drops
            // it.
            obj.setType(ContentType.parse(jsonObject.optJSONObject("type").toString()));
            obj.setUser(ContentOwner.parse(jsonObject.optJSONObject("user").toString()));
            // The explicit "" fallback gives the same result as the one-argument optString for a
            // missing key.
            obj.setViewClass(jsonObject.optString("view_class", ""));
            obj.setViewTarget(jsonObject.optString("view_target", ""));
            obj.setProvider(jsonObject.optString("provider", ""));
            if (jsonObject.has("provider") && jsonObject.optJSONObject("provider") != null) {
                // Only an object-valued provider gets here. A plain string provider leaves
                // providerName null.
                obj.setProviderName(jsonObject.optJSONObject("provider").optString("name"));
            }
            obj.setCanShare(jsonObject.optBoolean("can_share"));
            obj.setShowPrivateShare(jsonObject.optBoolean("show_private_share"));

            return obj;
        } catch (Exception ignored) {
            return null;
        }

    }

    /**
     * Never returns null. For example, an array of three entries where the second lacks a "user"
     * object yields a list of two. Unparsable text is logged and gives an empty list.
     */
    public static List<ContentItem> parseList(String data) {
        List<ContentItem> newList = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into text and parsed again on its own. A non-object
                // element fails in parseItem and is skipped.
                ContentItem my = ContentItem.parseItem(array.get(i).toString());
                if (my != null) {
                    newList.add(my);
                }
            }

            return newList;
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return new ArrayList<>();
        }

    }

    public void setCanFavorite(boolean canFavorite) {
        this.canFavorite = canFavorite;
    }

    public void setCanShare(boolean canShare) {
        this.canShare = canShare;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public void setUser(ContentOwner user) {
        this.user = user;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileHeight(int fileHeight) {
        this.fileHeight = fileHeight;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPermaLink(String permaLink) {
        this.permaLink = permaLink;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setSaveText(String saveText) {
        this.saveText = saveText;
    }

    public void setSaveUrl(String saveUrl) {
        this.saveUrl = saveUrl;
    }

    public void setShareAdvanced(boolean shareAdvanced) {
        this.shareAdvanced = shareAdvanced;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShowPrivateShare(boolean showPrivateShare) {
        this.showPrivateShare = showPrivateShare;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewClass(String viewClass) {
        this.viewClass = viewClass;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setViewTarget(String viewTarget) {
        this.viewTarget = viewTarget;
    }

    public void setViewsCountHidden(boolean viewsCountHidden) {
        this.viewsCountHidden = viewsCountHidden;
    }

    public ContentOwner getUser() {
        return user;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getFileSize() {
        return fileSize;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getPermaLink() {
        return permaLink;
    }

    public String getProvider() {
        return provider;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getSaveUrl() {
        return saveUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getViewClass() {
        return viewClass;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isCanFavorite() {
        return canFavorite;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isPlayable() {
        return playable;
    }

    public boolean isViewsCountHidden() {
        return viewsCountHidden;
    }
}
