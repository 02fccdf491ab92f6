/*
 * Turns save requests from the permission list into background saves and exposes each save's
 * outcome. updateSetting posts a SettingChange, and switchMap hands the latest one to
 * PrivacySettingSaver.saveSetting and exposes that save's LiveData as result. When the outcome is
 * non-null, it also broadcasts "settingUpdated" with the setting id and value, so the open
 * activity can update its row.
 */
package core.schoox.settings.permission_list;

import android.app.Application;
import android.content.Intent;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.utils.Application_Schoox;

public class PermissionListViewModel extends AndroidViewModel {

    class SettingChange {
        final long acadId;
        final long settingId;
        final String value;

        public SettingChange(long acadId, long settingId, String value) {
            this.acadId = acadId;
            this.settingId = settingId;
            this.value = value;
        }
    }

    private final MutableLiveData<SettingChange> requests = new MutableLiveData<>();

    /**
     * switchMap follows only the newest request. If a second change arrives before the first save
     * reports, the first save's outcome is neither forwarded nor broadcast. Nothing runs unless
     * result has an active observer.
     */
    private LiveData<Boolean> result = Transformations.switchMap(requests, new Function<SettingChange, LiveData<Boolean>>() {
        @Override
        public LiveData<Boolean> apply(SettingChange input) {
            return Transformations.map(PrivacySettingSaver.saveSetting(input.acadId, input.settingId, input.value), new Function<Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean result) {
                    // Let the open list refresh the changed setting
                    if (result != null) {
                        // A null result means the save threw. The only other value
                        // PrivacySettingSaver produces is true.
                        Intent intent = new Intent("settingUpdated");
                        intent.putExtra("settingId", input.settingId);
                        intent.putExtra("value", input.value);
                        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);
                    }
                    return result;
                }
            });
        }
    });

    public PermissionListViewModel(Application application) {
        super(application);
    }

    public LiveData<Boolean> getResult() {
        return result;
    }

    public void updateSetting(long acadId, long settingId, String value) {
        // postValue may be called from any thread. Values posted in quick succession, before the
        // main thread handles them, collapse to the last one.
        requests.postValue(new SettingChange(acadId, settingId, value));
    }
}
