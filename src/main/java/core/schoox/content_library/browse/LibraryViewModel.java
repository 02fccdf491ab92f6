/*
 * Holds the library page's screen state as LiveData and turns requests into repository calls.
 * loadContent posts a content id to a trigger, and a switchMap starts a new block fetch for each
 * id. A map then checks the reply, sets the loading, empty and error flags, and passes on the
 * response only when it is usable. toggleFavorite works the same way through a second trigger. The
 * fragment observes all five streams.
 */
package core.schoox.content_library.browse;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

public class LibraryViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> loadingFlag = new MutableLiveData<>();
    private final MutableLiveData<Boolean> emptyFlag = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();

    /**
     * Posting to a trigger starts the matching repository call once the switchMap result is
     * observed.
     */
    private final MutableLiveData<Long> contentTrigger = new MutableLiveData<>();
    private final MutableLiveData<FavoriteParams> favoriteTrigger = new MutableLiveData<>();

    /**
     * switchMap follows only the newest id, so a reply for an older id that arrives late is
     * ignored.
     */
    private final LiveData<BlocksResponse> blocksResult = Transformations.switchMap(contentTrigger, id ->
        Transformations.map(LibraryRepository.fetchBlocks(id), response -> {
            // Loading ends on every reply, success or failure.
            loadingFlag.postValue(false);

            // Any status other than 200, including the repository's fallback 0, posts the message
            // as an error and emits null.
            if (response.getStatus() != 200) {
                errorMessage.postValue(response.getMessage());
                return null;
            }

            BlocksResponse.BlocksData data = response.getData();
            List<ContentSection> sections = data.getSections();
            // Empty means no sections and no restriction. A restricted reply with no sections
            // still passes through, so the fragment can show its message.
            if ((sections == null || sections.isEmpty()) && data.getRestriction() == null) {
                emptyFlag.postValue(true);
                return null;
            }
            emptyFlag.postValue(false);
            return response;
        })
    );

    /**
     * Each posted FavoriteParams starts one toggle request. Only the newest request's result is
     * passed on.
     */
    private final LiveData<FavoriteResponse> favoriteResult = Transformations.switchMap(favoriteTrigger, p ->
            LibraryRepository.toggleFavorite(p.academyId, p.resourceId, p.show));

    public LibraryViewModel(Application application) {
        super(application);
    }

    /**
     * Silent loads leave the progress bar alone, and the empty flag is cleared before each fetch
     * either way.
     */
    public void loadContent(long categoryId, boolean silent) {
        if (!silent) loadingFlag.postValue(true);
        emptyFlag.postValue(false);

        contentTrigger.postValue(categoryId);
    }

    public MutableLiveData<Boolean> getEmptyState() {
        return emptyFlag;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loadingFlag;
    }

    public LiveData<BlocksResponse> getBlocks() {
        return blocksResult;
    }

    public LiveData<FavoriteResponse> getFavoriteResult() {
        return favoriteResult;
    }

    public void toggleFavorite(long academyId, long resourceId, boolean show) {
        favoriteTrigger.postValue(new FavoriteParams(academyId, resourceId, show));
    }
    
    /**
     * Holds the three toggle arguments in one value, since a trigger carries a single object.
     */
    class FavoriteParams {
        final long academyId;
        final long resourceId;
        final boolean show;

        public FavoriteParams(long academyId, long resourceId, boolean show) {
            this.academyId = academyId;
            this.resourceId = resourceId;
            this.show = show;
        }
    }
}
