/*
 * Shows a pageable list of content items with a terms notice that can be accepted, and passes list
 * events to the host through the ContentCallbacks given to newInstance. The host pushes data in
 * with setElements, appendElements, showLoading and showNotice, and the list's load-more event
 * asks the host for the next page by offset. Expanding an item updates a selection list shared
 * with the host. Deleting removes the item locally at once and reports it to the host only if Undo
 * is not tapped within 3600 ms. Activity results patch or remove items in place, and because the
 * elements list is the adapter's own data, changes only need a redraw.
 */
package core.schoox.course_card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentActionHandler;
import core.schoox.content_library.ContentItem2;
import core.schoox.content_library.FetchUrlDialog;
import core.schoox.content_library.Language;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a Fragment that holds a ListView containing a ContentAdapter with elements of type
 * ContentItem2.
 * The Fragment takes a ContentCallbacks as a parameter on construction.
 */
@Deprecated
public class ContentCardFragment extends Fragment implements ContentAdapter.ContentListener, ContentActionHandler.ActionCallback, ContentCountProvider {
    /**
     * Set only by newInstance and cleared in onDetach; most lifecycle and event methods call it
     * without a null check, so they rely on the host having supplied it.
     */
    private ContentCallbacks callbacks;

    private LoadMoreListView listView;

    private RelativeLayout noticeLayout;
    private TextView noticeText;
    private TextView noticeLink;

    /**
     * Items the user has expanded, each held once, in the order they were expanded; recreated
     * empty on every onCreateView.
     */
    private List<ContentItem2> selected;

    private Application_Schoox app;

    /**
     * Self reference for the anonymous listeners, set in onCreateView.
     */
    private ContentCardFragment fragment;

    /**
     * Backs the adapter: setElements swaps in the caller's list, and appendElements, deletes and
     * activity results change it in place before calling refreshContent.
     */
    private ArrayList<ContentItem2> elements = new ArrayList<>();

    private ProgressBar progressBar;

    private Button emptyButton;

    /**
     * True while the terms notice is visible; refreshContent then keeps the empty button hidden
     * even when the list is empty.
     */
    private boolean noticeShown;

    /**
     * Reported through getTotalCount; together with pageCount, a positive value makes setElements
     * show the list even when it is empty.
     */
    private int totalCount;
    private int pageCount;
    /**
     * Set when an activity result edits an item, so the redraw happens in onResume rather than
     * inside the result callback.
     */
    private boolean needsRefresh;

    public interface ContentCallbacks {
        void registerFragment(ContentCardFragment frag);
        void loadMore(int offset);
        void onNoticeDisplayed();
        void onSelectionUpdated(List<ContentItem2> selected);

        void onElementDeleted(ContentItem2 element, int position);

        void reloadContent();

        void scrollToItem(int selectedPosition);
    }

    /**
     * Position of the item last opened from onHeaderClicked, or -1 when none; saved under
     * viewedElementIndex and used in onResume to ask the host to scroll back to it.
     */
    private int viewedIndex;

    /**
     * The callbacks live only in this field, not in the arguments bundle, so only instances built
     * here have them.
     */
    public static ContentCardFragment newInstance(ContentCallbacks callbacks) {
        ContentCardFragment contentCardFragment = new ContentCardFragment();
        contentCardFragment.callbacks = callbacks;
        return contentCardFragment;
    }

    /**
     * Latest terms-acceptance task, kept so onDetach can cancel it.
     */
    private AsyncTask task;

    private ContentActionHandler presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ContentActionHandler(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout parameters on the root tag are not resolved
        // against the container.
        View view = inflater.inflate(LayoutIds.fragment_content_card, null);
        fragment = this;
        app = (Application_Schoox) getActivity().getApplication();
        selected = new ArrayList<>();

        // A fresh start means no item has been opened yet; after recreation the saved position is
        // restored so onResume can scroll back to it.
        if (savedInstanceState == null) {
            viewedIndex = -1;
        } else {
            viewedIndex = savedInstanceState.getInt("viewedElementIndex");
        }

        listView = view.findViewById(android.R.id.list);
        emptyButton = view.findViewById(ViewIds.empty_button);
        emptyButton.setText(SchooxUtils.translate("No content to show"));
        emptyButton.setTypeface(SchooxUtils.typeface);
        progressBar = view.findViewById(ViewIds.progress_bar);
        listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // fewer than 10 elements means there is nothing more to load
                if (elements.size() / 10 != 0) {
                    callbacks.loadMore(elements.size());
                } else {
                    listView.finishLoadMore();
                }
            }
        });
        noticeLayout = view.findViewById(ViewIds.notice_layout);
        noticeText = view.findViewById(ViewIds.notice_text);
        noticeText.setTypeface(SchooxUtils.typeface);
        noticeLink = view.findViewById(ViewIds.notice_link);
        noticeLink.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        noticeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link's URL travels in the view tag that showNotice sets; a null or empty tag
                // does nothing.
                String url = (String) v.getTag();
                if (url != null && url.length() != 0) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });

        Button acceptButton = view.findViewById(ViewIds.notice_accept_button);
        acceptButton.setTypeface(SchooxUtils.typeface);
        acceptButton.setText(SchooxUtils.translate("Accept"));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running task is kept in task so onDetach can cancel it if the fragment
                // leaves first.
                task = new AcceptLibraryTermsTask(fragment).execute();
            }
        });
        // Starts with the notice hidden; hiding does not touch callbacks, so this call works
        // before the host registers.
        showNotice(false, null, null);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Callbacks are cleared here, so any later callback use, such as a task result, meets
            // null; the delayed delete keeps the callbacks it was made with.
            callbacks = null;
            if (task != null) {
                task.cancel(true);
            }
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }
    }

    @Override
    public void onPause() {
        try {
            // Any open URL-fetch dialog in the child fragment manager is closed when the fragment
            // pauses; lookup errors are only logged.
            FetchUrlDialog df = (FetchUrlDialog) getChildFragmentManager().findFragmentByTag(FetchUrlDialog.TAG);
            if (df != null) {
                df.dismiss();
            }
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }
        super.onPause();
    }

    /**
     * Redraws the list and updates the empty button. When the list has a header or footer it wraps
     * the ContentAdapter in a HeaderViewListAdapter, so the wrapped adapter is taken out first. If
     * that cast fails, the adapter is used directly. If no adapter has been set yet, both paths do
     * nothing, and the empty-button update is skipped.
     */
    private void refreshContent() {
        try {
            ((ContentAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            if (elements.isEmpty()) {
                if (!noticeShown) {
                    emptyButton.setVisibility(View.VISIBLE);
                }
            } else {
                emptyButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (listView.getAdapter() != null) {
                ((ContentAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsRefresh is cleared on every resume, so a pending redraw runs exactly once.
        if (needsRefresh) {
            refreshContent();
        }
        needsRefresh = false;
        // The host scrolls back to the item last opened, which onHeaderClicked recorded before
        // launching the viewer.
        if (viewedIndex > -1) {
            callbacks.scrollToItem(viewedIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("viewedElementIndex", viewedIndex);
    }

    private void downloadElement(ContentItem2 element){
        SchooxActivity activity = (SchooxActivity) getActivity();
        // Downloads only when requestPermission returns true, using request code 1; the file comes
        // from the item's thumbnail URL and is named from its title and extension.
        if(PermissionHelper.requestPermission(activity, 1)) {
            SchooxUtils.downloadFile(getContext(), element.getThumbnailUrl(), element.getTitle(), element.getFileExtension(), true);
        }
    }

    @Override
    public void onExpandToggled(int position, boolean isExpanded) {
        // position indexes elements, so it must match the adapter row. Expanding adds the item
        // once, collapsing removes it if present, and the host receives the same selected list
        // object every time.
        ContentItem2 element = elements.get(position);
        int index = selected.indexOf(element);
        if (isExpanded) {
            if (index == -1) {
                selected.add(element);
            }
        } else {
            if (index != -1) {
                selected.remove(index);
            }
        }
        callbacks.onSelectionUpdated(selected);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration runs on every start, so the host is handed this instance again after each
        // return to the foreground.
        callbacks.registerFragment(this);
        if (reloadOnStart) {
            callbacks.reloadContent();
        }
    }

    @Override
    public void onResult(String result) {
        // A non-null result hides the notice and reloads; if either step throws, or the result is
        // null, a network error is shown.
        if (result != null) {
            try {
                //hide notice
                showNotice(false, null, null);
                callbacks.reloadContent();
                return;
            } catch (Exception ex) {
                // falls through to the error message below
            }
        } else {
            try {
                SchooxUtils.showNetworkError(getActivity());
                return;
            } catch (Exception ex) {
                // retried below
            }
        }
        SchooxUtils.showNetworkError(getActivity());
    }

    public void appendElements(List<ContentItem2> items) {
        // The items join the list the adapter already holds, so a redraw is enough, and
        // finishLoadMore closes the footer opened by the load-more request.
        elements.addAll(items);
        refreshContent();
        listView.finishLoadMore();
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void onHeaderClicked(int position) {
        Activity a = getActivity();
        // The isAllowDownload flag decides whether the item opens in the viewer; any other item
        // only shows a snackbar.
        if (elements.get(position).isAllowDownload()) {
            // opens the url in the in-app web viewer
            String url = elements.get(position).getUrl();
            Bundle b = new Bundle();
            b.putBoolean("wall", true);
            b.putString("nolecture", SchooxUtils.translate("Content"));
            b.putString("sendGA", "content");
            // TED embed links are switched from https to http before they reach the viewer; other
            // URLs pass unchanged.
            url = url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/");
            b.putString("url", url);
            Intent intent = new Intent(a, WebsiteViewLollipop.class);
            intent.putExtras(b);
            a.startActivity(intent);
            // Recorded so onResume asks the host to scroll back to this item.
            viewedIndex = position;
        } else {
            SchooxUtils.showSnackbar(a, SchooxUtils.translate("Cannot view this item"));
        }
    }

    /**
     * Only written and logged by the Undo action; whether a delete is reported depends on the
     * undone flag kept for each delete.
     */
    boolean undoRequested = false;
    private boolean reloadOnStart = false;

    @Override
    public void onActionPerformed(String action, final ContentItem2 element) {
        Snackbar snackbar;
        switch (action) {
            case "delete":
                SchooxUtils.trackEvent(app, "content", "option", "delete");
                // The index is taken before removal so Undo can put the item back in place and the
                // host learns the item's original position.
                final int index = elements.indexOf(element);
                final boolean[] undone = new boolean[1];
                final ContentCallbacks deleteCallbacks = callbacks;
                snackbar = Snackbar.make(getActivity().findViewById(ViewIds.snackbar_anchor),
                        SchooxUtils.translate("Element deleted"), Snackbar.LENGTH_SHORT);
                snackbar.setAction("Undo", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchooxUtils.logDebug("inside snackbar before:" + undoRequested);
                        undoRequested = true;
                        undone[0] = true;
                        SchooxUtils.logDebug("inside snackbar after:" + undoRequested);
                        // The insert position is capped because the list may have shrunk
                        // meanwhile: delete index 4 of 5 items, then delete another, and 3 items
                        // remain, so Undo inserts at min(4, 3) = 3, the end.
                        elements.add(Math.min(index, elements.size()), element);
                        refreshContent();
                    }
                }).show();
                // Removal happens at once so the row vanishes while the snackbar is up; the host
                // is told later, and only if this delete was not undone.
                elements.remove(element);
                refreshContent();
                Handler h = new Handler();
                // The runnable is posted with no way to remove it, so it still runs if the
                // fragment is detached within the 3600 ms.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SchooxUtils.logDebug("Inside post delayed:" + undoRequested);
                        // Each delete keeps its own Undo state, so Undo affects only this delete.
                        if (!undone[0]) {
                            // Each delete keeps its own index and the callbacks present when it
                            // was made.
                            deleteCallbacks.onElementDeleted(element, index);
                        }
                    }
                }, 3600);
                break;
            case "download":
                downloadElement(element);
                break;
            case "make_public":
            case "make_private":
                // Only redraws the rows; no item is changed here.
                refreshContent();
                break;
        }
    }

    public void setElements(List<ContentItem2> elements) {
        // The caller's list is kept as it is, not copied, and must be an ArrayList or the cast
        // throws. An empty list shows the empty button and hides the list.
        this.elements = (ArrayList<ContentItem2>) elements;
        if (elements.isEmpty()) {
            emptyButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            listView.setAdapter(new ContentAdapter(getActivity(), 0, this.elements, fragment));
        }
        // A positive total or page count overrides the empty state: the list is shown with an
        // adapter over the empty list, and the empty button is hidden.
        if ((totalCount > 0 || pageCount > 0) && elements.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            listView.setAdapter(new ContentAdapter(getActivity(), 0, this.elements, fragment));
        }
    }

    public void showNotice(boolean shouldShow, String noticeTitle, String noticeUrl) {
        // refreshContent reads noticeShown to keep the empty button hidden while the notice is up.
        noticeShown = shouldShow;
        if (shouldShow) {
            noticeText.setText(noticeTitle);
            noticeLink.setTag(noticeUrl);
            noticeLayout.setVisibility(View.VISIBLE);
            // Showing the notice needs callbacks to be set; hiding it does not.
            callbacks.onNoticeDisplayed();
            emptyButton.setVisibility(View.GONE);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getTopOffset() {
        return pageCount;
    }

    /**
     * Prepares for a fresh load: only the progress bar stays visible, and the notice is hidden and
     * marked as not shown.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        showNotice(false, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SchooxUtils.logDebug("on activity result fragment: request:" + requestCode + " result:" + resultCode);
        // Request 0 with OK carries edits to one item, matched by its id. The first match gets the
        // new title, description, language and tags, and the redraw waits for onResume.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            try {
                if (data.getExtras() != null) {
                    SchooxUtils.logDebug("on result data not null");
                    for (ContentItem2 c : elements) {
                        if (c.getItemId() == data.getExtras().getInt("id")) {
                            SchooxUtils.logDebug("on result item found");
                            c.setTitle(data.getExtras().getString("title"));
                            c.setDescription(data.getExtras().getString("description"));
                            c.setProvider((Language) data.getExtras().getSerializable("language"));
                            c.setTags(data.getExtras().getStringArrayList("tags"));
                            needsRefresh = true;
                            break;
                        }
                    }
                } else {
                    SchooxUtils.logDebug("on result data null");
                }
            } catch (Exception ex) {
                SchooxUtils.logError(ex);
            }
        } else if (requestCode == 1) {
            // Request 1 reloads everything, whatever the result code.
            SchooxUtils.logDebug("called fragment");
            callbacks.reloadContent();
        } else if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            // Request 1024 with OK removes the first item whose id matches element_id; a missing
            // extra reads as 0.
            try {
                for (int i = 0; i < elements.size(); i++) {
                    if (elements.get(i).getItemId() == data.getIntExtra("element_id", 0)) {
                        elements.remove(i);
                        refreshContent();
                        break;
                    }
                }
            } catch (Exception ex) {
                SchooxUtils.logError(ex);
            }
        } else if (requestCode == 5) {
            // Request 5 applies two separate updates to the item matching elementId: deleted
            // comments replace its attachments, and a commentsNum other than -1 is stored as its
            // view count.
            if (data.getBooleanExtra("hasDeletedComment", false)) {
                for (int j = 0; j < elements.size(); j++) {
                    if (elements.get(j).getItemId() == data.getIntExtra("elementId", 0)) {
                        elements.get(j).setAttachments((ArrayList) data.getSerializableExtra("comments"));
                        refreshContent();
                        break;
                    }
                }
            }
            if (data.getIntExtra("commentsNum", -1) != -1) {
                for (int j = 0; j < elements.size(); j++) {
                    if (elements.get(j).getItemId() == data.getIntExtra("elementId", 0)) {
                        elements.get(j).setViewCount(data.getIntExtra("commentsNum", 0));
                        refreshContent();
                        break;
                    }
                }
            }
        }
    }
}
