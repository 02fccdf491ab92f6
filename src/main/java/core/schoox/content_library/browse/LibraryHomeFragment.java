/*
 * Shows the library start page: a vertical list of content sections, a hidden search box, a
 * message panel for restricted access and a results list. On each resume it asks LibraryViewModel
 * to load blocks for the stored content id. It reacts to the view model's loading, empty, error,
 * blocks and favourite values by toggling views and the parent pager's action buttons. Clicks on
 * sections, categories and resources go to the parent LibraryPagerFragment, which opens content,
 * filters or search. Downloads wait for a permission result, and the terms "Accept" button runs
 * AcceptLibraryTermsTask. Its result reloads the page.
 */
package core.schoox.content_library.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.AcceptLibraryTermsTask;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentActionHandler;
import core.schoox.content_library.ContentCategoryFragment;
import core.schoox.content_library.ContentItem;
import core.schoox.content_library.ContentItem2;
import core.schoox.content_library.ContentListAdapter;
import core.schoox.content_library.ContentOptionsSheet;
import core.schoox.content_library.LibraryPagerFragment;
import core.schoox.content_library.OnBlocksListener;
import core.schoox.content_library.TextSelectionListener;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.AnalyticsLogger2;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.PermissionHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LibraryHomeFragment extends CategoryFragment implements ContentCategoryFragment.CategoryListener,
        ContentOptionsSheet.OptionSelectedListener, ContentActionHandler.ActionCallback, SectionAdapter.SectionListener,
        OnBlocksListener, TextSelectionListener, ContentListAdapter.ContentListener {

    /**
     * The page's saved state: the last loaded sections, the filter block, the content id passed to
     * loads and favourite toggles, and a sort order. It goes in the arguments and in saved
     * instance state under the key "state".
     */
    public static class FragmentState implements Serializable {
        private List<ContentSection> sections = new ArrayList<>();
        private ContentItem filter = new ContentItem();
        private long contentId;
        private int sortOrder;

        public void setContentId(long contentId) {
            this.contentId = contentId;
        }

        public void setFilter(ContentItem filter) {
            this.filter = filter;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }
    }

    private FragmentState state;

    private RecyclerView recyclerView;
    private ContentHomeAdapter adapter;
    private ProgressBar progressBar;
    private Button acceptButton;
    private RelativeLayout messageLayout;
    private TextView messageText;
    private TextView linkButton;

    private EditText searchBox;
    private Handler handler;

    private LoadMoreListView listView;

    private LibraryPagerFragment parentListener;
    private ContentActionHandler actions;
    private LibraryViewModel viewModel;
    /**
     * Both come from onSelectionChanged. They are returned by getProcessCount and getNewFileCount.
     */
    private int totalItems;
    private int firstVisibleItem;

    /**
     * Set by showMessage. The class only writes this flag.
     */
    private boolean showingMessage;
    private AsyncTask downloadTask;

    /**
     * Holds the resource while the storage permission request is pending, so
     * onRequestPermissionsResult can start the same download.
     */
    private ContentItem2 pendingResource;

    /**
     * Downloads from the resource's thumbnail URL, named with its title and file extension, and
     * logs the download first.
     */
    private void startDownload(ContentItem2 resource) {
        AnalyticsLogger2.trackAssetEvent("resource_download", resource, "Starting Page");
        SchooxUtils.downloadFile(getContext(), resource.getThumbnailUrl(), resource.getTitle(), resource.getFileExtension(), true);
    }

    @Override
    public void onNewFilesClicked() {
        parentListener.openSearch();
    }

    @Override
    public void onViewAllClicked(ContentSection section) {
        // Builds a top-level category from the section: the section id becomes the category id and
        // the parent id is -1.
        Category category = new Category();
        category.setId(section.getId());
        category.setParentId(-1);
        category.setName(section.getTitle());
        ((LibraryPagerFragment)getParentFragment()).showContent(null,category,"",false);
    }

    private void observeViewModel() {
        // When the library is empty the accept button shows its "No content to show" text and the
        // sections list is hidden. When not empty, the list keeps its current visibility.
        viewModel.getEmptyState().observe(this, value -> {
            if (value == null) return;
            acceptButton.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
            recyclerView.setVisibility(value ? View.INVISIBLE : recyclerView.getVisibility());
        });

        viewModel.getErrorMessage().observe(this, value -> {
            if (TextUtils.isEmpty(value)) return;
            SchooxUtils.showSnackbar(getSchooxActivity(), value);
        });

        // While loading, the progress bar shows and the list is hidden. The parent's actions show
        // again only when loading is over and no restriction message is visible.
        viewModel.getLoading().observe(this, value -> {
            if (value == null) return;
            progressBar.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
            parentListener.setActionsVisible(!value && messageLayout.getVisibility() == View.GONE);
            recyclerView.setVisibility(value ? View.INVISIBLE : recyclerView.getVisibility());
        });

        // A finished favourite toggle triggers a silent reload, so the page shows the server's
        // view of the favourites without the progress bar.
        viewModel.getFavoriteResult().observe(this, o -> {
            if (o == null) return;
            viewModel.loadContent(state.contentId,true);
        });

        // Null means the view model found an error or an empty library, and those are handled by
        // the other observers.
        viewModel.getBlocks().observe(this, o -> {
            if (o == null) return;

            BlocksResponse.Restriction restriction = o.getData().getRestriction();
            // A restricted library shows the server's message and link in place of the sections.
            // Otherwise the sections replace the saved ones and are shown with the current filter.
            if (restriction != null && restriction.isRestricted()) {
                showMessage(restriction.isRestricted(), restriction.getMessage(), restriction.getLink());
                parentListener.setActionsVisible(false);
            } else {
                parentListener.setActionsVisible(true);
                state.sections = o.getData().getSections();
                adapter.setData(state.sections, state.filter);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Finds and sets up every view. It must run after state is read in onCreate, since the adapter
     * is filled from state.sections right away, so restored sections show before any reload.
     */
    private void setupViews(View v) {
        // ListView SetUp
        listView = (LoadMoreListView) v
                .findViewById(ViewIds.results_list);
        // The results list starts with an empty adapter. onSelectionChanged reaches it through
        // the HeaderViewListAdapter wrapper, so the cast there depends on this setup.
        listView.setAdapter(new ContentListAdapter(getActivity(), 0, new ArrayList<ContentItem2>(), false, this));

        recyclerView = v.findViewById(ViewIds.recycler_view);
        progressBar = v.findViewById(ViewIds.progress_bar);

        searchBox = v.findViewById(ViewIds.search_box);
        acceptButton = v.findViewById(ViewIds.accept_button);
        acceptButton.setText(SchooxUtils.translate("No content to show"));

        adapter = new ContentHomeAdapter(this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setData(state.sections, state.filter);

        // Created on the main thread, so delayed search runs are posted back to it.
        handler = new Handler();

        searchBox.setVisibility(View.GONE);
        searchBox.setHint(SchooxUtils.translate("Search all Content"));
        searchBox.setTypeface(SchooxUtils.typeface);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence search, int i, int i1, int i2) {
                // Each keystroke cancels the pending search. Under three characters nothing is
                // scheduled. Typing "ab" cancels only, "abc" schedules a search, and typing "abcd"
                // within a second replaces it, so only the text held for 1000 ms opens results.
                handler.removeCallbacksAndMessages(null);
                if (search.length() < 3) return;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Id 0 with parent -1 stands for all content. The typed text is passed as
                        // the search term.
                        Category category = new Category();
                        category.setId(0);
                        category.setParentId(-1);
                        category.setName(SchooxUtils.translate("All Content"));
                        ((LibraryPagerFragment)getParentFragment()).showContent(null,category,search.toString(),false);
                    }
                },1000);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        messageLayout = v.findViewById(ViewIds.message_layout);
        messageText = v.findViewById(ViewIds.message_text);
        messageText.setTypeface(SchooxUtils.typeface);
        linkButton = v.findViewById(ViewIds.link_button);
        linkButton.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showMessage stores the link as the button's tag. With no link, the click does
                // nothing.
                String link = (String) view.getTag();
                if (link == null || link.length() == 0) {
                    return;
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(i);
            }
        });

        Button retry = v.findViewById(ViewIds.retry_button);
        retry.setTypeface(SchooxUtils.typeface);
        // This button is labelled "Accept" and sends the library terms acceptance. The result
        // comes back in onTextSelected.
        retry.setText(SchooxUtils.translate("Accept"));
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadTask = new AcceptLibraryTermsTask(LibraryHomeFragment.this).execute();
            }
        });

        // The message panel starts hidden.
        showMessage(false, null, null);
    }

    /**
     * The state travels as a serializable argument, so onCreate can read it when there is no saved
     * instance.
     */
    public static LibraryHomeFragment newInstance(FragmentState state) {
        LibraryHomeFragment fragment = new LibraryHomeFragment();

        Bundle args = new Bundle();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    private void readState(Bundle savedInstance) {
        state = (FragmentState) savedInstance.getSerializable("state");
    }

    /**
     * requestPermissionFromFragment is called with request code 1. If it returns true, the
     * download starts now. Otherwise it starts in onRequestPermissionsResult once the permission
     * is granted.
     */
    private void downloadResource(ContentItem2 resource) {
        pendingResource = resource;
        if (PermissionHelper.requestPermissionFromFragment(this, 1)) {
            startDownload(pendingResource);
        }
    }

    /**
     * Showing a message also hides the parent's actions and the empty-state button. Hiding it only
     * hides the panel.
     */
    public void showMessage(boolean show, String message, String link) {
        showingMessage = show;
        if (show) {
            messageText.setText(message);
            linkButton.setTag(link);
            messageLayout.setVisibility(View.VISIBLE);
            parentListener.setActionsVisible(false);
            acceptButton.setVisibility(View.GONE);
        } else {
            messageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getProcessCount() {
        return totalItems;
    }

    /**
     * Opens the resource in the in-app web viewer, not a favourite action. Items that disallow
     * download are refused with a snackbar.
     */
    @Override
    public void onFavouriteClicked(ContentItem2 resource) {
        Activity activity = getActivity();

        if (resource.isAllowDownload() == false) {
            SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Cannot view this item"));
            return;
        }

        AnalyticsLogger2.trackAssetEvent("resource_view", resource, "Starting Page");

        String url = resource.getUrl();
        Bundle mBundle = new Bundle();
        // Case-insensitive checks: a mime type containing "photo" counts as an image. A provider
        // name containing both "procedure" and "image" also asks for full brightness.
        boolean isImage = resource.getMimeType() != null && resource.getMimeType().toLowerCase().contains("photo");

        boolean isProcedureImage =
                resource.getProviderName() != null
                        && resource.getProviderName().toLowerCase().contains("procedure")
                        && resource.getProviderName().toLowerCase().contains("image");

        mBundle.putBoolean("fullBrightness", isProcedureImage ? true : isImage);
        mBundle.putBoolean("wall", true);
        mBundle.putString("nolecture", SchooxUtils.translate("Content"));
        mBundle.putString("sendGA", "content");
        // Only TED embed links change, from https to http. Other URLs pass through unchanged.
        mBundle.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));
        Intent intentW = new Intent(activity, WebsiteViewLollipop.class);
        intentW.putExtras(mBundle);
        activity.startActivity(intentW);
    }

    @Override
    public void onInfoClicked(ContentItem2 resource) {
        // The sheet offers the image option when a thumbnail exists. It offers save only when a
        // save URL exists and the academy has saving enabled.
        boolean checkdWithImage = (resource.getThumbnailUrl() != null);
        boolean checkdWithURL = (resource.getSaveUrl() != null) && (Application_Schoox.getInstance().getAcademy().isSaveEnabled());
        ContentOptionsSheet.newInstance(this, resource, false, checkdWithImage, false, resource.isExpired(), resource.isDraft(), checkdWithURL, false, false, false, false, null).show(getActivity().getSupportFragmentManager(), "Dialog_ElementOptions");
    }

    @Override
    public void onItemFlagged(ContentItem2 resource) {
    }

    @Override
    public void onApprovalChanged(ContentItem2 resource, boolean available) {
    }

    @Override
    public void onMoveToCategory(ContentItem2 resource) {
    }

    @Override
    public void onDeletePermanently(ContentItem2 resource) {
    }

    @Override
    public void onBlocksLoaded(List<ContentItem> items) {
        // Expects a non-empty list. A clone of the first block becomes the filter, so removing a
        // category below does not change the caller's item.
        state.filter = (ContentItem) items.get(0).clone();
        ArrayList<Category> categories = state.filter.getCategories();
        // A new copy of the categories is edited, so the list held by the caller stays unchanged.
        categories = new ArrayList(categories.subList(0, categories.size()));

        // Drops the first category with id -1000. That id is handled as a filter opener in
        // onBlockCategoryChanged, not as a real category. Breaking right after the removal avoids
        // iterating a list that was just modified.
        for (Category c : categories) {
            if (c.getId() == -1000) {
                categories.remove(c);
                break;
            }
        }
        state.filter.setCategories(categories);
        // The sections stay as they are and only the filter block changes.
        adapter.setData(state.sections, state.filter);
    }

    @Override
    public void onItemClicked(Category category) {
        ((LibraryPagerFragment)getParentFragment()).showContent(null,category,"",false);
    }

    @Override
    public void onOptionSelected(String option, ContentItem2 resource) {
        // The options sheet is dismissed first. Then the chosen option is handled, and only
        // "download" does anything.
        FragmentManager ft = getActivity().getSupportFragmentManager();
        Fragment prev = ft.findFragmentByTag("Dialog_ElementOptions");
        if (prev instanceof ContentOptionsSheet) {
            ((ContentOptionsSheet) prev).dismiss();
        }
        switch (option) {
            case "download":
                downloadResource(resource);
                break;
            default:
                break;
        }
    }

    /**
     * Any non-null reply counts as accepted: the message panel hides and content reloads without
     * the progress bar. A null reply, or any exception while handling it, shows a network error.
     */
    @Override
    public void onTextSelected(String responseStr) {
        try {
            if (responseStr != null) {
                showMessage(false, null, null);
                viewModel.loadContent(state.contentId,true);
            } else {
                SchooxUtils.showNetworkError(getActivity());
            }
        } catch (Exception ex) {
            SchooxUtils.showNetworkError(getActivity());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // parentListener is set only when the parent is a LibraryPagerFragment. The observers and
        // showMessage call it without a check.
        if (getParentFragment() instanceof LibraryPagerFragment) {
            parentListener = (LibraryPagerFragment) getParentFragment();
        }
     }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actions = new ContentActionHandler(this, this);
        // Saved instance state wins over the arguments, so a restored fragment keeps the sections
        // and filter it had when saved.
        readState(savedInstanceState != null ? savedInstanceState : getArguments());
        // The observers are registered with this fragment as owner, so they stop when it is
        // destroyed.
        viewModel = ViewModelProviders.of(this).get(LibraryViewModel.class);
        observeViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_library_home, null);
        setupViews(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Cancels the terms acceptance task, so it does not report into a detached fragment.
            if (downloadTask != null) {
                downloadTask.cancel(true);
            }
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request made in downloadResource. The saved pendingResource is
            // downloaded only if the first result is granted.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload(pendingResource);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads with the progress bar shown. This includes the first resume after
        // creation.
        viewModel.loadContent(state.contentId, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same key that readState reads.
        outState.putSerializable("state", state);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The results list stays hidden until onSelectionChanged reports items.
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onItemAction(boolean showBrands, ContentItem2 resource) {
    }

    @Override
    public void onItemTargetPressed(int itemCount) {
    }

    @Override
    public void onSelectionChanged(int firstVisible, int visible, int total) {
        // The sum is positive when any count is above zero, and then the list's data is refreshed
        // and the list shown. With all counts at zero it stays hidden.
        firstVisibleItem = firstVisible;
        // Stored as total plus visible, and getProcessCount returns this sum. Example: firstVisible
        // 0, visible 5, total 20 gives 25.
        totalItems = total + visible;

        if ((firstVisibleItem + totalItems) > 0) {
            ((ContentListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getScreenName() {
        return "library";
    }

    @Override
    public int getNewFileCount() {
        // Reports the first visible index from onSelectionChanged as the new file count.
        return firstVisibleItem;
    }

    @Override
    public void onDownloadToggled(boolean show, long id) {
        // The server toggle and the local change run at the same time. Every copy of the resource
        // in every section is marked at once, so a resource listed in two sections changes in
        // both. The reload after the toggle then replaces the sections. The content id is sent as
        // the academy id.
        viewModel.toggleFavorite(state.contentId, id, show);

        // update all favorited resources
        for (ContentSection section : state.sections) {
            for (ContentItem2 resource : section.getResources()) {
                if (resource.getItemId() == id) {
                    resource.setBookmarked(show);
                    // Only adding a favourite is logged, not removing one.
                    if (show) {
                        AnalyticsLogger2.trackAssetEvent("resource_favorite", resource, "Library Home");
                    }
                }
            }
        }
        adapter.setData(state.sections, state.filter);
    }

    @Override
    public void onTagSelected(String s) {

    }

    @Override
    public void onBlockCategoryChanged(ContentItem block, Category category, int index) {
        // Category id -1000 opens the filter screen at this block's index. Any other id opens that
        // category's content.
        if(category.getId() == -1000){
            ((LibraryPagerFragment)getParentFragment()).showFilter(index, null);
        }else {
            ((LibraryPagerFragment)getParentFragment()).showContent(block,category,"",false);
        }
    }

    @Override
    public void onBlocksUpdated(List<ContentItem> contentItems) {

    }

    @Override
    public void onActionPerformed(String option, ContentItem2 resource) {

        // For a download the parent is told first. The action handler then runs for every option,
        // download included.
        if("download".equalsIgnoreCase(option) && getParentFragment() instanceof LibraryPagerFragment){
            ((LibraryPagerFragment) getParentFragment()).onResourceDownload(resource);
        }

        actions.handleAction(option, resource, null, null, "Library Home");
    }
}
