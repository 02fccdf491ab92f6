/*
 * Holds the state of a paged curriculum list for a screen. loadPage sends offset-0 requests
 * through firstPageRequest, whose mapped result clears the list and, if needed, forwards the same
 * request to nextPageRequest; later offsets go straight to nextPageRequest. That triggers a
 * repository fetch whose result is pushed into items, alongside loading, empty and error flags.
 * hasMore and loadingMore gate paging. toggleItem separately starts an enrollment call whose
 * result comes out of toggleStatus. The mapped LiveData only run while observed, so nothing is
 * fetched until a view observes items.
 */
package core.schoox.courses2;

import android.app.Application;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomePageViewModel extends AndroidViewModel {

    /**
     * Set from each fetch result and reset to true by every offset-0 load, so a finished list can
     * be searched again from the start.
     */
    private boolean hasMore = true;
    /**
     * True from a next-page request until its result reaches items; while true, loadPage ignores
     * every call, offset 0 included.
     */
    private boolean loadingMore = false;

    private final MutableLiveData<Boolean> loadingFirstPage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingNextPage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> emptyState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showError = new MutableLiveData<>();
    /**
     * Each emission from either source replaces the whole list, so items holds only the latest
     * page rather than an accumulated list.
     */
    private final MediatorLiveData<List<Curriculum>> items = new MediatorLiveData<>();
    private final MutableLiveData<PageRequest> firstPageRequest = new MutableLiveData<>();
    private final MutableLiveData<PageRequest> nextPageRequest = new MutableLiveData<>();
    private final MutableLiveData<Pair<Long, Long>> toggleRequest = new MutableLiveData<>();

    // The first page starts out empty; its observer then forwards the request to nextPageRequest.
    private LiveData<Pair<PageRequest, List<Curriculum>>> firstPageResult = Transformations.map(firstPageRequest, v -> {
        loadingFirstPage.postValue(true);
        loadingNextPage.postValue(false);
        emptyState.postValue(false);
        List<Curriculum> list = new ArrayList<>();
        return new Pair<>(v, list);
    });

    /**
     * Because this is a switchMap, a new request detaches the previous fetch's LiveData, so a late
     * result of an older request is never emitted.
     */
    private LiveData<List<Curriculum>> pageResult = Transformations.switchMap(nextPageRequest, v -> {
        long accountId = v.accountId;
        int pageOffset = v.pageOffset;
        int academyId = v.academyId;
        int categoryId = v.categoryId;
        String mine = v.mine;
        String query = v.query;
        int packageId = v.packageId;
        HashMap<String, String> filters = v.filters;
        loadingFirstPage.postValue(pageOffset == 0);
        loadingNextPage.postValue(pageOffset > 0);
        emptyState.postValue(false);
        // A null result counts as a failure: the error flag is raised, an empty list is returned
        // and hasMore keeps its old value.
        return Transformations.map(CurriculumRepository.fetchCurricula(pageOffset, query, categoryId, academyId, packageId, mine, filters), input -> {
            if (input == null) {
                showError.postValue(true);
                return new ArrayList<>();
            }
            hasMore = input.isHasMore();
            return input.getCurricula();
        });
    });

    /**
     * The enrollment call is keyed by the curriculum id and academy id from toggleItem, and its
     * pair is passed through unchanged.
     */
    private final LiveData<Pair<Long, Boolean>> toggleStatus = Transformations.switchMap(toggleRequest, key -> Transformations.map(CurriculumRepository.enrollInTrainingPlan(key.first, key.second), result -> result));

    public HomePageViewModel(Application application) {
        super(application);
        items.addSource(firstPageResult, it -> {
            loadingFirstPage.postValue(false);
            loadingNextPage.postValue(false);
            emptyState.postValue(false);
            if (it == null) return;
            PageRequest pageRequest = it.first;
            // A search-only request with an empty query stops here and shows the empty state;
            // nextPageRequest is never set, so nothing is fetched.
            if (pageRequest.searchOnly && TextUtils.isEmpty(pageRequest.query)) {
                emptyState.postValue(true);
            } else {
                List<Curriculum> list = it.second;
                items.postValue(list);
                nextPageRequest.postValue(pageRequest);
            }
        });

        items.addSource(pageResult, it -> {
            items.postValue(it);
            loadingMore = false;
            loadingFirstPage.postValue(false);
            loadingNextPage.postValue(false);
            // Only a page at offset 0 decides the empty state, so an empty later page (for example
            // at offset 40) leaves the list shown.
            if (nextPageRequest.getValue() != null && nextPageRequest.getValue().pageOffset == 0) {
                emptyState.postValue(it.isEmpty());
            }
        });
    }

    public void toggleItem(Curriculum curriculum) {
        toggleRequest.setValue(new Pair<>(curriculum.getId(), curriculum.getAcademyId()));
    }

    public void loadPage(long accountId, boolean searchOnly, int pageOffset, String query, int categoryId, int academyId, int packageId, String mine, HashMap<String, String> filters) {
        // Example: after the last page sets hasMore to false, loadPage with offset 20 does
        // nothing, but loadPage with offset 0 resets the flag and starts over.
        if (pageOffset == 0) hasMore = true;
        if (!loadingMore && hasMore) {
            if (pageOffset == 0) {
                firstPageRequest.setValue(new PageRequest(accountId, searchOnly, pageOffset, query, categoryId, academyId, packageId, mine, filters));
            } else {
                // Set before the request so a second scroll-triggered call cannot queue another
                // page; the pageResult observer clears it.
                loadingMore = true;
                nextPageRequest.setValue(new PageRequest(accountId, searchOnly, pageOffset, query, categoryId, academyId, packageId, mine, filters));
            }
        }
    }

    public LiveData<List<Curriculum>> getItems() {
        return items;
    }

    public MutableLiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    public LiveData<Pair<Long, Boolean>> getToggleStatus() {
        return toggleStatus;
    }

    public MutableLiveData<Boolean> getShowError() {
        return showError;
    }

    public MutableLiveData<Boolean> getLoadingFirstPage() {
        return loadingFirstPage;
    }

    public LiveData<Boolean> getLoadingNextPage() {
        return loadingNextPage;
    }

    /**
     * Uses setValue, unlike the observers, so it must be called on the main thread.
     */
    public void resetLoading() {
        loadingFirstPage.setValue(false);
        loadingNextPage.setValue(false);
        emptyState.setValue(false);
    }

    /**
     * Snapshot of one page's parameters; the filters map is held by reference, not copied.
     */
    private class PageRequest {
        final long accountId;
        final boolean searchOnly;
        final int pageOffset;
        final String query;
        final int categoryId;
        final int academyId;
        final int packageId;
        final String mine;
        final HashMap<String, String> filters;

        public PageRequest(long accountId, boolean searchOnly, int pageOffset, String query, int categoryId, int academyId, int packageId, String mine, HashMap<String, String> filters) {
            this.accountId = accountId;
            this.searchOnly = searchOnly;
            this.pageOffset = pageOffset;
            this.query = query;
            this.categoryId = categoryId;
            this.academyId = academyId;
            this.packageId = packageId;
            this.mine = mine;
            this.filters = filters;
        }
    }

}
