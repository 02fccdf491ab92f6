/*
 * Shows one inbox conversation for a message id, marks it read if needed, and lets the user reply
 * and download attachments. LoadMessagesTask fetches and parses messages in three modes, all
 * merged into the shared messages list. "first" builds the adapter, "refresh" prepends and
 * "reload" appends only newer items. The reply button and its click listener are only enabled
 * after a load returns messages. A successful reply clears the input and starts a "reload" two
 * seconds later. Choosing an attachment goes through a permission request before SchooxUtils
 * downloads it.
 */
package core.schoox.inbox;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.schoox.Academy;
import core.schoox.ColorIds;
import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.ViewIds;
import core.schoox.announcements.AnnouncementAttachment;
import core.schoox.announcements.AttachmentFilesDialog;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the adapter's attachment listener and as the file dialog's action listener, so taps flow
 * into the dialog and from there into the download.
 */
public class MessageDetailFragment extends CategoryFragment implements MessageAdapter2.AttachmentListener,AttachmentFilesDialog.ActionListener {

    View rootView;
    String subject;
    TextView subjectView;
    /**
     * Decides whether MarkReadTask runs in onCreateView. It is saved with the other arguments so a
     * recreated fragment keeps it.
     */
    boolean read;
    private EditText replyInput;
    private Button replyButton;
    private Button emptyButton;
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Shared by reference with the MessageAdapter2 built on the first load. Every later add shows
     * up after notifyDataSetChanged, and index 0 holds the oldest loaded entry.
     */
    private ArrayList<Message2> messages;
    private ApiParser parser;
    private int messageId;
    private ProgressBar progressBar;
    /**
     * Holds the chosen attachment across the permission request so onRequestPermissionsResult can
     * still download it.
     */
    private AnnouncementAttachment pendingNotice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutIds.messageDetailFragment, container, false);
        parser = new ApiParser(getActivity());
        listView=(LoadMoreListView)rootView.findViewById(ViewIds.messagesList);
        // A fresh fragment reads its arguments; a recreated one reads the keys written in
        // onSaveInstanceState, so the "message", "read" and "subject" names must match in both
        // places.
        if (savedInstanceState==null) {
            messageId = getArguments().getInt("message");
            read = getArguments().getBoolean("read");
            subject=getArguments().getString("subject");
        }else{
            messageId = savedInstanceState.getInt("message");
            read = savedInstanceState.getBoolean("read");
            subject=savedInstanceState.getString("subject");
        }
        emptyButton = (Button) rootView.findViewById(ViewIds.noMessagesButton);
        emptyButton.setText(SchooxUtils.translate("No message to show"));


        messages=new ArrayList<Message2>();

        refreshLayout=(SwipeRefreshLayout) rootView.findViewById(ViewIds.swipeRefresh);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(),ColorIds.refreshColor));

        // created_time is the current time in whole seconds, e.g. 5,250 ms gives 5, which asks for
        // the messages up to now.
        String url= SchooxUtils.mobileApiUrl+"mobile/inbox.php?action=get_messages&message_id="+messageId+"&created_time="+System.currentTimeMillis()/1000;
        // The second element is the mode that onPostExecute uses to choose how results are merged.
        new LoadMessagesTask().execute(new String[]{url,"first"});

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Refresh asks from the createdTime of messages.get(0), so it needs the first
                // load to have filled the list; on an empty list it only stops the spinner.
                if (messages.isEmpty()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                String url= SchooxUtils.mobileApiUrl+"mobile/inbox.php?action=get_messages&message_id="+messageId+"&created_time="+messages.get(0).getCreatedTime();
                // Results from this request are prepended to the list in onPostExecute.
                new LoadMessagesTask().execute(new String[]{url,"refresh"});
            }
        });

        listView.setOnLoadMoreListener(null);

        progressBar = (ProgressBar) rootView.findViewById(ViewIds.loadingProgress);
        // Until a first result arrives, only the spinner is visible; onPostExecute swaps in the
        // list or the empty button.
        progressBar.setVisibility(View.VISIBLE);
        emptyButton.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        if (!read) {
            new MarkReadTask().execute(new String[]{SchooxUtils.mobileApiUrl + "mobile/inbox.php?action=mark_read&message_id=" + messageId});
        }
        replyInput = (EditText) rootView.findViewById(ViewIds.replyInput);
        replyInput.setHint(SchooxUtils.translate("Write your message"));
        replyButton = (Button) rootView.findViewById(ViewIds.replyButton);
        replyButton.setText(SchooxUtils.translate("Reply"));
        // Stays disabled, with no click listener, until a load returns at least one message.
        replyButton.setEnabled(false);
        subjectView = (TextView)rootView.findViewById(ViewIds.subjectText);
        SchooxUtils.setHtmlTextLinked(subjectView, subject);

        Academy academy = Application_Schoox.getInstance().getAcademy();
        // Replying is hidden entirely when the current academy does not allow sending messages.
        rootView.findViewById(ViewIds.replyBar).setVisibility(academy.getCanSendMessage() ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onAttachmentsClick(ArrayList<AnnouncementAttachment> attachments) {
        showDialog(AttachmentFilesDialog.newInstance(attachments));
    }

    @Override
    public void onAttachmentChosen(AnnouncementAttachment attachment) {
        pendingNotice = attachment;
        // When the helper returns true the download starts at once. Otherwise
        // onRequestPermissionsResult handles request code 1 later.
        if (PermissionHelper.requestPermissionFromFragment(this, 1)) {
            showMessageDialog(pendingNotice);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as Android delivers for a cancelled request, is treated
        // like a denial and nothing downloads.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
           showMessageDialog(pendingNotice);
        }
    }

    private void showMessageDialog(AnnouncementAttachment attachment) {
        // Downloads the attachment's stored file path under its original file name.
        SchooxUtils.downloadFile(getContext(), attachment.getFilepath(), attachment.getOriginal(),null, true);
    }

    /**
     * Writes exactly the three values onCreateView reads back when savedInstanceState is not null.
     */
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("message", messageId);
        state.putBoolean("read", read);
        state.putString("subject", subject);
    }

    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            SchooxUtils.trackEvent(Application_Schoox.getInstance(),"social","inbox","reply message");
            String reply = replyInput.getText().toString();
            ((Button) v).setEnabled(false);
            try {
                // Encodes the text for the query string, e.g. "a b&c" becomes "a+b%26c". If the
                // encoding throws, the raw text is sent.
                reply = URLEncoder.encode(reply, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                SchooxUtils.logError(e1);
            }
            String url = SchooxUtils.mobileApiUrl + "mobile/inbox.php?action=reply&message_id=" + messageId + "&reply=" + reply + "&acadId=" + Application_Schoox.getInstance().getAcademy().getAcademyId();
            new SendReplyTask().execute(url);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the tapped button's window token.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    };

    /**
     * Calls mark_read, then refreshes two unread badges, one for notifications and one for the
     * inbox. Each badge check has its own try, so a failed or malformed reply for one still lets
     * the other run.
     */
    private class MarkReadTask extends AsyncTask<String, Void, Void> {
        String url;

        public MarkReadTask() {
        }

        protected Void doInBackground(String... params) {
            url = params[0];

            ApiClient apiClient = ApiClient.INSTANCE;
            String result = apiClient.executeGet(getActivity(), url, true);
            ApiParser parser = new ApiParser(getActivity());
            //check notifications
            String notificationsUrl = SchooxUtils.mobileApiUrl + "mobile/notifications.php?action=get_unread&version=2";
            try {
                // The mark_read response text is overwritten here and not examined.
                result = apiClient.executeGet(getActivity(), notificationsUrl, true);
                JSONObject notificationsReply = new JSONObject(result);
                int unread = notificationsReply.getInt("unread");
                // The badge flag is set only when the server's unread count is above zero; a count
                // of 0 clears it.
                HomeNavigator.setHasUnreadNotifications(getActivity(), unread > 0);
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            String inboxUrl = SchooxUtils.mobileApiUrl + "mobile/inbox.php?action=get_unread&version=2";
            try {
                JSONObject inboxReply = new JSONObject(ApiClient.INSTANCE.executeGet(getActivity(), inboxUrl, true));
                int unread = inboxReply.getInt("unread");
                Application_Schoox.getInstance().getAcademy().setHasUnreadInbox(unread > 0);
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            return null;
        }
    }

    /**
     * Fetches the URL and parses it into messages off the UI thread. A null response yields null,
     * which onPostExecute treats like an empty result.
     */
    private class LoadMessagesTask extends AsyncTask<String, Void, ArrayList<Message2>> {
        private String url;
        private String mode;

        protected ArrayList<Message2> doInBackground(String... params) {

            url = params[0];
            mode=params[1];
            SchooxUtils.logDebug(System.currentTimeMillis()/1000+"sec");
            String result = ApiClient.INSTANCE.executeGet(getActivity(), url, true);

            SchooxUtils.logDebug(result);
            if (result != null) {
                return ApiParser.parseInbox(result);
            } else {
                return null;
            }

        }

        protected void onPostExecute(ArrayList<Message2> result) {

            // Stops the pull-to-refresh spinner in every mode, including failures.
            refreshLayout.setRefreshing(false);
            if (result!=null && result.size()>0){

                // "refresh" prepends each item at index 0, so the batch lands in reverse order
                // ahead of the existing ones.
                if (mode.equalsIgnoreCase("refresh")) {
                    for (int i = 0; i < result.size(); i++) {
                        messages.add(0, result.get(i));
                    }
                    // The code expects the list view to wrap MessageAdapter2 in a
                    // HeaderViewListAdapter, so it unwraps it to reach the ArrayAdapter that owns
                    // messages.
                    HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
                    ArrayAdapter adapter = (ArrayAdapter) headerAdapter.getWrappedAdapter();
                    adapter.notifyDataSetChanged();
                }else if (mode.equalsIgnoreCase("first")){
                    // Adding each item at index 0 reverses the batch. E.g. result [A,B,C] becomes
                    // [C,B,A], and setSelection(2) below scrolls to A.
                    for (int i = 0; i < result.size(); i++) {
                        messages.add(0, result.get(i));
                    }
                    replyButton.setEnabled(true);
                    replyButton.setOnClickListener(replyClickListener);
                    if (getActivity() != null) {
                        // Without an attached activity no adapter is set here, but the list still
                        // holds the messages.
                        listView.setAdapter(new MessageAdapter2(getActivity(), 0, messages, MessageDetailFragment.this));
                    }
                    listView.setSelection(messages.size()-1);
                }else if (mode.equalsIgnoreCase("reload")){

                    // "reload" relies on the list holding at least one message. It keeps only
                    // results newer than the current last one and inserts each at the fixed old
                    // size, which reverses them. E.g. last time 100 and result [130,120,90] gives
                    // tail 100,120,130, and 90 is skipped.
                    int size=messages.size();
                    long createdTime=messages.get(size-1).getCreatedTime();
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i).getCreatedTime()>createdTime) {
                            messages.add(size, result.get(i));
                        }
                    }
                    replyButton.setEnabled(true);
                    replyButton.setOnClickListener(replyClickListener);
                    // A new adapter is built when an activity is attached; otherwise the existing
                    // wrapped adapter is notified.
                    if (getActivity() != null) {
                        listView.setAdapter(new MessageAdapter2(getActivity(), 0, messages, MessageDetailFragment.this));
                    }else{
                        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
                        ArrayAdapter adapter = (ArrayAdapter) headerAdapter.getWrappedAdapter();
                        adapter.notifyDataSetChanged();
                    }
                    // Scrolls to the last entry, where newly appended replies land.
                    listView.setSelection(messages.size()-1);

                }
                // Any non-empty result, in any mode, reveals the list and hides the spinner and
                // the empty button.
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                listView.onLoadMoreComplete();
                emptyButton.setVisibility(View.GONE);
            }else{
                // Only a failed or empty first load changes the screen. It shows the empty button
                // and one of two snackbar strings depending on SchooxUtils.hasNetwork. Failed
                // refreshes and reloads leave the list as it was.
                if (mode.equalsIgnoreCase("first")) {
                    emptyButton.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    if (!SchooxUtils.hasNetwork(getActivity())) {
                        SchooxUtils.showSnackbarRes(getActivity(), StringIds.uploadVideoLabel);
                    } else {
                        SchooxUtils.showSnackbarRes(getActivity(), StringIds.showTakeVideoAnim);
                    }
                }
            }
        }
    }

    /**
     * Sends the reply as a GET request and, on success, schedules a reload so the new message
     * shows up.
     */
    private class SendReplyTask extends AsyncTask<String, Void, String> {

        private String url;

        protected String doInBackground(String... params) {

            url = params[0];
            SchooxUtils.logDebug(System.currentTimeMillis()/1000+"sec");
            return ApiClient.INSTANCE.executeGet(getActivity(), url, true);
        }

        protected void onPostExecute(String result) {
            SchooxUtils.logDebug(result);
            // Success is any response whose raw text contains "success"; the text is not parsed as
            // JSON.
            if (result !=null && result.contains("success")){
                replyInput.setText("");
                // Waits 2000 ms before reloading. The reload uses the current time in seconds as
                // created_time and merges in "reload" mode.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        String url= SchooxUtils.mobileApiUrl+"mobile/inbox.php?action=get_messages&message_id="+messageId+"&created_time="+System.currentTimeMillis()/1000;
                        new LoadMessagesTask().execute(new String[]{url,"reload"});
                    }
                }, 2000);
            }
            // Re-enabled after both success and failure so the user can retry.
            replyButton.setEnabled(true);
            try {
                listView.requestFocus();
            }catch (Exception e){
                SchooxUtils.logError(e);
            }
        }
    }
}
