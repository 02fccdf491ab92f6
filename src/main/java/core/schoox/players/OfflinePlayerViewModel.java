/*
 * Builds one offline progress record for a lecture and hands it to the sync manager, and exposes
 * the stored progress row for a lecture, course and user as LiveData read through an
 * OfflineRepository. The repository is created once per ViewModel over the offline database's DAO.
 * Reads go through the repository; writes go to the singleton OfflineSyncManager.
 */
package core.schoox.players;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import core.schoox.db.offline.Database_Offline;
import core.schoox.db.offline.LectureSync;
import core.schoox.db.offline.OfflineLecture;
import core.schoox.db.offline.OfflineRepository;
import core.schoox.db.offline.OfflineSyncManager;
import core.schoox.utils.Application_Schoox;

public class OfflinePlayerViewModel extends AndroidViewModel {

    private final OfflineRepository repository;

    public OfflinePlayerViewModel(Application application) {
        super(application);
        repository = new OfflineRepository(
                Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao());
    }

    /**
     * Returns the repository's LiveData, so an observer sees the stored row for this lecture,
     * course and user and each later change to it.
     */
    public LiveData<OfflineLecture> observeProgress(long lectureId, long courseId, long userId) {
        return repository.loadItem(lectureId,courseId,userId);
    }
    /**
     * A fresh LectureSync is built on every call. The view count and real time are added to
     * whatever a new LectureSync starts with. The last-attempt time is stamped with the current
     * clock in milliseconds.
     */
    public void saveProgress(long lectureId, long courseId, long userID, long viewCount,
                             double time, double progress, double realTime,String type) {
        LectureSync lecture = new LectureSync();
        lecture.setLectureId(lectureId);
        lecture.setCourseId(courseId);
        lecture.setUserId(userID);
        lecture.setAdditionalViewCount(lecture.getAdditionalViewCount()+viewCount);
        lecture.setLastAttempt(System.currentTimeMillis());
        lecture.setType(type);
        // Only positive values are written. A time, progress or real time of zero or less leaves
        // that field as a new LectureSync has it, so a caller can pass 0 for a value it has
        // nothing to report.
        if (time>0){
            lecture.setCurrentTime(time);
        }
        if (progress>0){
            lecture.setProgress(progress);
        }
        if (realTime>0){
            lecture.setAdditionalRealTime(lecture.getAdditionalRealTime()+realTime);
        }
        OfflineSyncManager.getInstance().saveLecture(lecture);
    }
}
