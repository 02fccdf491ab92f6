/*
 * Loads the wall stream for one item and exposes it as LiveData held by an AndroidViewModel. Each
 * load call posts a RequestKey to requests. switchMap then moves results over to the LiveData that
 * WallLoader.loadWallPost returns for that key, so observers see the output of the latest request.
 */
package core.schoox.home_page.viewmodel;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import core.schoox.wall.WallStream;

public class WallPostViewModel extends AndroidViewModel {
    private final MutableLiveData<RequestKey> requests = new MutableLiveData<>();
    /**
     * Once a new key arrives, switchMap stops forwarding from the previous loader's LiveData, so
     * an earlier load can't overwrite a later one. It runs only while results has an active
     * observer. The inner map passes each value through unchanged.
     */
    private LiveData<WallStream> results = Transformations.switchMap(
            requests, new Function<RequestKey, LiveData<WallStream>>() {
                @Override
                public LiveData<WallStream> apply(RequestKey key) {
                    return Transformations.map(
                            WallLoader.loadWallPost(key.itemId, key.itemType),
                            new Function<WallStream, WallStream>() {
                                @Override
                                public WallStream apply(WallStream x) {
                                    return x;
                                }
                            }
                    );
                }
            }
    );

    public WallPostViewModel(Application application) {
        super(application);
    }

    /**
     * setValue must be called on the main thread. Each call, even with the same id and type, makes
     * switchMap call loadWallPost again.
     */
    public void load(int itemId, String itemType) {
        requests.setValue(new RequestKey(itemId, itemType));
    }

    public LiveData<WallStream> getResults() {
        return results;
    }

    /**
     * Carries one request's item id and type from load into the switchMap function.
     */
    private class RequestKey {
        private final int itemId;
        private final String itemType;

        RequestKey(int itemId, String itemType) {
            this.itemId = itemId;
            this.itemType = itemType;
        }
    }

}
