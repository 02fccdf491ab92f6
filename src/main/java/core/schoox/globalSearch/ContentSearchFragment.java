/*
 * Shows library content search results in a paged list backed by SearchViewModel. A page 0 load
 * first fetches the "search_library" filter settings, and onFiltersLoaded stores them in session
 * before it runs the first search. Later pages search directly with the stored filter attributes.
 * LiveData streams from the view model drive the progress bar, the list footer, the empty state,
 * network errors and the terms panel, and accepting the terms reloads page 0. loadPage and
 * onFiltersLoaded use viewModel and session, which setupContent creates.
 */
package core.schoox.globalSearch;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import core.schoox.DrawableIds;
import core.schoox.StringIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Activity_SingleContent;
import core.schoox.content_library.ContentItem2;
import core.schoox.filters.FiltersLoadListener;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.FiltersSettingsTask;
import core.schoox.filters.SearchFilter;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.RecentSearches;

import java.util.ArrayList;
import java.util.List;

public class ContentSearchFragment extends BaseSearchFragment implements FiltersLoadListener {

    /**
     * Holds the last show flag passed to showTerms, so it is true while the terms panel is
     * visible.
     */
    private boolean termsAccepted;
    private RelativeLayout termsContainer;
    private TextView termsTitle;
    private TextView termsLink;
    /**
     * Filter values from the latest filter settings response; its attributes feed every search and
     * the terms acceptance. setupContent starts it as an empty SearchFilter, so it is non-null
     * even when no response parses.
     */
    private SearchFilter session;

    SearchViewModel viewModel;

    /**
     * Puts the request into the fragment arguments under the "state" key.
     */
    public static ContentSearchFragment newInstance(SearchRequest state) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        ContentSearchFragment fragment = new ContentSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getPreloadThreshold() {
        return 5;
    }

    /**
     * When show is true, the title fills the panel and the link is stored as the view tag for the
     * click handler in setupContent. When show is false, title and link are ignored, so callers
     * may pass null.
     */
    public void showTerms(boolean show, String title, String link) {
        termsAccepted = show;
        if (termsAccepted) {
            termsTitle.setText(title);
            termsLink.setTag(link);
            termsContainer.setVisibility(View.VISIBLE);
        } else {
            termsContainer.setVisibility(View.GONE);
        }
    }

    protected void showEmptyState(boolean empty) {
        // A blank term shows the search prompt followed by the app name; any other term shows "No
        // content to show". INVISIBLE hides the button but keeps its layout space.
        retryButton.setText((TextUtils.isEmpty(state.searchTerm)) ? SchooxUtils.translate("Please use the search field to find content in ") + getString(StringIds.app_name) : SchooxUtils.translate("No content to show"));
        retryButton.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onFiltersLoaded(String data) {
        // Null, empty or unparseable data leaves session unchanged, so the search still runs with
        // the previous or initial filters.
        if (data != null && !"".equalsIgnoreCase(data)) {
            FiltersResponse filters = FiltersResponse.parseFiltersResponse(data);
            if (filters != null && filters.getValues() != null) {
                session = filters.getValues();
            }
        }
        // The first page is searched here and not in loadPage, so it waits for the filter
        // settings; start is always 0. The arguments fill search's academyId, groupId and userId
        // parameters in that order.
        viewModel.search(state.groupId, state.scope, state.userId, 0, state.searchTerm, session.getAttributes());
    }

    @Override
    public void loadPage(int page) {
        // Page 0 swaps in a fresh list before anything loads, so the results observer appends to
        // an empty list.
        if (page == 0) {
            state.results = new ArrayList<>();
            adapter.setItems(state.results);
        }
        // Terms shorter than three characters never reach the server; for example "ab" shows the
        // empty state instead.
        if (!TextUtils.isEmpty(state.searchTerm) && state.searchTerm.length() >= 3) {
            if (page == 0) {
                // This fragment is the listener, so the load continues in onFiltersLoaded once the
                // settings arrive.
                FiltersSettingsTask task = new FiltersSettingsTask("search_library", this, "", "");
                task.execute(new String[0]);
                // Shows the spinner while the filter settings load, before any search request
                // exists.
                viewModel.getLoading().postValue(true);
            } else {
                // The page number is passed as the start value; the view model drops it if a
                // search is already running or the last page was empty.
                viewModel.search(state.groupId, state.scope, state.userId, page, state.searchTerm, session.getAttributes());
            }
        } else {
            showEmptyState(true);
        }
    }

    @Override
    protected void setupContent(View view) {
        // terms up here
        termsContainer = view.findViewById(ViewIds.terms_container);
        termsTitle = view.findViewById(ViewIds.terms_title);
        termsTitle.setTypeface(SchooxUtils.typeface);
        termsLink = view.findViewById(ViewIds.terms_link);
        termsLink.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        // Opens the link that showTerms stored as the tag in a browser; a null or empty tag does
        // nothing.
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = (String) v.getTag();
                if (link != null && (!link.isEmpty())) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                }
            }
        });
        Button termsAcceptBtn = view.findViewById(ViewIds.terms_accept_button);
        termsAcceptBtn.setTypeface(SchooxUtils.typeface);
        termsAcceptBtn.setText(SchooxUtils.translate("Accept"));
        termsAcceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scope goes to the view model as its groupId and ends up as the academy id of
                // the accept request. Success reaches the acceptState observer below.
                viewModel.acceptTerms(state.scope, session.getAttributes());
            }
        });

        retryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, DrawableIds.search_content_empty, 0, 0);

        // The view model is scoped to this fragment, so the same instance comes back across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);

        viewModel.getLoading().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading == null) return;
                progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
            }
        });

        viewModel.getLoadingMore().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading == null) return;
                // The footer row shows while a later page is loading.
                adapter.setFooterShown(loading);
                adapter.notifyDataSetChanged();
            }
        });

        viewModel.getNoResults().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean noResults) {
                if (noResults == null) return;
                // The empty state shows only when the list also has no rows, so an empty later
                // page does not hide rows already shown.
                showEmptyState(noResults && adapter.getItems().size() == 0);
            }
        });

        viewModel.getRestricted().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean error) {
                if (error != null && error) {
                    // Fires for failed searches and failed terms acceptance alike.
                    SchooxUtils.showNetworkError(getSchooxActivity());
                }
            }
        });

        viewModel.getResults().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<ContentItem2>>() {
            @Override
            public void onChanged(List<ContentItem2> results) {
                // Null arrives when the server asked for terms acceptance. Only non-empty pages
                // are tracked and saved as recent searches, with '+' turned into spaces. Each page
                // is appended to state.results, which loadPage resets on page 0.
                if (results == null) return;
                if (!results.isEmpty()) {
                    trackSearch(state.searchTerm, results.size());
                    RecentSearches.addRecentSearch(state.searchTerm.replace("+", " "));
                }
                state.results.addAll(SearchItem.fromContent(results));
                adapter.setItems(state.results);
            }
        });

        viewModel.getRestrictedInfo().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<androidx.core.util.Pair<String, String>>() {
            @Override
            public void onChanged(androidx.core.util.Pair<String, String> info) {
                if (info == null) return;
                // first holds the terms message and second holds the link.
                showTerms(true, info.first, info.second);
            }
        });

        viewModel.getAcceptState().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean accept) {
                if (accept == null) return;
                // Only true is handled: the panel is hidden and the search restarts from page 0. A
                // failed acceptance shows up through getRestricted.
                if (accept) {
                    showTerms(false, null, null);
                    loadPage(0); // reload
                }
            }
        });

        // Posts cleared loading flags, so values left over from an earlier view do not show as
        // soon as the observers attach.
        session = new SearchFilter();
        viewModel.resetStates();
    }

    @Override
    protected void onResultClick(SearchItem result) {
        // indexOf gives the row position for tracking, or -1 if the item is not in the list.
        trackSearchResultClick(state.searchTerm, state.results.indexOf(result));
        ContentItem2 item = (ContentItem2) result.item;
        Intent i = new Intent(getSchooxActivity(), Activity_SingleContent.class);
        i.putExtra("id", item.getItemId());
        // Marks the content as group content when the request carries a positive user id.
        i.putExtra("group_content", state != null && state.userId > 0);
        startActivity(i);
    }
}
