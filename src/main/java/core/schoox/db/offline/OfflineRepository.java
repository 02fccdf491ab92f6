/*
 * Runs offline-download database work off the main thread: each public method wraps a sequence of
 * OfflineDao calls in a new AsyncTask and starts it at once. Load and refresh methods return a
 * fresh MutableLiveData that their task fills with a single postValue, so callers must observe it
 * rather than read it on return. The only state the tasks share is the DAO passed to the
 * repository. Several tasks compare download status against plain ints: 100 counts as complete,
 * and -1 or a positive retry count triggers cleanup or a reset.
 */
package core.schoox.db.offline;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.Academy;
import core.schoox.Course;
import core.schoox.utils.MediaFileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineRepository {

    /**
     * Passed to every task this repository starts; the repository keeps no other state.
     */
    private final OfflineDao dao;

    public OfflineRepository(OfflineDao dao) {
        this.dao = dao;
    }

    public void syncProgress(long userId) {
        // Returns before any work runs and reports nothing back, so callers cannot tell when the
        // sync has finished.
        new SyncProgressTask(dao, userId).execute();
    }

    public void updateLessonStatus(OfflineContent lm) {
        new UpdateLessonStatusTask(dao, lm).execute();
    }

    public LiveData<OfflineCourse> refreshCourse(OfflineCourse course, boolean forceUpdate) {
        MutableLiveData<OfflineCourse> result = new MutableLiveData<>();
        // The LiveData starts empty and receives the same course object once the task ends,
        // whether or not anything was written.
        new RefreshCourseTask(dao, course, result, forceUpdate).execute();
        return result;
    }

    public void deleteItem(OfflineLecture lecture) {
        new DeleteItemTask(dao, lecture).execute();
    }

    public void removeItem(OfflineLecture lecture) {
        new RemoveItemTask(dao, lecture).execute();
    }

    public LiveData<List<OfflineCourse>> loadCourses(Course course, long userId, long syncTime) {
        MutableLiveData<List<OfflineCourse>> result = new MutableLiveData<>();
        // Same as loadCourseList with all set to false, so a stored course is merged with its
        // downloads rather than replaced by the course built from the filter.
        new LoadCourseListTask(dao, course, userId, syncTime, false, true, result).execute();
        return result;
    }

    public LiveData<List<OfflineCourse>> loadCourseList(Course course, long userId, long syncTime, boolean all) {
        MutableLiveData<List<OfflineCourse>> result = new MutableLiveData<>();
        new LoadCourseListTask(dao, course, userId, syncTime, all, true, result).execute();
        return result;
    }

    public LiveData<List<OfflineCourse>> loadUserCourses(Academy academy, long userId) {
        MutableLiveData<List<OfflineCourse>> result = new MutableLiveData<>();
        new LoadUserCoursesTask(dao, academy, userId, result).execute();
        return result;
    }

    public LiveData<OfflineLecture> loadItem(long lectureId, long courseId, long userId) {
        MutableLiveData<OfflineLecture> result = new MutableLiveData<>();
        // Posts whatever getDownload returns, including null when no row matches the three ids.
        new LoadLectureTask(dao, lectureId, courseId, userId, result).execute();
        return result;
    }

    /**
     * Schedules deletion of every synced file and then empties the downloads, courses and lecture
     * sync tables. The callback gets the paths it scheduled for deletion.
     */
    public void deleteOfflineFiles(FilesCallback callback) {
        // The callback runs on the main thread through onPostExecute; passing null skips it.
        new DeleteOfflineFilesTask(dao, callback).execute();
    }

    public void updateStatus(String path, long userId, int status) {
        // A time of 0 keeps UpdateStatusTask off the updateLectureProgress branch.
        new UpdateStatusTask(dao, path, userId, status, 0).execute();
    }

    public void updateStatusWithTime(String path, long userId, int status, long time) {
        new UpdateStatusTask(dao, path, userId, status, time).execute();
    }

    /**
     * Returns the path list so that onPostExecute can hand it to the callback on the main thread.
     */
    static class DeleteOfflineFilesTask extends AsyncTask<Void, Void, List<String>> {
        private final OfflineDao dao;
        private final FilesCallback callback;

        public DeleteOfflineFilesTask(OfflineDao dao, FilesCallback callback) {
            this.dao = dao;
            this.callback = callback;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            List<OfflineContent> items = dao.getAllLectureSyncs();
            List<String> files = new ArrayList<>();
            // Each sync row yields two paths: the stored path and the same path with every ".zip"
            // removed. For example, "/a/b.zip" gives "/a/b.zip" and "/a/b", which covers both the
            // archive and its unpacked form. Deletion is only scheduled, so the files may still
            // exist when the callback runs.
            for (OfflineContent item : items) {
                files.add(item.getLocalPath());
                MediaFileUtils.deleteFileAsync(item.getLocalPath());
                files.add(item.getLocalPath().replace(".zip", ""));
                MediaFileUtils.deleteFileAsync(item.getLocalPath().replace(".zip", ""));
            }
            // Tables are cleared only after the loop because the paths are read from the lecture
            // sync rows that this step empties.
            dao.clearLectures();
            dao.clearCourses();
            dao.clearDownloads();
            dao.clearLectureSyncs();
            return files;
        }

        @Override
        protected void onPostExecute(List<String> files) {
            if (callback != null) callback.onResult(files);
        }
    }
    
    /**
     * Receives the paths whose deletion was scheduled.
     */
    public interface FilesCallback {
        void onResult(List<String> files);
    }

    static class LoadLectureTask extends AsyncTask<Void, Void, Void> {
        private final OfflineDao dao;
        private final long lectureId;
        private final long courseId;
        private final long userId;
        private final MutableLiveData<OfflineLecture> result;

        public LoadLectureTask(OfflineDao dao, long lectureId, long courseId, long userId, MutableLiveData<OfflineLecture> result) {
            this.dao = dao;
            this.lectureId = lectureId;
            this.courseId = courseId;
            this.userId = userId;
            this.result = result;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            OfflineLecture lecture = dao.getDownload(lectureId, courseId, userId);
            result.postValue(lecture);
            return null;
        }
    }

    /**
     * Reconciles a user's downloads with their sync rows. Rows with status -1 have their downloads
     * deleted, and the matching download entry is written back. Other rows with a positive retry
     * count are reset to status 0 with no retries.
     */
    static class SyncProgressTask extends AsyncTask<Void, Void, Void> {
        private final OfflineDao dao;
        private final long userId;

        public SyncProgressTask(OfflineDao dao, long userId) {
            this.dao = dao;
            this.userId = userId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<OfflineLecture> lectures = dao.getDownloadsForUser(userId);
            // Keyed by lecture id so that sync rows can be matched back to their download; a
            // repeated lecture id keeps the last download seen.
            Map<Long, OfflineLecture> map = new HashMap<>();
            for (OfflineLecture lecture : lectures) {
                map.put(lecture.getLectureId(), lecture);
            }
            List<OfflineContent> list = dao.getLectureSyncsByIds(new ArrayList<>(map.keySet()), userId);
            for (OfflineContent info : list) {
                // Status -1 is checked first, so a failed row is never reset even if its retry
                // count is positive.
                if (info.getDownloadStatus() == -1) {
                    dao.deleteDownloads(info.getLectureId(), info.getSyncTime());
                    dao.updateDownload(map.get(info.getLectureId()));
                } else if (info.getRetryCount() > 0) {
                    info.setDownloadStatus(0);
                    info.setRetryCount(0);
                    // Writes the modified row back through insertLectureSync with status 0 and a
                    // retry count of 0.
                    dao.insertLectureSync(info);
                }
            }
            return null;
        }
    }

    /**
     * Stores a course together with only those lectures whose sync row reports status 100. For
     * example, with lectures 1, 2 and 3 whose rows have status 100, 40 and 100, the course is
     * inserted and downloads are inserted for lectures 1 and 3. If no row is at 100, the course is
     * written only when forceUpdate is true, and no lecture is written.
     */
    static class RefreshCourseTask extends AsyncTask<Void, Void, Void> {
        private final OfflineDao dao;
        private final OfflineCourse course;
        private final MutableLiveData<OfflineCourse> result;
        private final boolean forceUpdate;

        public RefreshCourseTask(OfflineDao dao, OfflineCourse course, MutableLiveData<OfflineCourse> result, boolean forceUpdate) {
            this.dao = dao;
            this.course = course;
            this.result = result;
            this.forceUpdate = forceUpdate;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<Long> ids = new ArrayList<>(course.getLectureMap().keySet());
            List<OfflineContent> list = dao.getLectureSyncsByIds(ids, course.getSyncTime());
            // The id list is reused; after this clear it holds only the ids of lectures at status
            // 100.
            ids.clear();
            for (OfflineContent info : list) {
                if (info.getDownloadStatus() == 100) {
                    ids.add(info.getLectureId());
                }
            }

            if (!ids.isEmpty() || forceUpdate) {
                dao.insertCourse(course);
            }

            for (OfflineLecture lecture : course.getLectures()) {
                // ids is a List, so each contains call is a linear scan.
                if (ids.contains(lecture.getLectureId())) {
                    dao.insertDownload(lecture);
                }
            }
            // Posted unconditionally, so observers receive the course even when nothing was
            // stored.
            result.postValue(course);
            return null;
        }
    }

    /**
     * Hands the given lecture to insertDownload and reads nothing back.
     */
    static class DeleteItemTask extends AsyncTask<Void, Void, Void> {
        private final OfflineDao dao;
        private final OfflineLecture lecture;

        public DeleteItemTask(OfflineDao dao, OfflineLecture lecture) {
            this.dao = dao;
            this.lecture = lecture;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.insertDownload(lecture);
            return null;
        }
    }

    /**
     * Removes one user's download of a lecture and cleans up after it. If the lecture carries
     * offline info, its download rows are deleted, and when getLectureSyncsForCourse then returns
     * nothing for the lecture id, the local file and its path without ".zip" are scheduled for
     * deletion; the files are kept while any row remains. The user-scoped delete runs next. If no
     * downloads are left for that user and sync time, the course's lecture rows are deleted too.
     */
    static class RemoveItemTask extends AsyncTask<Void, Void, Void> {
        private final OfflineDao dao;
        private final OfflineLecture lecture;

        public RemoveItemTask(OfflineDao dao, OfflineLecture lecture) {
            this.dao = dao;
            this.lecture = lecture;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Without offline info there is no local path to clean up, so only the user-scoped
            // delete and the course check run.
            if (lecture.getOfflineInfo() != null) {
                dao.deleteDownloads(lecture.getLectureId(), lecture.getSyncTime());
                List<OfflineContent> offlineContentList = dao.getLectureSyncsForCourse(lecture.getLectureId());
                if (offlineContentList.isEmpty()) {
                    MediaFileUtils.deleteFileAsync(lecture.getOfflineInfo().getLocalPath());
                    MediaFileUtils.deleteFileAsync(lecture.getOfflineInfo().getLocalPath().replace(".zip", ""));
                }
            }
            dao.deleteDownloads(lecture.getLectureId(), lecture.getSyncTime(), lecture.getUserId());
            List<OfflineLecture> lectureList = dao.getDownloadsByCourse(lecture.getUserId(), lecture.getSyncTime());
            // An empty list means this was the last download under that user id and sync time.
            if (lectureList.size() == 0) {
                dao.deleteCourseLectures(lecture.getUserId(), lecture.getSyncTime());
            }
            return null;
        }
    }

    /**
     * Picks one of three DAO updates. Status 100 goes to updateDownloadInfo with 0 in place of the
     * time. Any other status with a positive time goes to updateLectureProgress, and everything
     * else goes to updateDownloadPath. For example, status 50 with time 1200 records progress,
     * status 50 with time 0 updates the path, and status 100 with time 1200 drops the time.
     */
    static class UpdateStatusTask extends AsyncTask<Void, Void, Void> {
        private final OfflineDao dao;
        private final String path;
        private final long userId;
        private final int status;
        private final long time;

        public UpdateStatusTask(OfflineDao dao, String path, long userId, int status, long time) {
            this.dao = dao;
            this.path = path;
            this.userId = userId;
            this.status = status;
            this.time = time;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (status == 100) {
                dao.updateDownloadInfo(path, status, userId, 0);
            } else if (time > 0) {
                dao.updateLectureProgress(path, status, userId, time);
            }else {
                dao.updateDownloadPath(path, status, userId);
            }
            return null;
        }
    }

    /**
     * Before saving, scans the other sync rows for the same lecture. The break means only the
     * first row at status 100 is used. The passed info is changed in place, so the caller's object
     * also ends up with status 100 and zero retries.
     */
    static class UpdateLessonStatusTask extends AsyncTask<Void, Void, Void> {
        private final OfflineDao dao;
        private final OfflineContent info;

        public UpdateLessonStatusTask(OfflineDao dao, OfflineContent info) {
            this.dao = dao;
            this.info = info;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<OfflineContent> list = dao.getLectureSyncsForCourse(info.getLectureId());
            for (OfflineContent offlineInfo : list) {
                if (offlineInfo.getDownloadStatus() == 100) {
                    info.setDownloadStatus(100);
                    info.setRetryCount(0);
                    // No transfer follows, so the info keeps the path where that row's files are.
                    info.setLocalPath(offlineInfo.getLocalPath());
                    break;
                }
            }
            // Saved whether or not a completed row was found; with none, info is stored as passed.
            dao.insertLectureSync(info);
            return null;
        }
    }

    /**
     * Builds a single course view for the filter Course. When a stored course exists and
     * includeAll is false, its downloads are attached. With sortByOrder set, the lectures of the
     * course built from the filter are merged in, skipping ids already present, and the list is
     * sorted by position; sync rows then supply offline info and a formatted size. Otherwise the
     * course built from the filter is used as is. Both paths finish by attaching LectureSync rows
     * and posting a one-element list.
     */
    static class LoadCourseListTask extends AsyncTask<Void, Void, Void> {
        private final OfflineDao dao;
        private final Course filter;
        private final long userId;
        private final long syncTime;
        private final boolean includeAll;
        private final boolean sortByOrder;
        private final MutableLiveData<List<OfflineCourse>> result;

        LoadCourseListTask(OfflineDao dao, Course filter, long userId, long syncTime, boolean includeAll, boolean sorted, MutableLiveData<List<OfflineCourse>> result) {
            this.dao = dao;
            this.filter = filter;
            this.userId = userId;
            this.syncTime = syncTime;
            this.includeAll = includeAll;
            this.sortByOrder = sorted;
            this.result = result;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            OfflineCourse course = dao.getCourse(filter.getParentKey(), syncTime);
            OfflineCourse raw = OfflineCourse.fromCourse(filter, userId, syncTime);
            if (course != null && !includeAll) {
                List<OfflineLecture> lectures = dao.getDownloadsByCourse(filter.getParentKey(), syncTime);
                Map<Long, OfflineLecture> offlineMap = new HashMap<>();
                for (OfflineLecture lecture : lectures) {
                    offlineMap.put(lecture.getLectureId(), lecture);
                    // Appended to whatever lectures the stored course already lists, not swapped
                    // in for them.
                    course.getLectures().add(lecture);
                }
                if (sortByOrder) {
                    for (OfflineLecture lecture : raw.getLectures()) {
                        // When a stored download and a lecture from the filter course share an id,
                        // the stored download wins.
                        if (offlineMap.containsKey(lecture.getLectureId())) continue;
                        course.getLectures().add(lecture);
                        offlineMap.put(lecture.getLectureId(), lecture);
                    }
                    // Collections.sort is stable, so at equal positions stored downloads stay
                    // ahead of the merged lectures; Integer.compare avoids the overflow that
                    // subtracting positions could cause.
                    Collections.sort(course.getLectures(), new Comparator<OfflineLecture>() {
                        @Override
                        public int compare(OfflineLecture a, OfflineLecture b) {
                            return Integer.compare(a.getPosition(), b.getPosition());
                        }
                    });
                }
                // Without sortByOrder the map holds only stored downloads, so only they receive
                // offline info.
                List<OfflineContent> itemList = dao.getLectureSyncsByIds(new ArrayList<>(offlineMap.keySet()), syncTime);
                for (OfflineContent item : itemList) {
                    OfflineLecture lecture = offlineMap.get(item.getLectureId());
                    lecture.setOfflineInfo(item);
                    long size = item.getFileSize();
                    if (size > 0) {
                        // setLocalPath receives the result of MediaFileUtils.formatFileSize rather
                        // than the stored path. A size of 0 or below leaves the lecture's value
                        // unchanged.
                        lecture.setLocalPath(MediaFileUtils.formatFileSize(size));
                    }
                }
            } else {
                course = raw;
            }

            // Always set the latest mappings
            Map<Long, OfflineLecture> lectureMap = course.getLectureMap();
            // Lectures come from the course's own lecture map. The query uses the course's user id
            // and the task's sync time, and each returned row is attached to the lecture with the
            // same id.
            List<LectureSync> syncs = dao.getLecturesByIds(new ArrayList<>(lectureMap.keySet()), course.getUserId(), syncTime, 1);
            for (LectureSync sync : syncs) {
                lectureMap.get(sync.getLectureId()).setSyncInfo(sync);
            }
            // singletonList is immutable, so observers must copy it before adding to it.
            result.postValue(Collections.singletonList(course));
            return null;
        }
    }

    /**
     * Loads stored courses, filtered by academy id when an Academy is given or taken from
     * getCoursesForAcademy otherwise. For each course it attaches the downloads, their sync rows
     * with a formatted size, and the LectureSync rows. It then posts the whole list once.
     */
    static class LoadUserCoursesTask extends AsyncTask<Void, Void, Void> {
        private final OfflineDao dao;
        private final Academy filter;
        private final long userId;
        private final MutableLiveData<List<OfflineCourse>> result;

        public LoadUserCoursesTask(OfflineDao dao, Academy filter, long userId, MutableLiveData<List<OfflineCourse>> result) {
            this.dao = dao;
            this.filter = filter;
            this.userId = userId;
            this.result = result;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<OfflineCourse> courses;
            if (filter != null) {
                courses = dao.getCourses(filter.getAcademyId(), userId);
            } else {
                courses = dao.getCoursesForAcademy(userId);
            }

            // A null or empty result posts a new empty list, so observers never receive null from
            // this task.
            if (courses == null || courses.isEmpty()) {
                result.postValue(new ArrayList<>());
                return null;
            }

            for (OfflineCourse course : courses) {
                List<OfflineLecture> lectureList = dao.getDownloadsByCourse(course.getUserId(), userId);
                // Each course gets its own map, so sync rows are matched only against that
                // course's downloads.
                Map<Long, OfflineLecture> lectureMap = new HashMap<>();
                for (OfflineLecture lecture : lectureList) {
                    lectureMap.put(lecture.getLectureId(), lecture);
                    course.getLectures().add(lecture);
                }

                List<OfflineContent> list = dao.getLectureSyncsByIds(new ArrayList<>(lectureMap.keySet()), userId);
                for (OfflineContent item : list) {
                    OfflineLecture lecture = lectureMap.get(item.getLectureId());
                    lecture.setOfflineInfo(item);
                    long size = item.getFileSize();
                    if (size > 0) {
                        lecture.setLocalPath(MediaFileUtils.formatFileSize(size));
                    }
                }

                List<LectureSync> syncs = dao.getLecturesByIds(new ArrayList<>(lectureMap.keySet()), course.getUserId(), userId, 1);
                for (LectureSync sync : syncs) {
                    lectureMap.get(sync.getLectureId()).setSyncInfo(sync);
                }
            }
            // Posted after every course is filled, so observers never see a partly built list.
            result.postValue(courses);
            return null;
        }
    }
}
