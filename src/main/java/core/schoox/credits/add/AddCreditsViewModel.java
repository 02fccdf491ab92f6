/*
 * Holds the add-credits form state and turns submitted requests into network calls. The form
 * getters return the MutableLiveData fields themselves, so a layout can write into them.
 * submitUpload and submitCredit post a FileParams or CreditParams into a trigger LiveData.
 * switchMap maps that trigger to CreditUploads.uploadFile or uploadCredits, and observers of
 * getUploadResult and getCreditCount receive the returned file name or request count. Each
 * dispatched request starts a new call, and switchMap follows only the newest call's LiveData, so
 * an older call's result is no longer delivered.
 */
package core.schoox.credits.add;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

public class AddCreditsViewModel extends androidx.lifecycle.AndroidViewModel {

    /**
     * Filled only through setFields in this class; the getters hand these fields out, so callers
     * can also write to them directly.
     */
    private final MutableLiveData<String> typeIdLive = new MutableLiveData<>();
    private final MutableLiveData<String> sourceLive = new MutableLiveData<>();
    private final MutableLiveData<String> filenameLive = new MutableLiveData<>();
    private final MutableLiveData<String> originalLive = new MutableLiveData<>();
    /**
     * Trigger LiveData for the two calls; switchMap reacts to them only while its result LiveData
     * is observed.
     */
    private final MutableLiveData<FileParams> uploadRequests = new MutableLiveData<>();
    private final MutableLiveData<CreditParams> creditRequests = new MutableLiveData<>();
    // The form inputs bound two ways by the add-credits layout.
    private final MutableLiveData<String> titleLive = new MutableLiveData<>();
    private final MutableLiveData<String> typeLive = new MutableLiveData<>();
    private final MutableLiveData<String> dateLive = new MutableLiveData<>();
    private final MutableLiveData<String> creditsLive = new MutableLiveData<>();
    /**
     * Each posted FileParams starts one uploadFile call; a later post swaps in the new call's
     * LiveData as the source, dropping the earlier one.
     */
    private LiveData<String> uploadResult = Transformations.switchMap(uploadRequests, new androidx.arch.core.util.Function<FileParams, LiveData<String>>() {
        @Override
        public LiveData<String> apply(FileParams input) {
            return CreditUploads.uploadFile(input.filename, input.key, input.extension);
        }
    });
    /**
     * Same switch as uploadResult: each CreditParams starts an uploadCredits call, and only the
     * latest call's count reaches observers.
     */
    private LiveData<Integer> creditCount = Transformations.switchMap(creditRequests, new androidx.arch.core.util.Function<CreditParams, LiveData<Integer>>() {
        @Override
        public LiveData<Integer> apply(CreditParams input) {
            return CreditUploads.uploadCredits(input.academyId, input.userId, input.typeId, input.source, input.credits, input.earnedAt,
                    input.filename, input.original, input.size);
        }
    });


    public AddCreditsViewModel(Application app) {
        super(app);
    }

    public MutableLiveData<String> getTitle() {
        return titleLive;
    }

    public MutableLiveData<String> getType() {
        return typeLive;
    }

    public MutableLiveData<String> getDate() {
        return dateLive;
    }

    public MutableLiveData<String> getCredits() {
        return creditsLive;
    }

    public MutableLiveData<String> getTypeId() {
        return typeIdLive;
    }

    public MutableLiveData<String> getFilename() {
        return filenameLive;
    }

    public MutableLiveData<String> getOriginal() {
        return originalLive;
    }

    public MutableLiveData<String> getSource() {
        return sourceLive;
    }

    public LiveData<Integer> getCreditCount() {
        return creditCount;
    }

    public LiveData<String> getUploadResult() {
        return uploadResult;
    }

    /**
     * postValue delivers on the main thread later, so reading these fields right after this call
     * can still return the old values. Two calls before delivery keep only the second set of
     * values.
     */
    public void setFields(String typeId, String source, String filename, String original) {
        typeIdLive.postValue(typeId);
        sourceLive.postValue(source);
        filenameLive.postValue(filename);
        originalLive.postValue(original);
    }

    /**
     * Every argument is passed through unchanged; uploadCredits leaves out an empty filename or
     * original, and a size of 0 or less.
     */
    public void submitCredit(long academyId, long userId,
                             String typeId,
                             String source,
                             int credits,
                             String earnedAt,
                             String filename,
                             String original,
                             double size) {
        creditRequests.postValue(new CreditParams(academyId, userId, typeId, source, credits, earnedAt, filename, original, size));
    }

    /**
     * Triggers a file upload.
     */
    public void submitUpload(String filename, String key, String extension) {
        // Since postValue is used, this can be called from any thread, but two posts before the
        // main thread runs coalesce, so only the last upload starts.
        uploadRequests.postValue(new FileParams(filename, key, extension));
    }

    /**
     * Immutable bundle of one credit submission, read only by the creditCount switchMap function.
     */
    private class CreditParams {
        final long academyId;
        final long userId;
        final String typeId;
        final String source;
        final int credits;
        final String earnedAt;
        final String filename;
        final String original;
        final double size;

        public CreditParams(long academyId, long userId, String typeId, String source,
                            int credits,
                            String earnedAt, String filename, String original, double size) {
            this.academyId = academyId;
            this.userId = userId;
            this.typeId = typeId;
            this.source = source;
            this.credits = credits;
            this.earnedAt = earnedAt;
            this.filename = filename;
            this.original = original;
            this.size = size;
        }
    }

    /**
     * Immutable bundle of one file registration, read only by the uploadResult switchMap function.
     */
    private class FileParams {
        final String filename;
        final String key;
        final String extension;

        public FileParams(String filename, String key, String extension) {
            this.filename = filename;
            this.key = key;
            this.extension = extension;
        }
    }
}
