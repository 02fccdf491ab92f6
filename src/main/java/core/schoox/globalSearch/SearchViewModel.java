package core.schoox.globalSearch;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.n;
import androidx.lifecycle.p;
import androidx.lifecycle.v;

import core.schoox.content_library.ContentItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drives the content search. Only one request is in flight at a time, and paging stops after the
 * first empty page.
 */
public class SearchViewModel extends androidx.lifecycle.a_2 {

    private boolean firstPage = true;
    private boolean searching = false;

    private final p<Boolean> showLoading = new p<>();
    private final p<Boolean> showLoadingMore = new p<>();
    private final p<Boolean> showNoResults = new p<>();
    private final p<Boolean> showRestricted = new p<>();
    private final p<b.h.m.d_2<String, String>> restrictedInfo = new p<>();
    private final n<List<ContentItem2>> resultsLive = new n<>();

    private final p<SearchParams> searchRequests = new p<>();
    private final p<SearchParams> acceptRequests = new p<>();

    /**
     * Each new search request replaces the previous source. Page 0 shows the main spinner and
     * later pages the footer spinner.
     */
    private LiveData<List<ContentItem2>> resultsSource = v.b(searchRequests, new b.b.a.c.a_2<SearchParams, LiveData<List<ContentItem2>>>() {
        @Override
        public LiveData<List<ContentItem2>> apply(SearchParams input) {
            // academyId is read but not used; the search call receives categoryId and groupId.
            long academyId = input.academyId;
            showLoading.l(input.start == 0);
            showLoadingMore.l(input.start > 0);
            showNoResults.l(false);

            return v.a(SearchRepository.searchElements(input.categoryId, input.groupId, input.start, input.query, input.filters), new b.b.a.c.a_2<SearchRepository.SearchResult, List<ContentItem2>>() {
                @Override
                public List<ContentItem2> apply(SearchRepository.SearchResult result) {
                    // A restriction message yields null, so no results or empty state are posted.
                    // Failure flags restricted and yields an empty list.
                    if (result != null && !result.restricted) {
                        if (!TextUtils.isEmpty(result.restrictMessage)) {
                            restrictedInfo.l(new b.h.m.d_2<String, String>(result.restrictMessage, result.restrictLink));
                            return null;
                        } else {
                            // An empty page clears firstPage, which blocks further paging until a
                            // start of 0.
                            firstPage = result.results.size() > 0;
                            return result.results;
                        }
                    } else {
                        showRestricted.l(true);
                    }
                    return new ArrayList<>();
                }
            });
        }
    });

    private final LiveData<Boolean> acceptState;


    public SearchViewModel(Application application) {
        super(application);
        // Every source emission ends the in-flight search and clears both spinners. No results is
        // flagged only for a non-null empty list.
        resultsLive.o(resultsSource, new androidx.lifecycle.q<List<ContentItem2>>() {
            @Override
            public void d(List<ContentItem2> arr) {
                resultsLive.l(arr);
                searching = false;
                showLoading.l(false);
                showLoadingMore.l(false);
                showNoResults.l(arr != null && arr.isEmpty());
            }
        });

        acceptState = v.b(acceptRequests, new b.b.a.c.a_2<SearchParams, LiveData<Boolean>>() {
            @Override
            public LiveData<Boolean> apply(SearchParams input) {
                return v.a(SearchRepository.acceptTerms(input.categoryId), new b.b.a.c.a_2<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean input) {
                        // A null or false acceptance is shown through the restricted error.
                        if (input == null || !input) {
                            showRestricted.l(true);
                        }
                        return input;
                    }
                });
            }
        });
    }

    public void acceptTerms(long groupId, HashMap<String, String> filterValues) {
        // The group id lands in categoryId, which acceptTerms sends as acadId.
        acceptRequests.n(new SearchParams(0, groupId, 0, 0, null, filterValues));
    }

    public p<Boolean> getNoResults() {
        return showNoResults;
    }

    public p<Boolean> getRestricted() {
        return showRestricted;
    }

    public LiveData<List<ContentItem2>> getResults() {
        return resultsLive;
    }

    /**
     * Start 0 re-enables paging. Calls made while a search is running are dropped, not queued.
     */
    public void search(long academyId, long groupId, long userId, int start, String query, HashMap<String, String> filters) {
        if (start == 0) {
            firstPage = true;
        }
        if ((!searching) && firstPage) {
            searching = true;
            // The positional params map academyId to academyId, groupId to categoryId and userId
            // to groupId. The repository gets categoryId as its academy id and groupId as its
            // specialization.
            searchRequests.n(new SearchParams(academyId, groupId, userId, start, query, filters));
        }
    }

    public p<Boolean> getLoading() {
        return showLoading;
    }

    public LiveData<Boolean> getLoadingMore() {
        return showLoadingMore;
    }

    public LiveData<Boolean> getAcceptState() {
        return acceptState;
    }

    public p<b.h.m.d_2<String, String>> getRestrictedInfo() {
        return restrictedInfo;
    }


    /**
     * Clears only the display flags; the searching and firstPage flags are left as they are.
     */
    public void resetStates() {
        showLoading.l(false);
        showLoadingMore.l(false);
        showNoResults.l(false);
    }

    private class SearchParams {
        final long academyId;
        final long categoryId;
        final long groupId;
        final int start;
        final String query;
        final HashMap<String, String> filters;
        public SearchParams(long academyId, long categoryId, long groupId, int start, String query, HashMap<String, String> filterValues) {
            this.academyId = academyId;
            this.categoryId = categoryId;
            this.groupId = groupId;
            this.start = start;
            this.query = query;
            this.filters = filterValues;
        }
    }

}
