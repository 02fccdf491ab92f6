/*
 * Provides the shared screen for one search tab. It restores a serializable SearchRequest from the
 * saved state or from the fragment arguments, shows the results in a grid with a full-width
 * loading footer, and asks for more pages as the user scrolls. Subclasses supply loadPage,
 * setupContent, onResultClick and reloadData, which are empty here. onCreateView calls
 * setupContent last, once the adapter and recycler exist, and loadPage is reached from the retry
 * button, the scroll listener and loadIfEmpty. The request's results list is the adapter's backing
 * list, so subclasses append to it and hand it back to the adapter.
 */
package core.schoox.globalSearch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.decoration.GridSpacingDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseSearchFragment extends CategoryFragment {

    /**
     * Holds one tab's search parameters together with the current term and the results gathered so
     * far. The whole object is serialized into the fragment's arguments and its saved state, so
     * the results survive recreation.
     */
    public static class SearchRequest implements Serializable {

        public String searchTerm = "";
        public List<SearchItem> results = new ArrayList<>();
        public final int type;
        public final int scope;
        public final long groupId;
        public final long userId;

        public SearchRequest(int type, int scope, long groupId, long userId) {
            this.type = type;
            this.scope = scope;
            this.groupId = groupId;
            this.userId = userId;
        }
    }

    protected SearchRequest state;
    protected ProgressBar progressBar;
    protected Button retryButton;
    protected RecyclerView recyclerView;
    protected SearchResultsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(LayoutIds.t4, null);

        // Saved state takes precedence over the arguments, so a recreated fragment keeps the term
        // and results it had instead of the request it was created with.
        if (savedInstanceState != null) {
            state = (SearchRequest) savedInstanceState.getSerializable("state");
        }
        else {
            state = (SearchRequest) getArguments().getSerializable("state");
        }

        progressBar = v.findViewById(ViewIds.vm);
        retryButton = v.findViewById(ViewIds.gd);
        retryButton.setTypeface(SchooxUtils.typeface);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry always restarts the search from the first page.
                loadPage(0);
            }
        });

        recyclerView = v.findViewById(ViewIds.Ju);

        SearchResultsAdapter adapter = this.adapter = new SearchResultsAdapter();

        recyclerView.setAdapter(adapter);
        // The adapter is bound to state.results itself, which may already hold results restored
        // from saved state.
        adapter.setItems(state.results);
        adapter.setOnItemClickListener(new SearchResultsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(SearchItem item) {
                onResultClick(item);
            }
        });

        Context c = getContext();
        // The grid has two columns when the inflated layout contains the ViewIds.VC view and one
        // column otherwise. The footer span equals the column count, so the footer always fills a
        // whole row.
        boolean hasHorizontalPadding = v.findViewById(ViewIds.VC) != null;
        final int INITIAL_SPAN = hasHorizontalPadding ? 2 : 1;
        final int footerSpan = INITIAL_SPAN;

        final GridLayoutManager layoutManager = new GridLayoutManager(c, INITIAL_SPAN);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The loading footer spans the whole row
                if (adapter.isFooterShown() && position == adapter.getItemCount() - 1) {
                    return footerSpan;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        int spacing = 1;
        GridSpacingDecoration decoration = new GridSpacingDecoration(INITIAL_SPAN, SchooxUtils.dpToPxForContext(c,spacing), true);
        recyclerView.addItemDecoration(decoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The current item count doubles as the offset of the next page to request.
                int last = layoutManager.getItemCount();

                // With a threshold of 5, 20 items and position 15 as the last one visible, 20 <=
                // 15 + 5 holds and loadPage(20) is called. The check runs on every scroll event
                // that satisfies it, so the same offset can be requested more than once.
                if (last <= layoutManager.findLastVisibleItemPosition() + getPreloadThreshold()) {
                    loadPage(last);
                }
            }
        });

        setupContent(v);


        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    protected int getPreloadThreshold() {
        return 0;
    }

    protected void setupContent(View v) {

    }

    /**
     * Loads the first page only when no results are held, after a 300 ms delay on a Handler bound
     * to the calling thread. This way a tab that already has results is not reloaded when it is
     * shown again.
     */
    public void loadIfEmpty() {
        if (state.results.isEmpty()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadPage(0);

                }
            }, 300);
        }
    }

    /**
     * Empties the term and swaps in a new results list before rebinding, so the adapter stops
     * showing the old results. Because this resets searchTerm, a caller that sets a new term must
     * do so after this call.
     */
    public void clearResults() {
        state.searchTerm = "";
        state.results = new ArrayList<>();
        adapter.setItems(state.results);
        reloadData();
    }

    protected void reloadData() {

    }

    protected void loadPage(int offset){
    }

    protected void onResultClick(SearchItem item) {

    }

    /**
     * Sends one analytics event per call, carrying the term and the number of results in this
     * batch.
     */
    protected void trackSearch(String query, int resultCount) {
        Bundle params = new Bundle();
        params.putString("search_term", query);
        params.putInt("search_result_count", resultCount);

        // Log search event
        AnalyticsLogger.logEvent("search", params);
    }

    /**
     * The position is whatever index the caller passes, and that includes -1.
     */
    protected void trackSearchResultClick(String query, int position) {
        Bundle params = new Bundle();
        params.putString("search_term", query);
        params.putInt("search_result_position", position);

        // Log search result click event
        AnalyticsLogger.logEvent("search_result_click", params);
    }
}
