/*
 * Reads its course, group, forum and permission arguments in onCreate, then requests the topic
 * list through a BoardRequestTask each time its view is built. The same task class serves reads
 * and moderation: without params it GETs the list and shows it, with params it POSTs a pin,
 * approve or delete action and reloads the list once that succeeds. Topic rows call back here to
 * open comments or to moderate, and CreateTopicFragment reports a new topic, which is put at the
 * top without a reload. A course id above 0 selects the course requests; otherwise the group ones
 * are used.
 */
package core.schoox.course_card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.discussion.Activity_Comments;
import core.schoox.discussion.CreateTopicFragment;
import core.schoox.discussion.DiscussionParser;
import core.schoox.discussion.DiscussionSummary;
import core.schoox.discussion.TopicAdapter;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The discussion board of a course (or of a group when the course id is 0): lists its topics,
 * opens a topic's comments, lets the user start a topic unless the board is read-only, and lets
 * moderators pin, approve and delete topics.
 */
public class CourseDiscussionFragment extends CategoryFragment implements TopicAdapter.TopicActionListener, CreateTopicFragment.CreateTopicListener {
    /**
     * Path relative to SchooxUtils.mobileApiUrl, shared by the list GET and the action POST.
     */
    private static final String BOARD_URL = "mobile/discussionBoard.php";
    private int courseId;
    private int groupId;
    private int forumId;
    private boolean canCreate;
    private boolean readOnly;
    /**
     * Only the topics on screen, without deleted ones; positions passed back by the adapter index
     * into this list.
     */
    private final ArrayList<DiscussionSummary> topics = new ArrayList<>();
    private TopicAdapter adapter;
    private RecyclerView topicsList;
    private ProgressBar progressBar;
    private TextView emptyText;
    /**
     * The latest list request, kept so onDestroyView can cancel it.
     */
    private AsyncTask<String, Void, String> loadTask;

    public static CourseDiscussionFragment newInstance(int courseId, int groupId, boolean canCreate, boolean readOnly, int forumId) {
        CourseDiscussionFragment fragment = new CourseDiscussionFragment();
        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        args.putInt("groupId", groupId);
        args.putBoolean("canCreate", canCreate);
        args.putBoolean("readOnly", readOnly);
        args.putInt("forumId", forumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments written by newInstance; a missing key reads as 0 or false.
        courseId = getArguments().getInt("courseId");
        groupId = getArguments().getInt("groupId");
        canCreate = getArguments().getBoolean("canCreate");
        readOnly = getArguments().getBoolean("readOnly");
        forumId = getArguments().getInt("forumId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_course_discussion, container, false);
        topicsList = (RecyclerView) v.findViewById(ViewIds.topicsList);
        topicsList.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = (ProgressBar) v.findViewById(ViewIds.progress_bar);
        emptyText = (TextView) v.findViewById(ViewIds.emptyText);
        emptyText.setText(SchooxUtils.translate("No topics yet"));
        Button createButton = (Button) v.findViewById(ViewIds.createTopicButton);
        createButton.setText(SchooxUtils.translate("New Topic"));
        // Shown only when creating is allowed and the board is not read-only.
        createButton.setVisibility(canCreate && !readOnly ? View.VISIBLE : View.GONE);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateTopicFragment.newInstance(getActivity(), CourseDiscussionFragment.this, courseId, groupId)
                        .show(getChildFragmentManager(), "New Topic");
            }
        });
        // Loading here requests the list again whenever the view is rebuilt, for example when the
        // fragment returns from the back stack.
        loadTopics();
        return v;
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a late reply never
        // reaches the views of a destroyed layout.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    private void loadTopics() {
        progressBar.setVisibility(View.VISIBLE);
        // Example: courseId 12 and forumId 3 give "?action=get_topics&courseId=12&forumId=3";
        // courseId 0 and groupId 7 give "?action=get_topics_group&groupId=7".
        String url = SchooxUtils.mobileApiUrl + BOARD_URL + (courseId > 0
                ? "?action=get_topics&courseId=" + courseId + "&forumId=" + forumId
                : "?action=get_topics_group&groupId=" + groupId);
        loadTask = new BoardRequestTask(null).execute(url);
    }

    private void showTopics(ArrayList<DiscussionSummary> loaded) {
        progressBar.setVisibility(View.GONE);
        // Null means the request or the parsing failed; the topics shown before are left in place.
        if (loaded == null) {
            SchooxUtils.showNetworkError(getActivity());
            return;
        }
        // Null entries and topics marked deleted are dropped, so the positions the adapter reports
        // match this filtered list.
        topics.clear();
        for (DiscussionSummary topic : loaded) {
            if (topic != null && !topic.isDeleted()) {
                topics.add(topic);
            }
        }
        // Course boards list the lectures' topics before the general ones, under two headers. The
        // moderation buttons stay hidden: the board's reply carries no moderator rights.
        adapter = new TopicAdapter(getContext(), topics, this, false, courseId > 0, false);
        topicsList.setAdapter(adapter);
        // The empty message shows only when nothing is left after filtering.
        emptyText.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Sends a moderation action on a topic; the list is loaded again once it succeeds. */
    private void sendTopicAction(String action, int position) {
        HashMap<String, String> params = new HashMap<>();
        // Group boards use the same action names with "_group" appended, so "pin_topic" becomes
        // "pin_topic_group".
        params.put("action", courseId > 0 ? action : action + "_group");
        // The position must be valid in topics, the list the adapter was built from.
        params.put("discussionId", String.valueOf(topics.get(position).getDiscussionId()));
        if (courseId > 0) {
            params.put("courseId", String.valueOf(courseId));
        } else {
            params.put("groupId", String.valueOf(groupId));
        }
        progressBar.setVisibility(View.VISIBLE);
        new BoardRequestTask(params).execute(SchooxUtils.mobileApiUrl + BOARD_URL);
    }

    @Override
    public void onMore(int position) {
        DiscussionSummary topic = topics.get(position);
        Intent intent = new Intent(getActivity(), Activity_Comments.class);
        Bundle args = new Bundle();
        args.putInt("discussionId", topic.getDiscussionId());
        args.putString("topicTitle", topic.getDiscussionTitle());
        args.putString("topicInfo", topic.getDateStart());
        // Comments open read-only when either the whole board or this topic is read-only.
        args.putBoolean("readOnly", readOnly || topic.isReadOnly());
        if (courseId > 0) {
            args.putInt("courseId", courseId);
        } else {
            args.putInt("groupId", groupId);
        }
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onPin(int position) {
        sendTopicAction("pin_topic", position);
    }

    @Override
    public void onApprove(int position) {
        sendTopicAction("approve_topic", position);
    }

    @Override
    public void onDelete(int position) {
        sendTopicAction("delete_topic", position);
    }

    @Override
    public void onTopicCreated(DiscussionSummary newTopic) {
        // Put first so the new topic shows at the top without asking the server again.
        topics.add(0, newTopic);
        // The adapter is null until the first list reply has arrived.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onNeedsApproval() {
        SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("Your topic will be visible after it is approved"));
    }

    /**
     * GETs the topic list (no params) or POSTs a topic action (params); a list reply is shown, an
     * action reply reloads the list.
     */
    private class BoardRequestTask extends AsyncTask<String, Void, String> {
        private final HashMap<String, String> params;

        BoardRequestTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected String doInBackground(String... urls) {
            // No params means a list read, sent as GET; otherwise the params are POSTed as a topic
            // action.
            if (params == null) {
                return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), urls[0], true);
            }
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), urls[0], 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply can arrive after the fragment has left its activity; returning then keeps
            // it away from getActivity and the views.
            if (!isAdded()) {
                return;
            }
            if (params == null) {
                showTopics(DiscussionParser.parseSummaries(result));
                return;
            }
            try {
                // Success means a non-null reply that parses as a JSON object without an "error"
                // key; the list is then loaded again, which keeps the progress bar showing.
                // Anything else, including text that does not parse, ends in the network error
                // below.
                if (result != null && !new JSONObject(result).has("error")) {
                    loadTopics();
                    return;
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            progressBar.setVisibility(View.GONE);
            SchooxUtils.showNetworkError(getActivity());
        }
    }
}
