/*
 * Shows the notification list, pages it in from the server, opens the screen for a tapped
 * notification and marks items read. onCreateView starts a LoadNotificationsTask in mode "first";
 * the list's load-more callback starts more with the current list size as offset, and
 * onPostExecute replaces or appends to the shared notifications list and switches between progress
 * bar, list and empty button. A tap sends MarkReadTask for unread items, then routes by type code
 * through one if-else chain to an activity. The mark-all menu item opens a confirmation dialog
 * whose OK runs MarkAllReadTask, which on success flags every item read and rebinds the adapter.
 */
package core.schoox.push_notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import core.schoox.Activity_Home;
import core.schoox.HomeNavigator;
import core.schoox.Academy;
import core.schoox.LayoutIds;
import core.schoox.MenuResources;
import core.schoox.StringIds;
import core.schoox.ViewIds;
import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.emails.Activity_EmailCurriculum;
import core.schoox.emails.Activity_EmailDiscussion;
import core.schoox.emails.Activity_EmailEvent;
import core.schoox.emails.Activity_EmailGroupCard;
import core.schoox.emails.Activity_EmailJobTraining;
import core.schoox.emails.Activity_EmailPoll;
import core.schoox.emails.Activity_EmailSingleContent;
import core.schoox.emails.Activity_EmailSingleThread;
import core.schoox.emails.Activity_EmailWallPost;
import core.schoox.emails.Activity_JoinAcademy;
import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.profile.Activity_SystemBadges;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own row-click listener and as the listener for the mark-all dialog, so both
 * callbacks land on this instance.
 */
public class NotificationsFragment extends Fragment implements AdapterView.OnItemClickListener, AlertDialogFragment.OnDialogListener {

    private SharedPreferences prefs;
    private ProgressBar progressBar;
    private LoadMoreListView listView;
    private Button emptyButton;
    /**
     * Null until a first load returns items; after that it is the list that rows are indexed into,
     * that load-more appends to, and that each new adapter is built from.
     */
    private ArrayList<Notification2> notifications;
    /**
     * Built in onCreateView and used off the main thread by LoadNotificationsTask to turn a
     * response into a NotificationPage.
     */
    private ApiParser notificationParser;

    /**
     * Only the id given to the dialog in onOptionsItemSelected is acted on; OK starts
     * MarkAllReadTask and hands it to the host activity, which must be a SchooxActivity or the
     * cast throws, while Cancel does nothing.
     */
    @Override
    public void onDialogAction(String id, boolean confirm, Serializable data) {
        switch (id) {
            case "SchooxAlertDialogFragment":
                if (confirm) {
                    ((SchooxActivity) getActivity()).addAsyncTask(new MarkAllReadTask().execute());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called, so the mark-all item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuResources.notificationsMenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(LayoutIds.notificationsFragment, container, false);
        listView = (LoadMoreListView) v.findViewById(android.R.id.list);
        listView.setVisibility(View.GONE);
        // The offset is the number already held: with 20 rows loaded the next request asks from
        // offset 20, and the "loadmore" mode makes onPostExecute append instead of replace.
        listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                new LoadNotificationsTask().execute(SchooxUtils.mobileApiUrl + "mobile/notifications.php?action=get_notifications&version=3&offset=" + notifications.size(), "loadmore");
            }

        });
        listView.setOnItemClickListener(this);

        progressBar = (ProgressBar) v.findViewById(ViewIds.notificationsProgress);
        emptyButton = (Button) v.findViewById(ViewIds.notificationsEmptyButton);
        // Only the progress bar is visible until the first response decides between list and empty
        // button.
        progressBar.setVisibility(View.VISIBLE);
        emptyButton.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        notificationParser = new ApiParser(getActivity());
        prefs = getActivity().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        // First page, sent without an offset; "first" mode makes its result replace the list and
        // set a new adapter.
        new LoadNotificationsTask().execute(SchooxUtils.mobileApiUrl + "mobile/notifications.php?action=get_notifications&version=3", "first");

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
        SchooxUtils.trackEvent(Application_Schoox.getInstance(), "social", "notifications", "open");
        // The raw position indexes notifications directly, so rows must appear in the same order
        // as that list.
        Notification2 item = notifications.get(rawPosition);
        Bundle extras = item.getExtras();
        // The server call is sent only for unread items, and the flag is set locally at once so
        // the row shows as read when onResume refreshes the adapter, without waiting for the
        // response.
        if (!item.isRead()) {
            new MarkReadTask().execute(SchooxUtils.mobileApiUrl + "mobile/notifications.php?action=mark_notified_new&version=3"
                    + "&notification_id=" + item.getNotificationId() + "&recipient_id=" + item.getRecipientId());
            item.setRead(true);
        }

        Intent i = null;

        int notifType = item.getType();

        int acadId;
        // acadId defaults to -1 when the key is absent; the broad catch also covers a null extras
        // Bundle, leaving -1.
        try {
            acadId = extras.getInt("acadId", -1);
        } catch (Throwable e) {
            e.printStackTrace();
            acadId = -1;
        }

        // Type codes are grouped per target screen; most branches copy the keys that screen needs
        // into a fresh Bundle, and a type matching no branch returns without opening anything.
        if (notifType == 2 || notifType == 6 || notifType == 29 || notifType == 44 || notifType == 27) {
            i = new Intent(getActivity(), Activity_EmailCourseCard.class);
            Bundle b = new Bundle();
            b.putInt("courseid", extras.getInt("courseid"));
            b.putInt("acadId", acadId);
            b.putBoolean("fromPush", false);
            i.putExtras(b);
        } else if (notifType == 3 || notifType == 113 || notifType == 25) {
            // This branch alone passes the item's own extras on, so acadId and showProgress are
            // written into the Notification2's Bundle itself.
            i = new Intent(getActivity(), Activity_EmailWallPost.class);
            extras.putInt("acadId", acadId);
            extras.putBoolean("showProgress", true);
            i.putExtras(extras);
        } else if (notifType == 7) {
            // Without a linker key the home screen opens for the academy; with one, the join
            // screen gets the academy id and linker as strings.
            if (extras.getString("linker") == null) {
                i = new Intent(getActivity(), Activity_Home.class);
                Bundle b = new Bundle();
                String acadName;

                // Fallback name kept when no known academy has a matching id, for example when
                // acadId is -1; otherwise the first match supplies the name.
                acadName = "Non Corporate Courses";
                List<Academy> acads = Application_Schoox.getInstance().getAcademies();
                for (int j = 0; j < acads.size(); j++) {
                    if (acads.get(j).getAcademyId() == acadId) {
                        acadName = acads.get(j).getAcademyName();
                        break;
                    }
                }
                b.putString("academyname", acadName);
                b.putString("previousactivity", "normal");
                i.putExtras(b);
            } else {
                i = new Intent(getActivity(), Activity_JoinAcademy.class);
                Bundle b = new Bundle();
                // Here acadId is read as a String from extras, unlike the int read done above.
                b.putString("acad_id", extras.getString("acadId"));
                b.putString("linker", extras.getString("linker"));
                i.putExtras(b);
            }
        } else if (notifType == 8) {
            i = new Intent(getActivity(), Activity_EmailSingleContent.class);
            Bundle b = new Bundle();
            b.putInt("id", extras.getInt("contentId"));
            b.putInt("acadId", acadId);
            i.putExtras(b);
        } else if (notifType == 14) {
            i = new Intent(getActivity(), Activity_EmailSingleContent.class);
            Bundle b = new Bundle();
            b.putInt("id", extras.getInt("contentId"));
            b.putInt("acadId", acadId);
            i.putExtras(b);
        } else if (notifType == 28 || notifType == 96) {
            i = new Intent(getActivity(), Activity_EmailCurriculum.class);
            Bundle b = new Bundle();
            // tpId and acadId must be numeric strings here; Integer.parseInt throws on null or
            // non-digit text and this branch does not catch it.
            b.putInt("tpId", Integer.parseInt(extras.getString("tpId")));
            b.putInt("acadId", Integer.parseInt(extras.getString("acadId")));
            i.putExtras(b);
        } else if (notifType == 31 || notifType == 32 || notifType == 33 || notifType == 35 || notifType == 36 || notifType == 37 ||
                notifType == 38 || notifType == 40 || notifType == 45 || notifType == 46 || notifType == 48 ||
                notifType == 56 || notifType == 57 || notifType == 58 || notifType == 59 || notifType == 41 ||
                notifType == 47 || notifType == 117 || notifType == 122 || notifType == 49) {
            int isRecurring = 0;
            // event_type must be present; the value "vc_type" becomes 1 and anything else 0,
            // passed on under the same key, and eventId must parse as an int.
            if (extras.getString("event_type").equals("vc_type"))
                isRecurring = 1;
            boolean isBundle = extras.getBoolean("is_bundle", false);
            i = new Intent(getActivity(), Activity_EmailEvent.class);
            Bundle b = new Bundle();
            b.putInt("id", Integer.parseInt(extras.getString("eventId")));
            b.putInt("acadId", acadId);
            b.putInt("event_type", isRecurring);
            b.putBoolean("is_bundle", isBundle);
            b.putString("from", "email");
            i.putExtras(b);
        } else if (notifType == 4 || notifType == 9 || notifType == 17 || notifType == 18 || notifType == 19 || notifType == 21 || notifType == 15 || notifType == 114 || notifType == 115) {
            i = new Intent(getActivity(), Activity_EmailGroupCard.class);
            Bundle b = new Bundle();
            // Each id falls back to 0 when missing or not a number, while an unparsable stream is
            // simply left out of the Bundle.
            try {
                b.putInt("group_id", Integer.parseInt(extras.getString("group_id")));
            } catch (Exception e) {
                b.putInt("group_id", 0);
            }
            b.putInt("acadId", acadId);
            try {
                b.putInt("discussionId", Integer.parseInt(extras.getString("discussionId")));
            } catch (Exception e) {
                b.putInt("discussionId", 0);
            }
            try {
                b.putInt("stream", Integer.parseInt(extras.getString("stream")));
            } catch (Exception e) {
            }

            i.putExtras(b);
        } else if (notifType == 20) { // personal message
            i = new Intent(getActivity(), Activity_EmailSingleThread.class);
            Bundle b = new Bundle();
            b.putInt("messageId", extras.getInt("messageId"));
            b.putInt("acadId", acadId);
            i.putExtras(b);
        } else if (notifType == 12 || notifType == 13) { // discussions
            i = new Intent(getActivity(), Activity_EmailDiscussion.class);
            Bundle b = new Bundle();
            // courseId and discussionId must parse as ints; lectureId is optional and is omitted
            // when it does not.
            b.putInt("course_id", Integer.parseInt(extras.getString("courseId")));
            b.putInt("discussion_id", Integer.parseInt(extras.getString("discussionId")));
            try {
                b.putInt("lecture_id", Integer.parseInt(extras.getString("lectureId")));
            } catch (Exception e) {
            }
            i.putExtras(b);
        } else if (notifType == 66) {
            i = new Intent(getActivity(), Activity_EmailPoll.class);
            Bundle b = new Bundle();
            b.putInt("pollId", extras.getInt("pollId"));
            b.putInt("acadId", acadId);
            i.putExtras(b);
        } else if (notifType == 102 || notifType == 103 || notifType == 104 || notifType == 105 || notifType == 106
                || notifType == 107 || notifType == 108 || notifType == 109 || notifType == 110 || notifType == 112) { // leaderboards
            // The member id is cast to int and used below both as pathwayId and as userId.
            int userId = (int) Application_Schoox.getInstance().getMemberId();
            // A missing key gives 0, which passes the > -1 test, so the dashboard opens;
            // leaderboardId stays -1, and the badges screen opens, only when reading it throws.
            long leaderboardId = -1;
            try {
                leaderboardId = extras.getLong("leaderboardId", 0);
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            if (leaderboardId > -1) {
                i = new Intent(getActivity(), Activity_LeaderboardDashboard.class);
                Activity_LeaderboardDashboard.DashboardState state = new Activity_LeaderboardDashboard.DashboardState();
                state.groupId = item.getAcademyId();
                state.pathwayId = userId;
                state.pathwayName = "learner";
                i.putExtra(Activity_LeaderboardDashboard.STATE_KEY, state);
                Bundle b = new Bundle();
                b.putLong("leaderboardId", leaderboardId);
                i.putExtras(b);
            } else {
                i = new Intent(getActivity(), Activity_SystemBadges.class);
                Bundle b = new Bundle();
                b.putLong("userId", userId);
                b.putLong("acadId", item.getAcademyId());
                b.putBoolean("games", true);
                i.putExtras(b);
            }
        } else if (notifType == 71 || notifType == 60) {   // j&t
            i = new Intent(getActivity(), Activity_EmailJobTraining.class);
            Bundle b = new Bundle();
            b.putInt("acadId", acadId);
            b.putInt("jid", extras.getInt("jid"));
            b.putInt("jtType", extras.getInt("jtType"));
            i.putExtras(b);
        } else {
            return;
        }

        // Reached only when a branch set i; the early return above covers unknown types.
        getActivity().startActivity(i);
    }

    /**
     * Flags every loaded item read and binds a new adapter so every row redraws; does nothing when
     * no list has been loaded yet.
     */
    private void markAllRead() {
        if (notifications != null) {
            for (Notification2 notification : notifications) {
                notification.setRead(true);
            }

            listView.setAdapter(new NotificationsAdapter(getActivity(), 0, notifications));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item only opens the confirmation; the server call happens in onDialogAction after
        // OK, matched by the same dialog id.
        if (item.getItemId() == ViewIds.markAllRead) {
            final SchooxActivity activity = (SchooxActivity) getActivity();

            AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                    .setId("SchooxAlertDialogFragment")
                    .setOkText(SchooxUtils.translate("OK"))
                    .setCancelText(SchooxUtils.translate("Cancel"))
                    .setMessage(SchooxUtils.translate("Mark all as read?"))
                    .build();
            dialog.show(getChildFragmentManager(), "SchooxAlertDialogFragment");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes rows on return, for example from a screen opened by a tap, so read flags set
        // in onItemClick show; the casts assume the list wraps its adapter in a
        // HeaderViewListAdapter whose inner adapter is a NotificationsAdapter.
        if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
            ((NotificationsAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }

    }

    /**
     * Marks one notification read, then refreshes the two unread badges; runs on a worker thread
     * and returns only the mark-read response, which onPostExecute just logs.
     */
    private class MarkReadTask extends AsyncTask<String, Void, String> {
        private String url;

        @Override
        protected String doInBackground(String... params) {
            url = params[0];

            SchooxUtils.logDebug(url);
            String result = ApiClient.INSTANCE.executeGet(getActivity(), url, true);

            ApiParser parser = new ApiParser(getActivity());
            String finalUrl = SchooxUtils.mobileApiUrl + "mobile/notifications.php?action=get_unread&version=3";
            // Each unread query fails on its own: a bad response is logged and the other query
            // still runs.
            try {
                JSONObject json = new JSONObject(ApiClient.INSTANCE.executeGet(getActivity(), finalUrl, true));
                HomeNavigator.setHasUnreadNotifications(getActivity(), json.getBoolean("hasUnreadNotifications"));
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }

            finalUrl = SchooxUtils.mobileApiUrl + "mobile/inbox.php?action=get_unread&version=3";
            try {
                // This query reads the same key, hasUnreadNotifications, but stores it as the
                // current academy's inbox flag.
                JSONObject json = new JSONObject(ApiClient.INSTANCE.executeGet(getActivity(), finalUrl, true));
                Application_Schoox.getInstance().getAcademy().setHasUnreadInbox(json.getBoolean("hasUnreadNotifications"));
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }

            return result;


        }

        @Override
        protected void onPostExecute(String result) {
            SchooxUtils.logDebug("response on mark read: " + result);
        }
    }

    /**
     * Asks the server to mark everything read; any failure, including a thrown error, comes back
     * as null.
     */
    private class MarkAllReadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String url = SchooxUtils.mobileApiUrl + "mobile/notifications.php?action=mark_all_as_read&version=3";

                return ApiClient.INSTANCE.executeGet(getActivity(), url, true);
            } catch (Throwable e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null result makes the JSON parse throw, so it ends in the same network-error
                // message as a response whose success is missing or false.
                JSONObject json = new JSONObject(result);
                if (json.optBoolean("success", false)) {
                    markAllRead();
                } else {
                    SchooxUtils.showNetworkError(getActivity());
                }
            } catch (Exception e) {
                SchooxUtils.showNetworkError(getActivity());
            }

        }
    }

    /**
     * Fetches and parses one page on a worker thread; url and mode are kept in fields because
     * onPostExecute needs mode to decide replace versus append.
     */
    private class LoadNotificationsTask extends AsyncTask<String, Void, NotificationPage> {
        private String url;
        private String mode;

        @Override
        protected NotificationPage doInBackground(String... params) {
            url = params[0];
            mode = params[1];

            SchooxUtils.logDebug(url);
            String result = ApiClient.INSTANCE.executeGet(getActivity(), url, true);

            // A null response means the request failed and is passed on as a null page.
            if (result != null)
                return notificationParser.parseNotifications(result);
            else
                return null;
        }

        @Override
        protected void onPostExecute(NotificationPage result) {
            // Three outcomes: a page with items, an empty page, and no page at all; each is
            // handled differently for the first load and for load-more.
            if (result != null && result.getNotifications().size() > 0) {
                if (mode.equalsIgnoreCase("loadmore")) {
                    // Load-more ends the footer spinner, appends into the same list and passes it
                    // to the existing inner adapter, so no new adapter is set.
                    listView.onLoadMoreComplete();
                    notifications.addAll(result.getNotifications());
                    ((NotificationsAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).setNotifications(notifications);
                } else if (mode.equalsIgnoreCase("first")) {
                    // The first page becomes the list itself, replacing any earlier one.
                    notifications = result.getNotifications();
                    // The task can finish after the fragment has left its activity; without an
                    // activity no adapter is built, though the views below are still toggled.
                    if (getActivity() != null) {
                        listView.setAdapter(new NotificationsAdapter(getActivity(), 0, notifications));
                    }
                }
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyButton.setVisibility(View.GONE);
            } else if (result != null && result.getNotifications().size() == 0) {
                // An empty first page shows the empty button instead of the list; an empty later
                // page only stops the load-more spinner, leaving the rows as they are.
                if (mode.equalsIgnoreCase("first")) {
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.VISIBLE);
                } else {
                    listView.onLoadMoreComplete();
                }
            } else {
                // No page: the first load shows the empty button and a snackbar whose text depends
                // on whether a network is available; a failed load-more only stops the spinner.
                if (mode.equalsIgnoreCase("first")) {
                    progressBar.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.VISIBLE);
                    if (!SchooxUtils.hasNetwork(getActivity()))
                        SchooxUtils.showSnackbarRes(getActivity(), StringIds.uploadVideoLabel);
                    else
                        SchooxUtils.showSnackbarRes(getActivity(), StringIds.showTakeVideoAnim);
                } else
                    listView.onLoadMoreComplete();
            }
        }
    }

}
