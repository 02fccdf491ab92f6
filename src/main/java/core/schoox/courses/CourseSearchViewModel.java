/*
 * Backs a course search screen with LiveData: callers call search and observe getResults plus the
 * loading, no-results and error flags. A start-0 request emits an empty list to clear old results
 * and is then passed on to currentParams, whose switchMap runs CourseRequests.fetchCourses.
 * hasMorePages and isLoadingPage are shared between search and the fetch callbacks and gate which
 * paging calls are let through. selectGroup separately drives CourseRequests.enrollCourse, whose
 * output is exposed by getGroupCounts. The transformations feeding results only run while
 * getResults has an active observer, because results is a MediatorLiveData that subscribes to its
 * sources lazily.
 */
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
 * Drives course search through two paths. A start of 0 starts a fresh search through
 * requestParams, then initialResults, then currentParams. Any other start loads another page
 * directly through currentParams. Results from both paths are merged into one results stream.
 */
public class CourseSearchViewModel extends AndroidViewModel {
    /**
     * True while a start-0 search is in flight; groupLoadingState covers later pages.
     */
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> groupLoadingState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> noResultsState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> errorState = new MutableLiveData<>();
    /**
     * Merges the cleared list from initialResults with each fetched page; every emission replaces
     * the previous list instead of appending.
     */
    private final MediatorLiveData<List<Course>> results = new MediatorLiveData<>();
    /**
     * Set only by start-0 searches.
     */
    private final MutableLiveData<SearchRequest> requestParams = new MutableLiveData<>();
    /**
     * Each new value starts a fetch; switchMap drops the earlier fetch's output, so only the
     * latest request's page reaches results.
     */
    private final MutableLiveData<SearchRequest> currentParams = new MutableLiveData<>();
    private final MutableLiveData<Pair<Long, String>> groupSelection = new MutableLiveData<>();
    /**
     * Starts true so the first search runs. Each fetched page overwrites it, and a new search with
     * start 0 sets it back to true.
     */
    private boolean hasMorePages = true;
    /**
     * Set only for pages after the first and cleared when any page arrives through searchResults.
     */
    private boolean isLoadingPage = false;

    /**
     * Emits the request paired with an empty list, which the constructor's observer uses to clear
     * the screen before fetching.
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
     * Maps each request to a fetch, turning a null page into an empty list plus errorState true.
     */
    private LiveData<List<Course>> searchResults = Transformations.switchMap(currentParams, new Function<SearchRequest, LiveData<List<Course>>>() {
        @Override
        public LiveData<List<Course>> apply(final SearchRequest request) {
            final long userId = request.userId;
            final int start = request.start;
            final int academyId = request.academyId;
            final String skillId = request.skillId;
            final String mine = request.mine;
            final String query = request.query;
            final int categoryId = request.categoryId;
            final String courseType = request.courseType;
            final HashMap<String, String> filters = request.filters;
            final String groupType = request.groupType;

            // Example: start 0 shows the main spinner, while start 20 shows only the footer
            // spinner.
            loadingState.postValue(start == 0);
            groupLoadingState.postValue(start > 0);
            noResultsState.postValue(false);

            return Transformations.map(CourseRequests.fetchCourses(start, query, skillId, academyId, categoryId, mine, courseType, filters, groupType),
                    new Function<CoursePage, List<Course>>() {
                        @Override
                        public List<Course> apply(CoursePage i) {
                            // hasMorePages is left unchanged on error, so paging stays possible
                            // after a failed page.
                            if (i == null) {
                                errorState.postValue(true);
                                return new ArrayList<>();
                            } else {
                                // A page with hasMore false makes later search calls with start >
                                // 0 no-ops until a start-0 search.
                                hasMorePages = i.getHasMore();
                                return i.getCourses();
                            }
                        }
                    });
        }
    });

    /**
     * Starts an enrollment request for each selected group; the inner map passes the pair through
     * unchanged.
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
                // These flags are posted again by the fetch that follows, so the main spinner is
                // turned back on for the real request.
                loadingState.postValue(false);
                groupLoadingState.postValue(false);
                noResultsState.postValue(false);

                if (result == null) {
                    return;
                }

                // TextUtils.isEmpty is true for null or "", so a search that needs a query ends
                // here with the no-results state and no fetch.
                if (result.first.requiresQuery && TextUtils.isEmpty(result.first.query)) {
                    noResultsState.postValue(true);
                    return;
                }

                SearchRequest request = result.first;
                List<Course> courses = result.second;
                // Posting the empty list clears old results before the first page arrives.
                CourseSearchViewModel.this.results.postValue(courses);

                // postValue defers the fetch to a later main-thread turn, after the cleared list
                // has been queued.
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
                // Only the first page decides the no-results state, so an empty later page does
                // not hide results already shown.
                if (currentParams.getValue() != null && currentParams.getValue().start == 0) {
                    noResultsState.postValue(courses.isEmpty());
                }
            }
        });
    }

    /**
     * Uses the course's id and enroll URL as the group to enroll in; setValue requires the main
     * thread.
     */
    public void selectGroup(Course group) {
        groupSelection.setValue(new Pair<>(group.getId(), group.getEnrollUrl()));
    }

    public LiveData<List<Course>> getResults() {
        return results;
    }

    /**
     * Ignored while a page is loading or after the last page. A start of 0 first re-arms
     * paging, so a new search is never blocked by an earlier end of paging.
     */
    public void search(long userId, boolean requiresQuery, int start, String query, String skillId, int academyId, int categoryId, String mine, String courseType, HashMap<String, String> filters, String groupType) {
        // Resetting before the gate lets a new search through even after the last page was
        // reached.
        if (start == 0) {
            hasMorePages = true;
        }
        if (!isLoadingPage && hasMorePages) {
            // A start-0 search does not set isLoadingPage, so it cannot block itself.
            if (start == 0) {
                requestParams.setValue(new SearchRequest(userId, requiresQuery, start, query, skillId, academyId, categoryId, mine, courseType, filters, groupType));
            } else {
                // Blocks further page requests until this page's result reaches the searchResults
                // observer.
                isLoadingPage = true;
                currentParams.setValue(new SearchRequest(userId, requiresQuery, start, query, skillId, academyId, categoryId, mine, courseType, filters, groupType));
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
     * Uses setValue, so it must run on the main thread; errorState and results are left as they
     * are.
     */
    public void reset() {
        loadingState.setValue(false);
        groupLoadingState.setValue(false);
        noResultsState.setValue(false);
    }

    /**
     * An immutable snapshot of one search call; filters holds the caller's map itself, not a copy.
     */
    private class SearchRequest {
        final long userId;
        final boolean requiresQuery;
        final int start, academyId, categoryId;
        final String query;
        final String skillId, mine, courseType;
        final HashMap<String, String> filters;
        final String groupType;

        public SearchRequest(long userId, boolean requiresQuery, int start, String query, String skillId, int academyId, int categoryId, String mine, String courseType, HashMap<String, String> filters, String groupType) {
            this.userId = userId;
            this.requiresQuery = requiresQuery;
            this.start = start;
            this.query = query;
            this.skillId = skillId;
            this.academyId = academyId;
            this.categoryId = categoryId;
            this.mine = mine;
            this.courseType = courseType;
            this.filters = filters;
            this.groupType = groupType;
        }
    }
}
