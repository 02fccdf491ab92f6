package core.schoox.courses;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drives course search through two paths. A searchType of 0 starts a fresh search through
 * requestParams, then initialResults, then currentParams. Any other searchType loads another page
 * directly through currentParams. Results from both paths are merged into one results stream.
 */
public class CourseSearchViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> groupLoadingState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> noResultsState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> errorState = new MutableLiveData<>();
    private final MediatorLiveData<List<Course>> results = new MediatorLiveData<>();
    private final MutableLiveData<SearchRequest> requestParams = new MutableLiveData<>();
    private final MutableLiveData<SearchRequest> currentParams = new MutableLiveData<>();
    private final MutableLiveData<Pair<Long, String>> groupSelection = new MutableLiveData<>();
    /**
     * Starts true so the first search runs. Each fetched page overwrites it, and a new search with
     * searchType 0 sets it back to true.
     */
    private boolean hasMorePages = true;
    /**
     * Blocks overlapping page loads. It is set when a page request is posted and cleared only when
     * searchResults delivers.
     */
    private boolean isLoadingPage = false;

    /**
     * For a fresh search, shows the loading state and pairs the request with an empty list. The
     * observer in the constructor then clears the shown results before forwarding the request.
     */
    private LiveData<Pair<SearchRequest, List<Course>>> initialResults = Transformations.map(requestParams, new Function<SearchRequest, Pair<SearchRequest, List<Course>>>() {
        @Override
        public Pair<CourseSearchViewModel.SearchRequest, List<Course>> apply(SearchRequest i) {
            loadingState.postValue(true);
            groupLoadingState.postValue(false);
            noResultsState.postValue(false);
            ArrayList<Course> initialResults = new ArrayList<>();
            return new Pair<>(i, initialResults);
        }
    });

    /**
     * switchMap drops the previous fetch when new params arrive, so only the latest request's page
     * reaches results.
     */
    private LiveData<List<Course>> searchResults = Transformations.switchMap(currentParams, new Function<SearchRequest, LiveData<List<Course>>>() {
        @Override
        public LiveData<List<Course>> apply(final SearchRequest request) {
            final long groupId = request.groupId;
            final int searchType = request.searchType;
            final int page = request.page;
            final String sortBy = request.sortBy;
            final String filter = request.filter;
            final String query = request.query;
            final int pageSize = request.pageSize;
            final String filterID = request.subFilter;
            final HashMap<String, String> filters = request.filters;
            final String sourceActivity = request.source;

            // A fresh search shows the main spinner, and a paged load shows the group spinner
            // instead.
            loadingState.postValue(searchType == 0);
            groupLoadingState.postValue(searchType > 0);
            noResultsState.postValue(false);

            return Transformations.map(CourseRequests.fetchCourses(searchType, query, sortBy, page, pageSize, filter, filterID, filters, sourceActivity),
                    new Function<CoursePage, List<Course>>() {
                        @Override
                        public List<Course> apply(CoursePage i) {
                            // A null page counts as an error and yields an empty list.
                            // hasMorePages then keeps its previous value.
                            if (i == null) {
                                errorState.postValue(true);
                                return new ArrayList<>();
                            } else {
                                hasMorePages = i.getHasMore();
                                return i.getCourses();
                            }
                        }
                    });
        }
    });

    /**
     * Each group selection starts an enroll call. switchMap discards the result of the previous
     * selection.
     */
    private final LiveData<Pair<Long, Integer>> groupCounts = Transformations.switchMap(groupSelection, new Function<Pair<Long, String>, LiveData<Pair<Long, Integer>>>() {
        @Override
        public LiveData<Pair<Long, Integer>> apply(Pair<Long, String> i) {
            long groupId = i.first;
            String enrollUrl = i.second;
            return Transformations.map(CourseRequests.enrollCourse(groupId, enrollUrl), new Function<Pair<Long, Integer>, Pair<Long, Integer>>() {
                @Override
                public Pair<Long, Integer> apply(Pair<Long, Integer> i) {
                    return i;
                }
            });
        }
    });

    public CourseSearchViewModel(Application application) {
        super(application);
        results.addSource(initialResults, new Observer<Pair<SearchRequest, List<Course>>>() {
            @Override
            public void onChanged(Pair<SearchRequest, List<Course>> result) {
                loadingState.postValue(false);
                groupLoadingState.postValue(false);
                noResultsState.postValue(false);

                if (result == null) {
                    return;
                }

                // A search that requires text but has none shows "no results" and never fetches
                // anything.
                if (result.first.requiresQuery && TextUtils.isEmpty(result.first.query)) {
                    noResultsState.postValue(true);
                    return;
                }

                SearchRequest request = result.first;
                List<Course> courses = result.second;
                CourseSearchViewModel.this.results.postValue(courses);

                // Posting here triggers the actual fetch in searchResults. It must come after the
                // list is cleared so that stale courses are not shown while the fetch runs.
                currentParams.postValue(request);
            }
        });

        results.addSource(searchResults, new Observer<List<Course>>() {
            @Override
            public void onChanged(List<Course> courses) {
                CourseSearchViewModel.this.results.postValue(courses);
                isLoadingPage = false;
                loadingState.postValue(false);
                groupLoadingState.postValue(false);
                // Only a fresh search reports "no results". An empty extra page just ends paging.
                if (currentParams.getValue() != null && currentParams.getValue().searchType == 0) {
                    noResultsState.postValue(courses.isEmpty());
                }
            }
        });
    }

    public void selectGroup(Course group) {
        groupSelection.setValue(new Pair<>(group.getId(), group.getEnrollUrl()));
    }

    public LiveData<List<Course>> getResults() {
        return results;
    }

    /**
     * Ignored while a page is loading or after the last page. A searchType of 0 first re-arms
     * paging, so a new search is never blocked by an earlier end of paging.
     */
    public void search(long groupId, boolean requiresQuery, int searchType, String query, String sortBy, int page, int pageSize, String filter, String filterID, HashMap<String, String> filters, String sourceActivity) {
        if (searchType == 0) {
            hasMorePages = true;
        }
        if (!isLoadingPage && hasMorePages) {
            if (searchType == 0) {
                requestParams.setValue(new SearchRequest(groupId, requiresQuery, searchType, query, sortBy, page, pageSize, filter, filterID, filters, sourceActivity));
            } else {
                isLoadingPage = true;
                currentParams.setValue(new SearchRequest(groupId, requiresQuery, searchType, query, sortBy, page, pageSize, filter, filterID, filters, sourceActivity));
            }
        }
    }

    public MutableLiveData<Boolean> getNoResultsState() {
        return noResultsState;
    }

    public LiveData<Pair<Long, Integer>> getGroupCounts() {
        return groupCounts;
    }

    public MutableLiveData<Boolean> getErrorState() {
        return errorState;
    }

    public MutableLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public LiveData<Boolean> getGroupLoadingState() {
        return groupLoadingState;
    }

    /**
     * Clears only the indicator states. Results, errorState and the paging flags are left as they
     * are.
     */
    public void reset() {
        loadingState.setValue(false);
        groupLoadingState.setValue(false);
        noResultsState.setValue(false);
    }

    /**
     * Immutable snapshot of one search call. Its fields are read by the LiveData transforms.
     */
    private class SearchRequest {
        final long groupId;
        final boolean requiresQuery;
        final int searchType, page, pageSize;
        final String query;
        final String sortBy, filter, subFilter;
        final HashMap<String, String> filters;
        final String source;

        public SearchRequest(long groupId, boolean requiresQuery, int searchType, String query, String sortBy, int page, int pageSize, String filter, String subFilter, HashMap<String, String> filters, String sourceActivity) {
            this.groupId = groupId;
            this.requiresQuery = requiresQuery;
            this.searchType = searchType;
            this.query = query;
            this.sortBy = sortBy;
            this.page = page;
            this.pageSize = pageSize;
            this.filter = filter;
            this.subFilter = subFilter;
            this.filters = filters;
            this.source = sourceActivity;
        }
    }
}
