/*
 * Turns search and accept calls into repository requests and exposes the UI state as LiveData.
 * search() pushes SearchParams into searchRequests. A switchMap starts a repository call for each
 * request and maps its SearchResult to a list, to null when terms are needed, or to an empty list
 * on failure. The mediator set up in the constructor republishes that value and clears the loading
 * flags. The searching and firstPage flags let only one request run at a time and stop paging
 * after an empty page.
 */
package core.schoox.globalSearch;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.content_library.ContentItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchViewModel extends androidx.lifecycle.AndroidViewModel {

    /**
     * False after a page comes back empty, which blocks further pages until a start 0 search
     * resets it.
     */
    private boolean firstPage = true;
    /**
     * True while a request is in flight; the mediator observer clears it when any value arrives,
     * including null.
     */
    private boolean searching = false;

    private final MutableLiveData<Boolean> showLoading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showLoadingMore = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showNoResults = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showRestricted = new MutableLiveData<>();
    private final MutableLiveData<androidx.core.util.Pair<String, String>> restrictedInfo = new MutableLiveData<>();
    private final MediatorLiveData<List<ContentItem2>> resultsLive = new MediatorLiveData<>();

    private final MutableLiveData<SearchParams> searchRequests = new MutableLiveData<>();
    private final MutableLiveData<SearchParams> acceptRequests = new MutableLiveData<>();

    /**
     * switchMap swaps to the newest request's LiveData, so a replaced request's response no longer
     * reaches resultsLive.
     */
    private LiveData<List<ContentItem2>> resultsSource = Transformations.switchMap(searchRequests, new androidx.arch.core.util.Function<SearchParams, LiveData<List<ContentItem2>>>() {
        @Override
        public LiveData<List<ContentItem2>> apply(SearchParams input) {
            long academyId = input.academyId;
            // Start 0 shows the full spinner and a later page shows the footer; the no results
            // flag is cleared while loading.
            showLoading.postValue(input.start == 0);
            showLoadingMore.postValue(input.start > 0);
            showNoResults.postValue(false);

            // SearchParams fields are positional: search() stores its groupId in categoryId and
            // its userId in groupId, so those reach the repository as academy id and group id.
            return Transformations.map(SearchRepository.searchElements(input.categoryId, input.groupId, input.start, input.query, input.filters), new androidx.arch.core.util.Function<SearchRepository.SearchResult, List<ContentItem2>>() {
                @Override
                public List<ContentItem2> apply(SearchRepository.SearchResult result) {
                    if (result != null && !result.restricted) {
                        // A terms message posts the message and link pair and yields null, which
                        // leaves firstPage unchanged and does not set the no results flag.
                        if (!TextUtils.isEmpty(result.restrictMessage)) {
                            restrictedInfo.postValue(new androidx.core.util.Pair<String, String>(result.restrictMessage, result.restrictLink));
                            return null;
                        } else {
                            // An empty page sets firstPage false; for example, an empty page 2
                            // makes the next page 3 call a no-op.
                            firstPage = result.results.size() > 0;
                            return result.results;
                        }
                    } else {
                        // A null or restricted result signals an error and yields an empty list,
                        // which also sets the no results flag.
                        showRestricted.postValue(true);
                    }
                    return new ArrayList<>();
                }
            });
        }
    });

    private final LiveData<Boolean> acceptState;


    public SearchViewModel(Application application) {
        super(application);
        resultsLive.addSource(resultsSource, new androidx.lifecycle.Observer<List<ContentItem2>>() {
            @Override
            public void onChanged(List<ContentItem2> arr) {
                // Runs for every value from resultsSource, so the loading flags and the searching
                // gate clear even when the value is null.
                resultsLive.postValue(arr);
                searching = false;
                showLoading.postValue(false);
                showLoadingMore.postValue(false);
                // No results is set only for an empty list, not for the null the terms case
                // produces.
                showNoResults.postValue(arr != null && arr.isEmpty());
            }
        });

        // Each accept request starts one repository call; null or false also raises the restricted
        // flag, and the value is passed on unchanged.
        acceptState = Transformations.switchMap(acceptRequests, new androidx.arch.core.util.Function<SearchParams, LiveData<Boolean>>() {
            @Override
            public LiveData<Boolean> apply(SearchParams input) {
                return Transformations.map(SearchRepository.acceptTerms(input.categoryId), new androidx.arch.core.util.Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean input) {
                        if (input == null || !input) {
                            showRestricted.postValue(true);
                        }
                        return input;
                    }
                });
            }
        });
    }

    public void acceptTerms(long groupId, HashMap<String, String> filterValues) {
        // groupId goes into categoryId, which acceptState sends as the academy id; the filter
        // values are stored but not used by that request.
        acceptRequests.setValue(new SearchParams(0, groupId, 0, 0, null, filterValues));
    }

    public MutableLiveData<Boolean> getNoResults() {
        return showNoResults;
    }

    public MutableLiveData<Boolean> getRestricted() {
        return showRestricted;
    }

    public LiveData<List<ContentItem2>> getResults() {
        return resultsLive;
    }

    public void search(long academyId, long groupId, long userId, int start, String query, HashMap<String, String> filters) {
        // A start 0 call re-enables searching after an earlier empty page.
        if (start == 0) {
            firstPage = true;
        }
        // A call made while another search is in flight is dropped, not queued, even when start is
        // 0.
        if ((!searching) && firstPage) {
            searching = true;
            searchRequests.setValue(new SearchParams(academyId, groupId, userId, start, query, filters));
        }
    }

    public MutableLiveData<Boolean> getLoading() {
        return showLoading;
    }

    public LiveData<Boolean> getLoadingMore() {
        return showLoadingMore;
    }

    public LiveData<Boolean> getAcceptState() {
        return acceptState;
    }

    public MutableLiveData<androidx.core.util.Pair<String, String>> getRestrictedInfo() {
        return restrictedInfo;
    }


    /**
     * Posts false to the three loading and empty flags; results, terms and restriction streams
     * keep their last values.
     */
    public void resetStates() {
        showLoading.postValue(false);
        showLoadingMore.postValue(false);
        showNoResults.postValue(false);
    }

    /**
     * Immutable bundle of request arguments carried through the searchRequests and acceptRequests
     * streams.
     */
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
