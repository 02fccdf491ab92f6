/*
 * Turns one progress sample into a new LectureSync record of type "document" and passes it to the
 * shared OfflineSyncManager to be saved.
 */
package core.schoox.pdfPlayer;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import core.schoox.db.offline.LectureSync;
import core.schoox.db.offline.OfflineSyncManager;

public class ProgressViewModel extends AndroidViewModel {

    public ProgressViewModel(Application application) {
        super(application);
    }

    /**
     * Time is added only when it is positive, and page data only when totalPages is above zero.
     * Progress is page over total as a percentage; for example, page 3 of 12 gives 25.0. It is
     * written only when it is higher than the record's current value.
     */
    public void saveProgress(long lectureId, long courseId, long userId, long view, double additionalRealTime, long page, long totalPages) {
        LectureSync lectureSync = new LectureSync();
        lectureSync.setLectureId(lectureId);
        lectureSync.setCourseId(courseId);
        lectureSync.setUserId(userId);
        lectureSync.setAdditionalViewCount(lectureSync.getAdditionalViewCount() + view);
        // Marks this save with the current wall-clock time in milliseconds.
        lectureSync.setLastAttempt(System.currentTimeMillis());
        lectureSync.setType("document");
        if (additionalRealTime > 0) {
            lectureSync.setAdditionalRealTime(lectureSync.getAdditionalRealTime() + additionalRealTime);
        }
        if (totalPages > 0) {
            lectureSync.setPage(page);
            lectureSync.setTotalPages(totalPages);
            double progress = (page / (double) totalPages) * 100.0;
            if (progress > lectureSync.getProgress()) {
                lectureSync.setProgress(progress);
            }
        }
        OfflineSyncManager.getInstance().saveLecture(lectureSync);
    }
}
