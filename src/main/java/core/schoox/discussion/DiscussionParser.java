/*
 * Converts discussion JSON into DiscussionComment and DiscussionSummary objects. The single-object
 * methods read required keys with get calls, which throw JSONException when a key is missing, and
 * read optional keys with opt calls and defaults. The list methods parse a string, loop over
 * arrays and hand each element to the single-object methods. Failures are handled differently:
 * parseComment returns null without logging, and parseSummary logs the error and returns null. The
 * list methods return null for null input or a broken outer structure, but an element that fails
 * on its own is added to the list as null.
 */
package core.schoox.discussion;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionParser {
    public static DiscussionComment parseComment(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        DiscussionComment item = new DiscussionComment();

        try {

            item.setDiscussionId(jsonObject.getInt("discussion_id"));
            item.setDateAdded(jsonObject.getString("date_add"));
            // Optional keys: votes and userVote default to 0, and approved defaults to true, so a
            // comment without that flag counts as approved.
            item.setVotes(jsonObject.optInt("votes", 0));
            item.setUserId(jsonObject.getLong("user_id"));
            item.setCommentText(jsonObject.getString("comment"));
            // Joins the two names with one space; firstname "A" and lastname "B" give "A B". If
            // either key is missing, the whole comment fails.
            item.setAuthorName(jsonObject.getString("firstname") + " " + jsonObject.getString("lastname"));
            item.setPictureUrl(jsonObject.getString("picture_url"));
            item.setCommentId(jsonObject.getInt("comment_id"));
            item.setProfessor(jsonObject.getBoolean("is_professor"));
            item.setCurrentUser(jsonObject.getBoolean("me"));
            item.setTimestamp(jsonObject.getDouble("timestamp"));
            item.setDeleted(jsonObject.getBoolean("delete"));
            item.setUserVote(jsonObject.optInt("userVote", 0));
            item.setApproved(jsonObject.optBoolean("approved", true));

            // With no replies object the count is 0, so no reply is parsed.
            if (jsonObject.has("replies")) {
                item.setReplyCount(jsonObject.getJSONObject("replies").getInt("count"));
            } else {
                item.setReplyCount(0);
            }

            // Only the first reply is parsed
            if (item.getReplyCount() > 0) {
                // Recursive. If the first reply fails, it becomes null but the parent comment is
                // still returned. If count is positive but the data array is empty,
                // getJSONObject(0) throws and the parent comment is null.
                item.setReply(parseComment(jsonObject.getJSONObject("replies").getJSONArray("data").getJSONObject(0)));
            }

        } catch (JSONException e) {
            // Returns null without logging, unlike the other parse methods.
            return null;
        }
        return item;
    }

    public static ArrayList<DiscussionComment> parseComments(String strJson) {
        if (strJson == null) {
            return null;
        }

        ArrayList<DiscussionComment> result = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(strJson);
            // The top level must contain a "comments" array; without one the whole result is null.
            JSONArray items = json.getJSONArray("comments");

            for (int i = 0; i < items.length(); ++i) {
                JSONObject jsonObject = items.getJSONObject(i);
                // A comment that fails to parse is added as null, so the list keeps one element
                // per array entry.
                result.add(parseComment(jsonObject));
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return null;
        }
        return result;
    }

    public static DiscussionSummary parseSummary(JSONObject jsonObject) {
        // jsonObject must be non-null: only JSONException is caught, and there is no null check.
        DiscussionSummary item = new DiscussionSummary();

        try {
            item.setVotes(jsonObject.optInt("votes", 0));
            item.setPosts(jsonObject.getInt("posts"));
            item.setViews(jsonObject.getInt("views"));
            item.setDeleted(jsonObject.getBoolean("delete"));
            // optString returns an empty string, not null, when the key is missing.
            item.setDateStart(jsonObject.optString("dateStart"));
            item.setDateLastInsert(jsonObject.optString("dateLastInsert"));
            item.setDiscussionId(jsonObject.getInt("discussionId"));
            item.setDiscussionTitle(jsonObject.getString("discussionTitle"));
            item.setSourceId(jsonObject.getInt("sourceId"));
            item.setApproved(jsonObject.optBoolean("approved", true));

            // read_only is applied only when present; otherwise the field stays false.
            if (jsonObject.has("read_only")) {
                item.setReadOnly(jsonObject.getBoolean("read_only"));
            }

        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return null;
        }
        return item;
    }

    /**
     * Merges summaries from three optional sources, in this order: the "lectures" array, the
     * "general.data" array and the top-level "data" array. For example,
     * {"lectures":[a],"data":[b,c]} gives [a, b, c]. If none of these keys is present, the result
     * is an empty list, not null.
     */
    public static ArrayList<DiscussionSummary> parseSummaries(String strJson) {
        if (strJson == null) {
            return null;
        }

        ArrayList<DiscussionSummary> result = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(strJson);

            if (json.has("lectures")) {
                for (int i = 0; i < json.getJSONArray("lectures").length(); ++i) {
                    JSONObject jsonObject = json.getJSONArray("lectures").getJSONObject(i);
                    result.add(parseSummary(jsonObject));
                }
            }

            if (json.has("general")) {
                for (int i = 0; i < json.getJSONObject("general").getJSONArray("data").length(); ++i) {
                    JSONObject jsonObject = json.getJSONObject("general").getJSONArray("data").getJSONObject(i);
                    result.add(parseSummary(jsonObject));
                }
            }

            if (json.has("data")) {
                for (int i = 0; i < json.getJSONArray("data").length(); i++) {
                    JSONObject jsonObject = json.getJSONArray("data").getJSONObject(i);
                    result.add(parseSummary(jsonObject));
                }
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return null;
        }
        return result;
    }
}
