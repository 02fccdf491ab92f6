/*
 * Opens the comments screen of a discussion topic from an emailed link. The ids come from saved
 * state, or from link parameters that each have a fallback key. loadContent always starts
 * TopicInfoTask; there is no academy or id check here. The task picks one of three endpoints from
 * the ids, parses the "info" object into the topic field, and then calls openTarget. openTarget
 * passes on the topic's title and start date together with either the course id or the group id.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.discussion.Activity_Comments;
import core.schoox.discussion.DiscussionParser;
import core.schoox.discussion.DiscussionSummary;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class Activity_EmailDiscussion extends Activity_EmailBase {

    private int groupId;
    private int courseId;
    private int discussionId;
    private int lectureId;
    /**
     * Filled by TopicInfoTask right before openTarget, which reads its title and start date.
     */
    private DiscussionSummary topic;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putInt("group_id", groupId);
        bundle.putInt("course_id", courseId);
        bundle.putInt("discussion_id", discussionId);
        bundle.putInt("lecture_id", lectureId);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle arguments) {
        SchooxUtils.setFilterBundle(arguments);
    }

    @Override
    protected void loadContent() {
        // Ids that were absent from the link arrive here as 0, and the task still runs with them.
        new TopicInfoTask(groupId, courseId, discussionId, lectureId).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("group_id", groupId);
        outState.putInt("course_id", courseId);
        outState.putInt("discussion_id", discussionId);
        outState.putInt("lecture_id", lectureId);
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent launchIntent = new Intent(this, Activity_Comments.class);
        Bundle bundle = new Bundle();
        // A positive course id takes precedence, so the group id is sent only for group
        // discussions.
        if (courseId > 0)
            bundle.putInt("courseId", courseId);
        else
            bundle.putInt("groupId", groupId);
        bundle.putString("topicTitle", topic.getDiscussionTitle());
        // The "topicInfo" extra carries the topic's start date.
        bundle.putString("topicInfo", topic.getDateStart());
        bundle.putInt("discussionId", discussionId);
        bundle.putInt("lectureId", lectureId);

        launchIntent.putExtras(bundle);

        // With "retry" set, the comments screen starts a fresh task that clears the previous one.
        if(super.buildArguments().getBoolean("retry"))
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launchIntent);

        finish();
    }

    @Override
    protected void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);
        groupId = savedInstanceState.getInt("group_id");
        courseId = savedInstanceState.getInt("course_id");
        discussionId = savedInstanceState.getInt("discussion_id");
        lectureId = savedInstanceState.getInt("lecture_id");
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        // Each id tries a first key and falls back to a second when the result is 0; a link with
        // "cid=12" and no "courseId" gives courseId 12. A real value of 0 also triggers the
        // fallback.
        groupId = getIntParam(uri, "group_id", 0);
        if ((courseId = getIntParam(uri, "courseId", 0)) == 0)
            courseId = getIntParam(uri, "cid", 0);
        if ((discussionId = getIntParam(uri, "discussionId", 0)) == 0)
            discussionId = getIntParam(uri, "id", 0);
        // The lecture id comes from "sourceId", or from "lid" when that is 0 or absent.
        if ((lectureId = getIntParam(uri, "sourceId", 0)) == 0)
            lectureId = getIntParam(uri, "lid", 0);
    }

    /**
     * Builds its request URL once in the constructor from the ids it is given, then returns the
     * raw response body.
     */
    protected class TopicInfoTask extends AsyncTask<String, String, String> {

        private String url;

        public TopicInfoTask(int groupId, int courseId, int discussionId, int lectureId) {
            // With courseId 5 and lectureId 9, the lecture form "lectureId=9&courseId=5" is used
            // and discussionId is ignored. A course id of 0 or less always selects the group
            // endpoint, whatever the other ids are.
            if (courseId > 0)
                if (lectureId > 0)
                    url = SchooxUtils.mobileApiUrl + "mobile/discussionBoard.php?action=get_topic_info&lectureId="+lectureId+"&courseId="+courseId;
                else
                    url = SchooxUtils.mobileApiUrl + "mobile/discussionBoard.php?action=get_topic_info&discussionId="+discussionId+"&courseId="+courseId;
            else url = SchooxUtils.mobileApiUrl + "mobile/discussionBoard.php?action=get_topic_info_group&discussionId="+discussionId+"&groupId="+groupId;
        }

        @Override
        protected String doInBackground(String... strings) {
            // A failed request returns null, which onPostExecute reports as a network error.
            return ApiClient.INSTANCE.executeGet(Activity_EmailDiscussion.this, url, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result shows the network error here and stops before parsing.
            if (result == null) {
                SchooxUtils.showNetworkError(Activity_EmailDiscussion.this);
                return;
            }

            try {
                JSONObject object = new JSONObject(result);
                // getJSONObject throws when "info" is missing; the catch below then shows the
                // network error instead of opening the screen.
                object = object.getJSONObject("info");
                topic = DiscussionParser.parseSummary(object);
                // Called only after topic is assigned, because openTarget dereferences it.
                openTarget();
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_EmailDiscussion.this);
            }

        }
    }
}
