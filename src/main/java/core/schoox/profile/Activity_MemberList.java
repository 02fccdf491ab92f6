/*
 * Shows a paged, searchable list of academy members or, in friends mode, friends, and lets the
 * owner of a friends list remove rows with an undo. onCreate reads mode, ids and query from the
 * intent or saved state, then builds the list and its scroll listener; onResume starts the first
 * load. Every load goes through loadMembers, which records its LoadMembersTask as current, and
 * only that task's page is appended. hasMore and the adapter's footer flag together decide whether
 * scrolling asks for the next page. A removed row disappears at once, and DeleteFriendTask runs
 * only when the undo snackbar closes without UNDO.
 */
package core.schoox.profile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MemberList extends SchooxActivity implements ConnectionsAdapter.ConnectionListener {

    ConnectionsAdapter memberAdapter;
    /**
     * Every check is mode == 1, so any other value behaves as members mode.
     */
    private int mode; /*0:members, 1:friends*/
    private TextView emptyView;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    private ArrayList<MemberItem> members;
    /**
     * Written by LoadMembersTask on its background thread; while false, the scroll listener never
     * asks for another page.
     */
    private boolean hasMore = false;
    /**
     * Holds the search text already URL-encoded; it goes into request URLs as-is and is saved that
     * way, so a restored query is not encoded again.
     */
    private String query;
    /**
     * Created in onCreate before setupSearch, because the text watcher posts its delayed search on
     * it.
     */
    private Handler handler;
    /**
     * Latest load request; when any other LoadMembersTask finishes, its onPostExecute returns
     * without touching the list.
     */
    private LoadMembersTask currentTask;
    /**
     * Read directly, together with academyId, by UndoSnackbarCallback when it starts
     * DeleteFriendTask.
     */
    long userId;
    long academyId;


    // search members
    private void setupSearch() {
        searchInput = (EditText) findViewById(ViewIds.search_input);
        searchInput.setHint(SchooxUtils.translate("Search"));
        searchInput.setTypeface(SchooxUtils.typeface);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Spaces become '+' before encoding, and the encoder then writes each '+' as %2B:
                // "ann lee" ends up as "ann%2Blee". If encoding throws, the trimmed, unencoded
                // text stays in query.
                query = s.toString().trim();
                try {
                    query = URLEncoder.encode(query.replace(" ", "+"), "UTF-8");
                } catch (Exception ignored) {

                }

                // Debounce: each keystroke clears everything pending on the handler and schedules
                // a search 1000 ms later, so quickly typing "abc" fires a single load.
                final long time = System.currentTimeMillis() + 1000;
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The deadline check drops a run that fires early; the load reads the
                        // field query, so it always uses the latest text.
                        if (System.currentTimeMillis() >= time) {
                            loadMembers(query, 0);
                        }

                    }

                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }

        });
    }

    // load members for query "search" starting from offset
    private void loadMembers(String search, int offset) {
        // setLoading runs while old rows are still counted, so it hides the spinner; the offset-0
        // branch below then forces the spinner back on.
        setLoading(true);
        if (offset == 0) {
            progressBar.setVisibility(View.VISIBLE);
            // Both lists are emptied so the first page of a new search is not appended to old
            // results.
            members.clear();
            memberAdapter.getItems().clear();
            memberAdapter.notifyDataSetChanged();
        }

        // The task becomes current before it starts, so an older task still running is ignored
        // when it finishes.
        LoadMembersTask task = new LoadMembersTask(search, offset, academyId, userId, mode == 1);
        currentTask = task;
        addTask(task.execute());
    }

    /**
     * The same keys except "members" are written in onSaveInstanceState. "members" may be absent,
     * in which case onResume treats null as "not loaded yet" and fetches.
     */
    private void readArguments(Bundle args) {
        mode = args.getInt("mode", 0);
        // An empty default query loads the unfiltered first page.
        query = args.getString("query", "");
        members = (ArrayList<MemberItem>) args.getSerializable("members");
        userId = args.getLong("userId");
        academyId = args.getLong("academyId");
    }

    // add members to the adapter
    private void addMembers(ArrayList<MemberItem> members) {
        // The page is appended to the activity's list, which is then handed whole to the adapter,
        // so the adapter shows every page loaded so far.
        this.members.addAll(members);
        memberAdapter.setItems(this.members);
        memberAdapter.notifyDataSetChanged();
    }

    // set whether the list is loading data
    private void setLoading(boolean loading) {
        // The empty text shows only when idle with no rows, and the spinner only while loading
        // with no rows; otherwise the footer row signals loading. The footer flag is also the
        // in-flight guard read by the scroll listener.
        emptyView.setVisibility(!loading && memberAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
        progressBar.setVisibility(loading && memberAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        memberAdapter.setFooterEnabled(loading);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Delete friend task.
     */
    class DeleteFriendTask extends AsyncTask<String, Void, String> {

        private final long academyId;
        private final long userId;
        private final long friendId;
        private String friendsUrl = SchooxUtils.mobileApiUrl + "academies/ajax/friends.php";
        private String actionsUrl = SchooxUtils.mobileApiUrl + "friends/ajax/actions.php";

        /**
         * Instantiates a new Delete friend task.
         *
         * @param academyId the academy id
         * @param userId    the user id
         * @param friendId  the friend id
         */
        public DeleteFriendTask(long academyId, long userId, long friendId) {
            this.academyId = academyId;
            this.userId = userId;
            this.friendId = friendId;
        }

        @Override
        protected String doInBackground(String... params) {
            String url;
            HashMap<String, String> data = new HashMap<>();
            // A positive academy id uses the academy friends endpoint; zero or a negative id uses
            // the actions endpoint, with acadId sent as "undefined" and action "6".
            if (academyId > 0) {
                url = friendsUrl;
                data.put("acadId", String.valueOf(academyId));
                data.put("action", "deleteFriend");
            } else {
                url = actionsUrl;
                data.put("acadId", "undefined");
                data.put("action", "6");
            }

            data.put("userId", String.valueOf(userId));
            data.put("deleteId", String.valueOf(friendId));
            String result = ApiClient.INSTANCE.request(Activity_MemberList.this, url, 1, data, null, true);
            SchooxUtils.logDebug(result);
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            final Activity_MemberList activity = Activity_MemberList.this;
            try {
                // Null is checked before parsing. A body that is not JSON throws into the catch,
                // which shows the exception message.
                JSONObject delObject = result == null ? null : new JSONObject(result);
                // Refreshes the empty text and footer, since removing the row may have left the
                // list with no items.
                setLoading(false);

                if (result == null) {
                    SchooxUtils.showNetworkError(activity);
                } else if (delObject.has("error")) {
                    SchooxUtils.showSnackbar(activity, delObject.getString("error"));
                } else {
                    // Success is announced with a local broadcast whose action is the string "26"
                    // and whose extra removedFriendId holds the deleted id.
                    Intent intent = new Intent(String.valueOf(26));
                    intent.putExtra("removedFriendId", friendId);
                    LocalBroadcastManager.getInstance(Activity_MemberList.this).sendBroadcast(intent);
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showSnackbar(activity, e.getMessage());
            }
        }
    }


    @Override
    public void onRemoveClick(final MemberItem friend) {
        // The row is removed from the list immediately. The server delete waits until
        // UndoSnackbarCallback sees a timeout, swipe or replacement dismissal, and an UNDO tap
        // reinserts it at the same index.
        int friendIndex = memberAdapter.getItems().indexOf(friend);
        memberAdapter.getItems().remove(friendIndex);
        memberAdapter.notifyDataSetChanged();
        UndoSnackbarCallback callback = new UndoSnackbarCallback(this, friendIndex, friend);
        // The snackbar is anchored to root_layout, and its callback carries out both the restore
        // and the server delete.
        Snackbar.make(findViewById(ViewIds.root_layout),
                "Friend removed!",
                Snackbar.LENGTH_LONG)
                .setCallback(callback)
                .setAction("UNDO", new View.OnClickListener() {
                    // Left empty because a tap dismisses the snackbar with DISMISS_EVENT_ACTION,
                    // and the callback then reinserts the row.
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }

    // load members
    private class LoadMembersTask extends AsyncTask<String, Void, ArrayList<MemberItem>> {

        private String requestUrl;

        // find members (or friends, if "friends" is true) starting from offset for query "search"
        public LoadMembersTask(String search, int offset, long acadId, long userId, boolean friends) {
            // Example: acadId 12, friends true and offset 40 give
            // ...friends.php?action=getAcadFriends&userId=…&offset=40&search=…&acadId=12. Without
            // a positive academy id, action 5 is used and the friends flag plays no part.
            if (acadId > 0) {
                requestUrl = SchooxUtils.mobileApiUrl + (friends ? "academies/ajax/friends.php?action=getAcadFriends" : "academies/ajax/members.php?action=getAcadMembers") +
                        "&userId=" + userId + "&offset=" + offset + "&search=" + search + (acadId > 0 ? "&acadId=" + acadId : "");
            } else {
                requestUrl = SchooxUtils.mobileApiUrl + "friends/ajax/actions.php?action=5&userId=" + userId + "&offset=" + offset + "&search=" + search;
            }
        }

        @Override
        protected ArrayList<MemberItem> doInBackground(String... params) {

            // perform request
            String result = ApiClient.INSTANCE.get(Activity_MemberList.this, requestUrl, true);
            SchooxUtils.logDebug(result);

            // process result
            try {
                // Expects an object holding a "data" array; a missing key or a body that is not
                // JSON returns null, which is shown as a network error.
                JSONObject object = new JSONObject(result);
                JSONArray array = object.getJSONArray("data");

                ArrayList<MemberItem> members = new ArrayList<>();

                for (int i = 0; i < array.length(); ++i) {
                    MemberItem item = MemberItem.fromJson(array.getJSONObject(i));
                    members.add(item);
                }

                // An explicit "more" flag decides paging; without it, any non-empty page counts as
                // possibly followed by another, so paging ends at the first empty page.
                if (object.has("more")) {
                    hasMore = object.optBoolean("more", false);
                } else {
                    hasMore = !members.isEmpty();
                }

                return members;

            } catch (JSONException e) {
                SchooxUtils.logError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<MemberItem> members) {

            // Results from a task that is no longer the latest request are dropped.
            if (this != currentTask) {
                return;
            }
            try {
                // On failure, loading is cleared so the footer and spinner are hidden and scroll
                // paging can resume.
                if (members == null) {
                    setLoading(false);
                    SchooxUtils.showNetworkError(Activity_MemberList.this);
                } else {
                    // Rows are added before setLoading(false), so the empty-view check sees the
                    // new count.
                    addMembers(members);
                    setLoading(false);
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_MemberList.this);
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the footer here keeps the scroll listener from staying blocked after a
            // cancelled load.
            setLoading(false);
            super.onCancelled();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_member_list);
        // Saved state takes precedence over the intent extras; both use the same keys.
        readArguments(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        handler = new Handler();
        String title = SchooxUtils.translate("Academy Members");
        // Friends mode shows "My Friends" for academy id -1 and "Academy Friends" otherwise;
        // members mode always shows "Academy Members".
        setToolbarTitle(mode == 1 ? (SchooxUtils.translate(academyId == -1 ? "My Friends" : "Academy Friends")) : title);
        setupSearch();
        emptyView = (TextView) findViewById(ViewIds.empty_text);
        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);

        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                layoutManager.getOrientation());
        Drawable d = ContextCompat.getDrawable(Activity_MemberList.this, DrawableIds.list_divider);
        DrawableCompat.setTint(d, ContextCompat.getColor(Activity_MemberList.this, ColorIds.divider_color));
        dividerItemDecoration.setDrawable(d);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);

        memberAdapter = new ConnectionsAdapter(this);
        // Remove actions appear only in friends mode, and only when the list belongs to the
        // signed-in user.
        memberAdapter.setShowActions(mode == 1 && userId == SchooxUtils.getUserId());

        recyclerView.setAdapter(memberAdapter);

        // Kept hidden until a load finishes; setLoading shows it then if no rows arrived.
        emptyView.setVisibility(View.INVISIBLE);
        emptyView.setText(mode == 1 ? SchooxUtils.translate("No friends found") : SchooxUtils.translate("No members found"));

        // load more users when we reach the end of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads the next page when the last visible row is within 5 of the end: with 20
                // items and row 15 visible, 20 <= 20 starts a load at offset 20. The footer check
                // stops repeated scroll events from requesting the same page twice.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // end has been reached
                if (totalItemCount <= (lastVisibleItem + 5)) {
                    if (hasMore && !memberAdapter.isFooterEnabled()) {
                        loadMembers(query, totalItemCount);
                    }
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows loaded earlier by this instance are shown without a refetch. "members" is not saved,
        // so after recreation the list is null and is fetched again, as on the first load.
        if (members != null) {
            memberAdapter.setItems(members);
            memberAdapter.notifyDataSetChanged();
        } else {
            members = new ArrayList<>();
            loadMembers(query, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mode", mode);
        // The query is saved in its encoded form, as loadMembers expects it.
        outState.putString("query", query);
        outState.putLong("userId", userId);
        outState.putLong("academyId", academyId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(MemberItem member) {
        // Opens the tapped member's profile by id.
        ProfileLauncher.launchProfile(this, member.getId());
    }

}
