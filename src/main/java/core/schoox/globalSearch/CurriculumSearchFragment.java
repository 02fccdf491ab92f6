/*
 * Searches curricula for one tab of the global search, following the same flow as the course tab
 * but driving a HomePageViewModel and converting Curriculum lists into SearchItems. Page 0 first
 * fetches the "search_curricula" filter settings, and onFiltersLoaded then calls
 * viewModel.loadPage at offset 0 with the filter attributes. Scrolling calls viewModel.loadPage
 * directly at the next offset with the filter already held. Observers on the view model's LiveData
 * drive the spinner, the paging footer, the empty message and network errors. Each batch of items
 * is appended to state.results and rebound to the adapter.
 */
package core.schoox.globalSearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import core.schoox.DrawableIds;
import core.schoox.StringIds;
import core.schoox.courses2.Curriculum;
import core.schoox.courses2.HomePageViewModel;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.filters.FiltersLoadListener;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.FiltersSettingsTask;
import core.schoox.filters.SearchFilter;
import core.schoox.utils.RecentSearches;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class CurriculumSearchFragment extends BaseSearchFragment implements FiltersLoadListener {

    /**
     * Holds the filter attributes sent with each search. It is replaced only by a parsed filter
     * response that has values.
     */
    private SearchFilter searchSession;
    public static CurriculumSearchFragment newInstance(SearchRequest state) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("state", state);

        CurriculumSearchFragment fragment = new CurriculumSearchFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    HomePageViewModel viewModel;

    /**
     * The button shows a prompt when no term has been entered and a no-curricula message
     * otherwise. Its visibility follows isEmpty, and INVISIBLE keeps its layout space.
     */
    protected void updateEmptyState(boolean isEmpty) {
        retryButton.setText(TextUtils.isEmpty(state.searchTerm) ? SchooxUtils.translate("Please use the search field to find curricula in ") + getString(StringIds.a) : SchooxUtils.translate("No curricula to show"));
        retryButton.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onFiltersLoaded(String responseStr) {
        // A null, empty or unparsable response leaves the current filter in place, and the first
        // page is still requested below.
        if (responseStr != null && !"".equalsIgnoreCase(responseStr)) {
            FiltersResponse response = FiltersResponse.parseFiltersResponse(responseStr);

            if (response != null && response.getValues() != null) {
                searchSession = response.getValues();
            }
        }

        viewModel.loadPage(state.groupId, true, 0, state.searchTerm, 0, state.scope == 0 ? 0 : state.scope, 0, "", searchSession.getAttributes());
    }

    @Override
    public void loadPage(int offset) {
        // A zero offset starts a new search, so the previous results are discarded before the term
        // is checked.
        if (offset == 0) {
            state.results = new ArrayList<>();
            adapter.setItems(state.results);
        }
        // With fewer than three characters nothing is requested; only the empty message is shown.
        if (TextUtils.isEmpty(state.searchTerm) || state.searchTerm.length() < 3) {
            updateEmptyState(true);
            return;
        }
        if (offset == 0) {
            // The first page is requested from onFiltersLoaded once the filter task calls back.
            // Meanwhile the first-page spinner is turned on through postValue.
            new FiltersSettingsTask("search_curricula", this, "", "").execute(new String[0]);
            viewModel.getLoadingFirstPage().postValue(true);
        }
        else {
            viewModel.loadPage(state.groupId, true, offset, state.searchTerm, 0, state.scope == 0 ? 0 : state.scope, 0, "", searchSession.getAttributes());
        }
    }

    @Override
    protected void setupContent(View v) {
        retryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, DrawableIds.X5, 0, 0);

        viewModel = ViewModelProviders.of(this).get(HomePageViewModel.class);
        // getLoadingFirstPage drives the full-screen spinner, while getLoadingNextPage drives the
        // grid's footer row.
        viewModel.getLoadingFirstPage().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading == null) {
                    return;
                }
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.getLoadingNextPage().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading == null) {
                    return;
                }
                adapter.setFooterShown(isLoading);
                // The full rebind lets the grid pick up the footer's full-row span from
                // BaseSearchFragment.
                adapter.notifyDataSetChanged();
            }
        });
        viewModel.getEmptyState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isEmpty) {
                if (isEmpty == null) {
                    return;
                }
                updateEmptyState(isEmpty);
            }
        });
        // Only a true value shows the network error; false and null are ignored.
        viewModel.getShowError().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isError) {
                if (isError == null || !isError) {
                    return;
                }
                SchooxUtils.showNetworkError(getSchooxActivity());
            }
        });
        viewModel.getItems().observe(getViewLifecycleOwner(), new Observer<List<Curriculum>>() {
            @Override
            public void onChanged(List<Curriculum> curricula) {
                if (curricula == null) {
                    return;
                }
                // Recent searches and analytics record only non-empty batches. Every batch is
                // still appended, since the list is cleared only when loadPage runs with offset 0.
                if (!curricula.isEmpty()) {
                    trackSearch(state.searchTerm, curricula.size());

                    RecentSearches.addRecentSearch(state.searchTerm.replace("+", " "));
                }
                state.results.addAll(SearchItem.fromCurricula(curricula));

                adapter.setItems(state.results);
            }
        });

        // Set before any search can run, because both viewModel.loadPage calls read
        // searchSession's attributes.
        searchSession = new SearchFilter();
        viewModel.resetLoading();
    }

    @Override
    protected void onResultClick(SearchItem item) {
        // The position sent is the item's index in state.results, or -1 when it is absent.
        trackSearchResultClick(state.searchTerm, state.results.indexOf(item));

        Bundle b = new Bundle();
        // Long.valueOf(...).intValue() narrows the curriculum id to an int. The "available" extra
        // is always the opposite of "enrolled".
        b.putInt("id", Long.valueOf(((Curriculum)item.item).getId()).intValue());
        b.putString("image", ((Curriculum)item.item).getImage());
        b.putString("title", ((Curriculum)item.item).getTitle());
        b.putString("category", ((Curriculum)item.item).getCategoryName());
        b.putBoolean("enrolled", ((Curriculum) item.item).isEnrolled());
        b.putBoolean("available", !((Curriculum)item.item).isEnrolled());

        Intent i1 = new Intent(getActivity(), Activity_CurriculumCard.class);
        i1.putExtras(b);

        startActivity(i1);
    }

    @Override
    protected int getPreloadThreshold() {
        return 5;
    }

}
