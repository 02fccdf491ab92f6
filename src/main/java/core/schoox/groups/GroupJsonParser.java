/*
 * Static helpers that turn groups API JSON into model lists and flags. The flag readers default to
 * false when a key is absent. parseCategories logs any error and returns what it parsed so far,
 * and the array parsers hand each element to the model's own factory method.
 */
package core.schoox.groups;

import java.util.ArrayList;

import core.schoox.content_library.Category;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GroupJsonParser {
    static boolean hasItems(JSONArray items) {
        return items.length() > 0;
    }

    public static boolean isCreateAllowed(JSONObject root) {
        return root.optBoolean("create", false);
    }

    static String getRibbonImage(JSONObject root) throws JSONException {
        return root.getString("ribbonImage");
    }

    /**
     * Takes the raw response text. On a parse failure partway through, the categories already
     * added are kept, so the caller may get a partial or empty list but never null.
     */
    static ArrayList<Category> parseCategories(String result) {
        ArrayList<Category> list = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(result);
            JSONArray items = root.getJSONArray("categories");
            for (int i = 0; i < items.length(); i++) {
                list.add(ApiParser.parseContentCategory(items.getJSONObject(i), "", -1));
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return list;
    }

    /**
     * Each element's id is read as a string and then parsed, so a missing or non-numeric id throws
     * NumberFormatException out of this method. The photo field is stored as the evaluation's
     * comment.
     */
    static ArrayList<TrainingEvaluation> parseJobTrainingList(JSONArray items) {
        ArrayList<TrainingEvaluation> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject root = items.optJSONObject(i);
            TrainingEvaluation evaluation = new TrainingEvaluation();
            long id = Long.parseLong(root.optString("id"));
            evaluation.setId(id);
            evaluation.setComment(root.optString("photo", ""));
            evaluation.setName(root.optString("name", ""));
            list.add(evaluation);
        }
        return list;
    }

    static ArrayList<Member> parseMembers(JSONArray items) {
        ArrayList<Member> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(Member.fromJson(items.optJSONObject(i)));
        }
        return list;
    }

    static ArrayList<GroupCard> parseGroups(JSONArray items) {
        ArrayList<GroupCard> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(GroupCard.fromSummaryJson(items.optJSONObject(i)));
        }
        return list;
    }

    static boolean hasMore(JSONObject root) {
        return root.optBoolean("more", false);
    }
}
