package core.schoox.credits.add;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.p;
import androidx.lifecycle.v;

/**
 * Keeps the credit form fields and turns each submitted request into one upload, with results
 * published as LiveData.
 */
public class AddCreditsViewModel extends androidx.lifecycle.a_2 {

    private final p<String> typeIdLive = new p<>();
    private final p<String> sourceLive = new p<>();
    private final p<String> filenameLive = new p<>();
    private final p<String> originalLive = new p<>();
    private final p<FileParams> searchRequests = new p<>();
    private final p<CreditParams> creditRequests = new p<>();
    /**
     * Each new FileParams starts a new upload and switches this LiveData to that upload's result;
     * results from earlier uploads are no longer forwarded.
     */
    private LiveData<String> uploadResult = v.b(searchRequests, new b.b.a.c.a_2<FileParams, LiveData<String>>() {
        @Override
        public LiveData<String> apply(FileParams input) {
            return CreditUploads.uploadFile(input.filename, input.key, input.extension);
        }
    });
    /**
     * Works the same way for credits: each submitCredit starts an upload, and only the latest
     * request's count is published.
     */
    private LiveData<Integer> creditCount = v.b(creditRequests, new b.b.a.c.a_2<CreditParams, LiveData<Integer>>() {
        @Override
        public LiveData<Integer> apply(CreditParams input) {
            return CreditUploads.uploadCredits(input.academyId, input.userId, input.typeId, input.source, input.credits, input.earnedAt,
                    input.filename, input.original, input.size);
        }
    });


    public AddCreditsViewModel(Application app) {
        super(app);
    }

    public p<String> getTypeId() {
        return typeIdLive;
    }

    public p<String> getFilename() {
        return filenameLive;
    }

    public p<String> getOriginal() {
        return originalLive;
    }

    public p<String> getSource() {
        return sourceLive;
    }

    public LiveData<Integer> getCreditCount() {
        return creditCount;
    }

    public LiveData<String> getUploadResult() {
        return uploadResult;
    }

    /**
     * Updates the four form fields one after another, so an observer of one field may see it
     * change before the others have been updated.
     */
    public void setFields(String typeId, String source, String filename, String original) {
        typeIdLive.l(typeId);
        sourceLive.l(source);
        filenameLive.l(filename);
        originalLive.l(original);
    }

    /**
     * Each call starts a new server request as soon as the count LiveData is observed, even when
     * the arguments are the same as before.
     */
    public void submitCredit(long academyId, long userId,
                             String typeId,
                             String source,
                             int credits,
                             String earnedAt,
                             String filename,
                             String original,
                             double size) {
        // setValue must be called on the main thread.
        creditRequests.l(new CreditParams(academyId, userId, typeId, source, credits, earnedAt, filename, original, size));
    }

    /**
     * Despite the name, this triggers a file upload and not a search.
     */
    public void submitSearch(String filename, String key, String extension) {
        searchRequests.l(new FileParams(filename, key, extension));
    }

    /**
     * An immutable snapshot of one credit submission, so later edits to the form do not change a
     * request that is already running.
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
