/*
 * Shows a paginated list of messages for one academy. A spinner switches among four server
 * folders, and actions picked in a bottom sheet run against single messages. The spinner and the
 * list's load-more callback both ask MessageLoader for messages starting at offset
 * messages.size(). The loader answers through the MessageListener callbacks, which switch between
 * the list, a progress bar and an empty-state button. The shared messages list backs the adapter,
 * so callbacks change it in place and then notify the adapter. Actions chosen in
 * MessageOptionsSheet reach onMessageAction, go to the loader, and come back to onActionSuccess,
 * which updates or removes the entry.
 */
package core.schoox.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.CategoryItem;
import core.schoox.content_library.SpinnerItemAdapter;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class InboxFragment extends CategoryFragment implements MessageLoader.MessageListener, MessageAdapter.MessageActionListener, MessageOptionsSheet.OptionsListener {
    private MessageLoader messageLoader;
    private Button emptyButton;
    private MessageAdapter adapter;
    /**
     * Backing list of the adapter. The first page replaces it and later changes happen in place,
     * so its size doubles as the offset of the next request.
     */
    private ArrayList<Message2> messages;
    /**
     * Loader action name of the selected folder, such as "get_inbox". A new selection is compared
     * with it to decide whether to restart the list.
     */
    private String folder;
    private int academyId;
    private LoadMoreListView messageList;
    private ProgressBar progressBar;
    /**
     * Set when a next-page request returns nothing, and cleared when the folder changes so paging
     * resumes in the new folder.
     */
    private boolean endReached = false;

    /**
     * The argument key must match the one read in onCreateView, spelled "acedemyId" in both
     * places.
     */
    public static InboxFragment newInstance(int acedemyId) {
        Bundle bundle = new Bundle();
        bundle.putInt("acedemyId", acedemyId);
        InboxFragment fragment = new InboxFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActionSuccess(int messageId, String action) {
        // Actions that move a message out of the current folder remove it, while read-state
        // actions update it in place. An unknown action string changes nothing.
        switch (action) {
            case "recover_message":
            case "unarchive_message":
            case "archive_message":
            case "delete_message":
                // Only the first entry with a matching id is removed. If none matches, the list
                // stays as it is.
                for (int x = 0; x < messages.size(); x++) {
                    if (messages.get(x).getMessageId() == messageId) {
                        messages.remove(x);
                        break;
                    }
                }

                // When the last message is gone, the empty-state button replaces the list and the
                // adapter isn't notified.
                if (messages.size() == 0) {
                    messageList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.VISIBLE);
                    return;
                }

                adapter.notifyDataSetChanged();
                break;
            case "mark_read":
                for (int x = 0; x < messages.size(); x++) {
                    if (messages.get(x).getMessageId() == messageId) {
                        // Read time is stored in seconds since the epoch.
                        messages.get(x).setReadTime(System.currentTimeMillis() / 1000L);
                        // onMessageDelete hands the academy id to the options sheet as its
                        // markRead state. A value of 1 makes the sheet offer "Mark Unread", and 0
                        // makes it offer "Mark Read".
                        messages.get(x).setAcademyId(1);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();

                break;
            case "mark_unread":
                for (int x = 0; x < messages.size(); x++) {
                    if (messages.get(x).getMessageId() == messageId) {
                        messages.get(x).setReadTime(0);
                        messages.get(x).setAcademyId(0);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onFirstPage(ArrayList<Message2> page) {
        // An empty or null first page only shows the empty-state button, and the previous list and
        // adapter are kept.
        if (page == null || page.size() == 0) {
            messageList.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            return;
        }

        // The page list itself becomes the backing list, so later clears and additions act on it.
        messages = page;

        adapter = new MessageAdapter(getActivity(), 0, messages, this);
        messageList.setAdapter(adapter);
        messageList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
    }

    @Override
    public void onMessageAction(int position, String action) {
        // Serves both the adapter's and the options sheet's listener interfaces, since they share
        // this signature. Position indexes messages, and the result returns through
        // onActionSuccess.
        messageLoader.runAction(this, action, messages.get(position).getMessageId(), academyId);
    }

    @Override
    public void onNextPage(ArrayList<Message2> page) {
        // The load-more indicator is finished first, so it stops even when the page is empty.
        messageList.finishLoading();

        if (page == null || page.size() == 0) {
            // From then on, load-more calls finish at once instead of requesting more.
            endReached = true;
            return;
        }

        messages.addAll(page);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed() {
        // A failure while messages are already shown leaves the list visible. Only an empty list
        // switches to the empty-state button, and the network error is shown either way.
        if (messages == null || messages.size() == 0) {
            messageList.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
        }

        SchooxUtils.showNetworkError(getActivity());
    }

    @Override
    public void onLoadStarted() {
        messageList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        emptyButton.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(LayoutIds.inbox_fragment, container, false);
        messageLoader = new MessageLoader(getActivity());

        Bundle args = getArguments();
        // Zero when the key is absent.
        academyId = args.getInt("acedemyId", 0);

        FloatingActionButton newMessage = v.findViewById(ViewIds.new_message_button);
        // The compose button appears only for users allowed to send messages.
        newMessage.setVisibility(Application_Schoox.getInstance().getCurrentUser().canSendMessages() ? View.VISIBLE : View.GONE);
        newMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Activity_NewMessage.class);
                startActivity(intent);
            }
        });

        messageList = v.findViewById(ViewIds.message_list);
        ViewCompat.setNestedScrollingEnabled(messageList, true);
        progressBar = v.findViewById(ViewIds.progress_bar);
        emptyButton = v.findViewById(ViewIds.empty_button);
        emptyButton.setText(SchooxUtils.translate("No message to show"));
        emptyButton.setVisibility(View.GONE);

        // The order must match the position switch below: 0 Inbox, 1 Sent, 2 Archived, 3 Trash.
        ArrayList<CategoryItem> spinnerItems = new ArrayList<>();
        spinnerItems.add(new CategoryItem(SchooxUtils.translate("Inbox"), 0, 0));
        spinnerItems.add(new CategoryItem(SchooxUtils.translate("Sent"), 1, 0));
        spinnerItems.add(new CategoryItem(SchooxUtils.translate("Archived"), 2, 0));
        spinnerItems.add(new CategoryItem(SchooxUtils.translate("Trash"), 3, 0));

        // Preset to the inbox, so a selection of position 0 keeps the empty list and loads from
        // offset 0.
        folder = "get_inbox";
        messages = new ArrayList<>();

        AppCompatSpinner spinner = v.findViewById(ViewIds.folder_spinner);
        spinner.setAdapter(new SpinnerItemAdapter(getActivity(), spinnerItems));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                String rfolder = "";
                switch (position) {
                    case 0:
                        rfolder = "get_inbox";
                        break;
                    case 1:
                        rfolder = "get_sent_messages";
                        break;
                    case 2:
                        rfolder = "get_archived_messages";
                        break;
                    case 3:
                        rfolder = "get_trash_messages";
                        break;
                }

                // Switching folders starts the list over from the first page
                if (!folder.equals(rfolder)) {
                    messages.clear();
                    folder = rfolder;
                    endReached = false;
                }

                // Re-selecting the current folder keeps the loaded messages and asks for those
                // after them. With 20 loaded, the request starts at offset 20, while a newly
                // chosen folder starts at 0.
                messageLoader.loadMessages(InboxFragment.this, folder, messages.size(),
                        academyId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        messageList.setVisibility(View.GONE);
        messageList.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the end is reached, the load-more indicator is stopped without sending a
                // request.
                if (endReached) {
                    messageList.finishLoading();
                } else {
                    messageLoader.loadMessages(InboxFragment.this, folder, messages.size(), academyId);
                }
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // ListView wraps an adapter in HeaderViewListAdapter when it has header or footer views,
        // so this cast relies on the list having one. The refresh redraws rows changed while the
        // fragment was stopped, such as a message opened in the thread screen.
        if (messageList.getAdapter() != null) {
            ((MessageAdapter) ((HeaderViewListAdapter) messageList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Loads are cancelled whenever the fragment stops. onStart only redraws the list and
        // doesn't restart loading.
        messageLoader.cancel();
    }

    @Override
    public void onMessageOpen(Message2 message) {
        // The read state is captured before readTime is overwritten, so the thread screen receives
        // whether the message had been read before this open.
        boolean isRead = message.getReadTime() != 0;

        // Updates the in-memory message so the list reflects the new read time when onStart
        // refreshes it.
        message.setReadTime(System.currentTimeMillis() / 1000L);

        Intent intent = new Intent(getActivity(), Activity_SingleThread.class);
        Bundle bundle = new Bundle();
        bundle.putInt("message", message.getMessageId());
        bundle.putString("title", message.getImageUrl());
        bundle.putBoolean("read", isRead);
        bundle.putString("subject", message.getSenderName());
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void onMessageDelete(Message2 message, int position) {
        // newInstance takes the position, then the archive, delete and markRead states. Here those
        // come from getRecommendationCount, getReplyCount and getAcademyId, and the sheet hides an
        // option at -1 and picks its label at 0 or 1.
        MessageOptionsSheet messageSheet = MessageOptionsSheet.newInstance(position, message.getRecommendationCount(), message.getReplyCount(), message.getAcademyId(), this);
        // Shown through the child fragment manager, so the sheet belongs to this fragment.
        messageSheet.show(getChildFragmentManager(), "menu");
    }
}
