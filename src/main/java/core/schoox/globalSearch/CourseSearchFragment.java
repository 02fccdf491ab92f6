/*
 * Searches courses for one tab of the global search, driving a CourseSearchViewModel and turning
 * the course lists it returns into SearchItems. A first page starts by fetching the
 * "search_courses" filter settings through FiltersSettingsTask. Its callback, onFiltersLoaded,
 * then runs the page-0 search with those filters, while later pages search directly with the
 * filter already held. The LiveData observers set up in setupContent toggle the spinner, the
 * paging footer, the empty message and network errors, and append each result batch to the shared
 * state.results list. Terms shorter than three characters never reach the view model.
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
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.courses.Course;
import core.schoox.courses.CourseSearchViewModel;
import core.schoox.filters.FiltersLoadListener;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.FiltersSettingsTask;
import core.schoox.filters.SearchFilter;
import core.schoox.utils.RecentSearches;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseSearchFragment extends BaseSearchFragment implements FiltersLoadListener {

    /**
     * The filter whose attributes are sent with every search. It starts as a new SearchFilter in
     * setupContent and is replaced only when a filter response parses with values.
     */
    private SearchFilter searchSession;

    public static CourseSearchFragment newInstance(SearchRequest state) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("state", state);

        CourseSearchFragment fragment = new CourseSearchFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    CourseSearchViewModel viewModel;

    /**
     * The text depends on whether any term has been entered: with none it is a prompt naming the
     * StringIds.a string, otherwise a no-results message. INVISIBLE hides the button but keeps its
     * layout space.
     */
    protected void updateEmptyState(boolean isEmpty) {
        retryButton.setText(TextUtils.isEmpty(state.searchTerm) ? SchooxUtils.translate("Please use the search field to find courses in ") + getString(StringIds.a) : SchooxUtils.translate("No courses to show"));
        retryButton.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onFiltersLoaded(String responseStr) {
        // An empty or unparsable response keeps the previous filter, and the page-0 search below
        // runs in either case.
        if (responseStr != null && !"".equalsIgnoreCase(responseStr)) {
            FiltersResponse response = FiltersResponse.parseFiltersResponse(responseStr);

            if (response != null && response.getValues() != null) {
                searchSession = response.getValues();
            }
        }

        viewModel.search(state.groupId, true, 0, state.searchTerm, "0", state.scope == 0 ? 0 : state.scope, 0, "", "courses", searchSession.getAttributes(), "");
    }

    @Override
    public void loadPage(int offset) {
        // Offset 0 means a new search, so the old results are dropped first, even when the term
        // turns out to be too short.
        if (offset == 0) {
            state.results = new ArrayList<>();
            adapter.setItems(state.results);
        }
        // A term under three characters shows the empty message instead of searching. With no term
        // at all, that message is the prompt to use the search field.
        if (TextUtils.isEmpty(state.searchTerm) || state.searchTerm.length() < 3) {
            updateEmptyState(true);
            return;
        }
        if (offset == 0) {
            // The first page waits for the filters: onFiltersLoaded issues the actual search. The
            // spinner is switched on now through postValue, which delivers the value
            // asynchronously.
            new FiltersSettingsTask("search_courses", this, "", "").execute(new String[0]);
            viewModel.getLoadingState().postValue(true);
        }
        else {
            viewModel.search(state.groupId, true, offset, state.searchTerm, "0", state.scope == 0 ? 0 : state.scope, 0, "", "courses", searchSession.getAttributes(), "");
        }
    }

    @Override
    protected void setupContent(View v) {
        retryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, DrawableIds.W5, 0, 0);

        // The ViewModel is scoped to this fragment, so it outlives view recreation. The observers
        // use the view lifecycle, so they detach together with the view.
        viewModel = ViewModelProviders.of(this).get(CourseSearchViewModel.class);
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading == null) {
                    return;
                }
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // After toggling the footer, notifyDataSetChanged makes the grid lay out again, so the
        // span lookup in BaseSearchFragment sees the footer state.
        viewModel.getGroupLoadingState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading == null) {
                    return;
                }
                adapter.setFooterShown(isLoading);
                adapter.notifyDataSetChanged();
            }
        });
        viewModel.getNoResultsState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isEmpty) {
                if (isEmpty == null) {
                    return;
                }
                updateEmptyState(isEmpty);
            }
        });
        viewModel.getErrorState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isError) {
                if (isError == null || !isError) {
                    return;
                }
                SchooxUtils.showNetworkError(getSchooxActivity());
            }
        });
        // Each emitted list is treated as one more page of results.
        viewModel.getResults().observe(getViewLifecycleOwner(), new Observer<List<Course>>() {
            @Override
            public void onChanged(List<Course> courses) {
                if (courses == null) {
                    return;
                }
                // Only non-empty batches are logged and stored as recent searches, with '+' turned
                // back into spaces. Every batch, empty or not, is appended, because the list is
                // reset only by loadPage(0).
                if (!courses.isEmpty()) {
                    trackSearch(state.searchTerm, courses.size());

                    RecentSearches.addRecentSearch(state.searchTerm.replace("+", " "));
                }
                state.results.addAll(SearchItem.fromCourses(courses));

                adapter.setItems(state.results);
            }
        });

        // searchSession must be non-null before any search runs, since both search calls read its
        // attributes. reset() is called only after all the observers are attached.
        searchSession = new SearchFilter();
        viewModel.reset();
    }

    @Override
    protected void onResultClick(SearchItem item) {
        // The reported position is the item's index in state.results, or -1 if the item is not
        // there.
        trackSearchResultClick(state.searchTerm, state.results.indexOf(item));

        Intent i = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle b = new Bundle();
        // The long id is narrowed to an int for the extra. The progress and coupon extras require
        // item.item to be a Course.
        b.putInt("courseId", (int) item.id);
        b.putString("courseTitle", item.title);
        b.putString("imageUrl", item.imageUrl);
        b.putInt("progress", ((Course)item.item).getProgress());
        b.putString("coupon", ((Course)item.item).getCouponCode());
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    protected int getPreloadThreshold() {
        return 5;
    }
}
