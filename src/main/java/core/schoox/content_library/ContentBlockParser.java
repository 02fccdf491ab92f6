/*
 * Turns the server's JSON reply into a list of ContentItem objects, one per entry of data.blocks,
 * each with a flat list of its categories. parseBlocks walks the blocks and passes every category
 * object, and every object under its subCategories, to parseCategory, along with the parent's name
 * and id for the children. The result is null when anything in the reply fails to parse.
 */
package core.schoox.content_library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

/**
 * Parses the content blocks and their categories from a JSON response.
 */
public class ContentBlockParser {

    /**
     * Returns null rather than a partial list on any exception, such as a missing data object,
     * blocks array or categories array, so callers must treat null apart from an empty list.
     */
    public static ArrayList<ContentItem> parseBlocks(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString).getJSONObject("data");
            ArrayList<ContentItem> items = new ArrayList<>();
            JSONArray blocks = json.getJSONArray("blocks");
            for (int i = 0; i < blocks.length(); i++) {
                ContentItem contentItem = new ContentItem();
                JSONObject blocksJSON = blocks.getJSONObject(i);
                // The server keys map to setters that carry other names, for example "type" to the
                // permanent link.
                contentItem.setId(blocksJSON.optInt("id", 0));
                contentItem.setTitle(blocksJSON.optString("name", ""));
                contentItem.setEnabled(blocksJSON.optBoolean("write", false));
                contentItem.setUrl(blocksJSON.optString("academy_image", ""));
                contentItem.setHidden(blocksJSON.optBoolean("alwaysOpen", false));
                contentItem.setAcademyId(blocksJSON.optInt("academy_id", 0));
                contentItem.setDownloadable(blocksJSON.optBoolean("search", false));
                contentItem.setShared(blocksJSON.optBoolean("multiple", false));
                contentItem.setPublic(blocksJSON.optBoolean("more", false));
                contentItem.setPermanentLink(blocksJSON.optString("type", ""));

                JSONArray categories = blocksJSON.getJSONArray("categories");
                // Categories are added parent first, then its children, so categories A (children
                // A1, A2) and B give A, A1, A2, B; only one level of subCategories is read.
                for (int m = 0; m < categories.length(); m++) {
                    JSONObject categoryObject = categories.getJSONObject(m);
                    // Top-level categories get an empty parent name and parent id -1, which marks
                    // them as having no parent.
                    Category topLevelCategory = parseCategory(categoryObject, "", -1);
                    contentItem.addCategory(topLevelCategory);

                    if (categoryObject.has("subCategories")) {
                        JSONArray subCategories = categories.getJSONObject(m).getJSONArray("subCategories");
                        for (int x = 0; x < subCategories.length(); x++) {
                            Category subCategory = parseCategory(subCategories.getJSONObject(x),
                                    topLevelCategory.getName(),
                                    topLevelCategory.getId());
                            contentItem.addCategory(subCategory);
                        }
                    }
                }
                items.add(contentItem);
            }
            return items;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    /**
     * Reads id and name as required and web_id as optional with an empty default. A JSONException
     * is logged and the category is still returned with whatever fields were set before the
     * failure, so a missing name leaves only id and web_id filled.
     */
    public static Category parseCategory(JSONObject jsonObject, String parentName, int parentId) {
        Category category = new Category();
        try {
            category.setId(jsonObject.getInt("id"));
            category.setWebId(jsonObject.optString("web_id",""));
            category.setName(jsonObject.getString("name"));
            category.setParentId(parentId);
            category.setParentName(parentName);
            if (jsonObject.has("settings")) {
                // isWritable falls back to false when absent; a settings value that is not an
                // object throws and takes the catch path.
                if (jsonObject.getJSONObject("settings") != null)
                    category.setSelected(jsonObject.getJSONObject("settings").optBoolean("isWritable"));
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return category;
    }
}
