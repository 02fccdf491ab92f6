/*
 * Handles a group link by forwarding to a group discussion, a group wall post, or the group card
 * itself. restoreFromUri reads the required "group_id" and the optional stream, academy and
 * discussion ids. loadContent returns early when the group id is negative or checkAcademy rejects
 * the academy; otherwise it runs GroupCardTask. The card is fetched even when the link points to a
 * discussion or post. On success the task stores it in group and calls openTarget, which picks the
 * destination from discussionId, then stream, then the card. When the card cannot be obtained, the
 * task reports a deleted group, offers a retry, or shows a snackbar.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.groups.Activity_GroupCard;
import core.schoox.groups.GroupCard;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class Activity_EmailGroupCard extends Activity_EmailBase {

    /**
     * Set only by GroupCardTask on success; it is passed to Activity_GroupCard when neither a
     * discussion nor a stream is given.
     */
    private GroupCard group;
    private int groupId;
    private int academyId;
    private int stream;
    private int discussionId;
    /**
     * Read as the raw "email_signup" query value and may be null; it is kept only through saved
     * state.
     */
    private String emailSignup;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putInt("group_id", groupId);
        bundle.putInt("acadId", academyId);
        bundle.putInt("stream", stream);
        bundle.putInt("discussionId", discussionId);
        bundle.putString("email_signup", emailSignup);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle arguments) {
        SchooxUtils.setSortBundle(arguments);
    }

    @Override
    protected void loadContent() {
        if (groupId < 0 || !checkAcademy(academyId))
            return;

        String url = SchooxUtils.mobileApiUrl + "mobile/groups.php?action=get_group_card&groupId=" + groupId;
        new GroupCardTask(url).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("group_id", groupId);
        outState.putInt("acadId", academyId);
        outState.putInt("stream", stream);
        outState.putInt("discussionId", discussionId);
        outState.putString("email_signup", emailSignup);
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent;
        // A discussion id wins over a stream: a link with discussionId 4 and stream 2 opens the
        // discussion.
        if (discussionId > 0) {
            // Hands off to the discussion link handler, using the same "group_id" and
            // "discussion_id" keys that handler saves its state under.
            intent = new Intent(this, Activity_EmailDiscussion.class);
            Bundle bundle = new Bundle();
            bundle.putInt("group_id", groupId);
            bundle.putInt("discussion_id", discussionId);
            intent.putExtras(bundle);
        } else if (stream > 0) {
            // A stream link is forwarded to the wall-post handler, marked as a group post and
            // given the academy id.
            intent = new Intent(this, Activity_EmailWallPost.class);
            intent.putExtra("stream", stream);
            intent.putExtra("isGroup", true);
            intent.putExtra("acadId", academyId);
        } else {
            intent = new Intent(this, Activity_GroupCard.class);
            intent.putExtra("group", group);
            intent.putExtra("acadId", academyId);
        }

        // With "retry" set, the chosen screen starts a fresh task that clears the old one.
        if(super.buildArguments().getBoolean("retry"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);
        groupId = savedInstanceState.getInt("group_id");
        academyId = savedInstanceState.getInt("acadId");
        stream = savedInstanceState.getInt("stream");
        discussionId = savedInstanceState.getInt("discussionId");
        emailSignup = savedInstanceState.getString("email_signup");
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        // group_id is required; if it is missing or not a number, an error is shown, unlike the
        // optional parameters below.
        groupId = getIntParam(uri, "group_id", -1);
        if (groupId < 0)
            showErrorDialog(SchooxUtils.translate("Something unexpected happened"));
        emailSignup = uri.getQueryParameter("email_signup");
        try {
            // A missing or non-numeric stream becomes 0, which means no wall post.
            stream = Integer.parseInt(uri.getQueryParameter("stream"));
        } catch (Exception e) {
            stream = 0;
        }
        try {
            academyId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            academyId = -1;
        }
        // "discussionId" is tried first and "discussion_id" second; when both are missing or
        // invalid the value is 0, which means no discussion.
        try {
        discussionId = Integer.parseInt(uri.getQueryParameter("discussionId"));
        } catch (Exception e) {
            try {
                discussionId = Integer.parseInt(uri.getQueryParameter("discussion_id"));
            } catch (Exception e2) {
                discussionId = 0;
            }
        }

    }

    /**
     * Fetches the group card in the background. groupDeleted is written in doInBackground and read
     * in onPostExecute, which runs after it.
     */
    private class GroupCardTask extends AsyncTask<String, Void, GroupCard> {
        private final String url;
        private boolean groupDeleted = false;

        public GroupCardTask(String url) {
            this.url = url;
        }

        @Override
        protected GroupCard doInBackground(String... params) {
            GroupCard mGroupCard = null;
            try {
                String result = ApiClient.INSTANCE.executeGet(Activity_EmailGroupCard.this, url, true);

                if (result != null) {
                    // Only an "error" value that contains "invalid group id", in any letter case,
                    // marks the group as deleted; other bodies go on to GroupCard.fromJson.
                    if (new JSONObject(result).has("error") && new JSONObject(result).getString("error").toLowerCase().contains("invalid group id")) {
                        groupDeleted = true;
                        return null;
                    } else
                        mGroupCard = GroupCard.fromJson(new JSONObject(result), getCourseParser());
                }
            } catch (Exception e) {
                // This one will pass down a null groupcard
            }

            // Null when the body is null, when the group is deleted, or when any exception is
            // thrown while parsing.
            return mGroupCard;
        }

        @Override
        protected void onPostExecute(GroupCard groupCard) {
            Activity_EmailGroupCard activity = Activity_EmailGroupCard.this;
            try {
                // Checks run in this order: a loaded card opens the target, then the deleted case,
                // then no network with a retry, then a generic snackbar.
                if (groupCard != null) {
                    group = groupCard;
                    activity.openTarget();
                } else if (groupDeleted) {
                    activity.showErrorDialog(SchooxUtils.translate("This group has been deleted by the administrator"));
                } else if (!SchooxUtils.hasNetwork(activity)) {
                    showRetryDialog();
                } else
                    SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened"));
            } catch (Exception e) {
                // Any exception here, including one from openTarget, falls back to the generic
                // snackbar.
                SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened"));
            }
        }
    }
}
