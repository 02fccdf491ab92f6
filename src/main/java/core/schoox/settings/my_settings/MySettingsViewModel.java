/*
 * Exposes privacy-settings loading and saving to the UI through LiveData. Each load or save call
 * posts a SettingsRequest into a trigger, and a switchMap turns that request into a fresh LiveData
 * from SettingsRepository, which its background task fills later. Observers watch the getter
 * LiveData, since the calls return nothing. The birthdate save skips the triggers and its task
 * writes straight into birthdateResult.
 */
package core.schoox.settings.my_settings;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

public class MySettingsViewModel extends  AndroidViewModel {



    /**
     * Each trigger holds only the latest request; because postValue is used, several calls made
     * before the main thread runs collapse into the last one.
     */
    private final MutableLiveData<SettingsRequest> loadTrigger = new MutableLiveData<>();
    private final MutableLiveData<SettingsRequest> anonymousTrigger = new MutableLiveData<>();
    private final MutableLiveData<SettingsRequest> leaderboardTrigger = new MutableLiveData<>();
    private MutableLiveData<Boolean> savingState = new MutableLiveData<>() ;
    /**
     * switchMap drops the previous repository LiveData when a new request arrives, so only the
     * newest load reaches observers; the map step sets savingState to false whenever any result
     * comes back, including null on failure.
     */
    private LiveData<PrivacySettings> privacySettings =
            Transformations.switchMap(loadTrigger, (Function<SettingsRequest, LiveData<PrivacySettings>>) request -> 
                    Transformations.map(SettingsRepository.loadPrivacySettings(request.acadId), settings -> { savingState.postValue(false); return settings; })





            );

    private LiveData<Boolean> anonymousSaved =
            Transformations.switchMap(anonymousTrigger,
                    (Function<SettingsRequest, LiveData<Boolean>>) request -> SettingsRepository.saveAnonymous(request.acadId,request.value));

    private LiveData<Boolean> leaderboardSaved =
            Transformations.switchMap(leaderboardTrigger,
                    (Function<SettingsRequest, LiveData<Boolean>>) request -> SettingsRepository.saveLeaderboard(request.acadId,request.value));

    /**
     * Carries the arguments for one request; loads pass a null value, and every call here passes 0
     * as secondId.
     */
    class SettingsRequest {

        final long acadId;
        final long secondId;
        final String value;

        public SettingsRequest(long acadId, long secondId,String value) {
            this.acadId = acadId;
            this.secondId = secondId;
            this.value = value;
        }
    }

    public MySettingsViewModel(Application application) {
        super(application);
    }



    private MutableLiveData<String> birthdateResult = new MutableLiveData<>();

    public MutableLiveData<String> getBirthdateResult() {
        return birthdateResult;
    }

    public MutableLiveData<Boolean> getSavingState() {
        return savingState;
    }

    public void loadSettings(long acadId){
        loadTrigger.postValue(new SettingsRequest(acadId,0,null));
    }

    public LiveData<PrivacySettings> getPrivacySettings() {
        return privacySettings;
    }

    public LiveData<Boolean> getAnonymousSaved() {
        return anonymousSaved;
    }
    public LiveData<Boolean> getLeaderboardSaved() {
        return leaderboardSaved;
    }

    public void saveAnonymous(long acadId,String value){
        anonymousTrigger.postValue(new SettingsRequest(acadId,0,value));

    }

    public void saveLeaderboard(long acadId,String value){
        leaderboardTrigger.postValue(new SettingsRequest(acadId,0,value));
    }
    /**
     * Starts a new save task on each call; the response text, or null, arrives later in
     * birthdateResult.
     */
    public void saveBirthdate(long birthdate){
        new SettingsRepository.BirthdateSaveTask(birthdateResult, birthdate).execute();
    }



}
