/*
 * Drives offline downloads for a course card screen. A request posted through requestDownload
 * switches lessonsLiveData to a repository query, and each emitted lecture gets its downloaded
 * flag adjusted from TransferManager. downloadCourse starts every unfinished lecture: plain ones
 * through downloadLecture, SCORM ones through ScormInfoTask, which first fetches package info from
 * the server, and both routes end in ScormStatusTask. For SCORM, a finished transfer chains
 * ScormUnzipTask, DownloadRusticiPlayerFilesTask and GetRusticiConfigurationFileTask, and a
 * failing step writes status -1. The static fields are shared by every instance and by the nested
 * static tasks, and each new view model replaces the repository.
 */
package core.schoox.offline.course_card;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.AsyncTask;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.Academy;
import core.schoox.Course;
import core.schoox.db.offline.Database_Offline;
import core.schoox.db.offline.OfflineContent;
import core.schoox.db.offline.OfflineCourse;
import core.schoox.db.offline.OfflineDao;
import core.schoox.db.offline.OfflineLecture;
import core.schoox.db.offline.OfflineRepository;
import core.schoox.db.offline.OfflineSyncManager;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;
import core.schoox.utils.TransferManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseCardViewModel extends AndroidViewModel {

    /**
     * Exposed as LiveData and cast to MutableLiveData where written. refreshState sets state 0
     * when a sync begins, and the sync listener posts 1 on success or 2 on failure; each value
     * carries the current options.
     */
    public final LiveData<DownloadState> stateLiveData = new MutableLiveData<>();

    /**
     * Static singleton reference, assigned again by every constructor and used by ScormInfoTask to
     * register SCORM listeners.
     */
    private static OfflineDownloadManager cardManager;
    /**
     * Forwards each downloaded lecture's transfer id to activeCourseId. ScormInfoTask overwrites
     * this static field, so onCleared removes whichever listener the field holds at that point.
     */
    private static OfflineDownloadManager.DownloadListener2 progressCallback = new OfflineDownloadManager.DownloadListener2() {
        @Override
        public void onLectureDownloaded(String transferId, long lectureId) {
            ((MutableLiveData<String>)activeCourseId).postValue(transferId);
        }
    };
    /**
     * Receives the transfer id passed to onLectureDownloaded; postValue lets listeners call it
     * from any thread.
     */
    public static LiveData<String> activeCourseId = new MutableLiveData<String>();

    /**
     * Static so the nested static tasks can write statuses; it is replaced by each new view model.
     */
    private static OfflineRepository repository;
    // Ids of downloads whose unzipping has been started and has not failed
    private static ArrayList<String> unzippingIds = null;

    /**
     * Locks on the class, the same lock as the check-and-add in ScormUnzipTask. The id removed is
     * the lecture's file name, which the SCORM listener matched, ignoring case, to the transfer id
     * that was added. Removing an absent id does nothing.
     */
    private static synchronized void removeUnzippingId(String id) {
        unzippingIds.remove(id);
    }

    /**
     * Each posted PendingRequest makes switchMap drop the previous query source and observe a new
     * one.
     */
    private final MutableLiveData<PendingRequest> requestTrigger = new MutableLiveData<>();
    public final LiveData<List<OfflineCourse>> lessonsLiveData = Transformations.switchMap(requestTrigger, new Function<PendingRequest, LiveData<List<OfflineCourse>>>() {
                @Override
                public LiveData<List<OfflineCourse>> apply(PendingRequest request) {
                    // A null course loads all of the learner's courses; otherwise it loads the
                    // given course within the learner's academy. In both cases the request's
                    // timestamp is passed on.
                    LiveData<List<OfflineCourse>> loadSource = (request.course == null) ?
                            repository.loadUserCourses(request.learner, request.timestamp) :
                            repository.loadCourses(request.course, request.learner.getAcademyId(), request.timestamp);

                    LiveData<List<OfflineCourse>> liveData = Transformations.map(loadSource, new Function<List<OfflineCourse>, List<OfflineCourse>>() {
                        @Override
                        public List<OfflineCourse> apply(List<OfflineCourse> input) {
                            // Runs on every emission and changes the lectures in place. The retry
                            // count holds the transfer id that ScormStatusTask stores. While that
                            // transfer is active, the downloaded flag is set to whether it is
                            // paused.
                            for(OfflineCourse course : input) {
                                for (OfflineLecture lecture : course.getLectures()) {
                                    OfflineContent oInfo = lecture.getOfflineInfo();
                                    if (settings.isTransferActive(oInfo.getRetryCount()))
                                        oInfo.setDownloaded(settings.isTransferPaused(oInfo.getRetryCount()));
                                }
                            }
                            return input;
                        }
                    });

                    return liveData;
                }
            }
    );
    /**
     * TransferManager singleton, keyed by the transfer id that OfflineContent keeps in its
     * retry-count field.
     */
    private final TransferManager settings;

    private OfflineSyncManager downloadManager;
    private OfflineSyncManager.SyncStatusListener downloadListener;
    /**
     * Both are false until setOptions runs; they are only copied into each DownloadState.
     */
    private boolean wifiOnly;
    private boolean mobileAllowed;

    /**
     * Registers listeners on two process-wide singletons, which onCleared must remove again.
     */
    public CourseCardViewModel (Application application) {
        super(application);
        OfflineDao dao = Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao();
        repository = new OfflineRepository(dao);
        settings = TransferManager.getInstance();
        cardManager = OfflineDownloadManager.getInstance();
        cardManager.addListener(progressCallback);
        downloadManager = OfflineSyncManager.getInstance();
        downloadListener = new OfflineSyncManager.SyncStatusListener() {
            @Override
            public void onSyncFinished(boolean failed) {
                // The listener may run off the main thread, so the state is posted rather than
                // set.
                if(failed) {
                    ((MutableLiveData<DownloadState>) stateLiveData).postValue(new DownloadState(2, wifiOnly, mobileAllowed));
                } else {
                    ((MutableLiveData<DownloadState>) stateLiveData).postValue(new DownloadState(1, wifiOnly, mobileAllowed));
                }
            }
        };
        downloadManager.addCallback(downloadListener);
    }

    /**
     * Unregisters both listeners so the singletons stop notifying a cleared model.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        cardManager.removeListener(progressCallback);
        downloadManager.removeCallback(downloadListener);
    }

    /**
     * Delegates straight to the repository; no transfer is paused here.
     */
    public void removeLecture(OfflineLecture lecture) {
        repository.removeItem(lecture);
    }

    /**
     * Skips lectures whose status has reached 100 or that already have content. The content type
     * match is exact, so "SCORM" in capitals takes the plain route. Example: status 40, no
     * content, type "video" goes to downloadLecture.
     */
    public void downloadCourse(OfflineCourse course) {
        for(OfflineLecture lecture : course.getLectures()) {
            if(lecture.getOfflineInfo().getDownloadStatus() < 100 && !lecture.hasContent()) {
                if(lecture.getContentType().equals("scorm")) {
                    downloadScormLecture(course, lecture);
                } else {
                    downloadLecture(course, lecture);
                }
            }
        }
    }

    /**
     * Starts tracking the file, refreshes the course, replaces the lecture's stored row and
     * status, then hands the transfer decision to ScormStatusTask off the main thread.
     */
    public void downloadLecture(OfflineCourse course, OfflineLecture lecture) {
        OfflineContent serverInfo = lecture.getOfflineInfo();
        cardManager.track(serverInfo.getFileName(), serverInfo.getSyncTime());
        repository.refreshCourse(course, true);
        repository.deleteItem(lecture);
        repository.updateLessonStatus(serverInfo);
        new ScormStatusTask(lecture.getLectureId(), lecture.getSyncTime(), progressCallback).execute();
    }

    /**
     * Runs its DAO queries on a background thread and decides between reusing a finished download
     * and starting or resuming a transfer.
     */
    private static class ScormStatusTask extends AsyncTask<Void, Void, Void> {
        private final long courseId;
        private final long lectureId;
        private final OfflineDownloadManager.DownloadListener2 callback;

        ScormStatusTask(long courseId, long lectureId, OfflineDownloadManager.DownloadListener2 callback) {
            this.courseId = courseId;
            this.lectureId = lectureId;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            OfflineDao dao = Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao();
            TransferManager settings = TransferManager.getInstance();

            List<OfflineContent> downloads = dao.getLectureSyncsForCourse(courseId);
            OfflineLecture lecture = dao.getDownloadByLecture(courseId, lectureId);
            if(!downloads.isEmpty()) {
                // Content already fully downloaded: reuse it instead of starting a new transfer
                for(OfflineContent download : downloads) {
                    // The first row with status 100 is copied under this lecture id, and the task
                    // stops without starting a transfer.
                    if (download.getDownloadStatus() == 100) {
                        if (callback != null)
                            callback.onLectureDownloaded(downloads.get(0).getFileName(), lectureId);
                        dao.insertLectureSync(OfflineContent.copyFor(download, lectureId));
                        return null;
                    }
                }
            }

            // Reached only when no finished row exists. A stored transfer is resumed if
            // TransferManager can; otherwise a new one starts.
            List<OfflineContent> oLect = dao.getLectureSyncsByIds(Collections.singletonList(courseId), lectureId);
            if (!oLect.isEmpty()) {
                OfflineContent oInfo = oLect.get(0);
                if (!settings.resumeTransfer(oInfo.getRetryCount())) {
                    // The last flag is true only for "scorm" content. The lecture is read from the
                    // DAO and may be null if no row matches; then the flag is false.
                    long downloadId = settings.download(oInfo.getFileName(), oInfo.getLocalPath(), oInfo.getSyncTime(), lecture != null && lecture.getContentType().equals("scorm"));
                    // The new transfer id is kept in the retry-count field. Example: resume fails,
                    // download returns 42, and the row is saved with 42. The int cast drops the
                    // high bits of larger ids.
                    oInfo.setRetryCount((int) downloadId);
                    dao.insertLectureSync(oInfo);
                }
            }
            return null;
        }
    }

    /**
     * SCORM lectures need the package key and registration from the server before a transfer can
     * start.
     */
    public void downloadScormLecture(OfflineCourse course, OfflineLecture lecture) {
        ScormInfoTask scormInfoTask = new ScormInfoTask(course, lecture);
        scormInfoTask.execute();
    }

    private static class ScormInfoTask extends AsyncTask<Void, Void, String> {
        private final OfflineLecture lecture;
        private final OfflineCourse course;


        ScormInfoTask(OfflineCourse course, OfflineLecture lecture) {
            this.lecture = lecture;
            this.course = course;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The network call runs in the background; the course's user id is sent as the
            // courseId parameter.
            String rtFileUrl = SchooxUtils.mobileApiUrl + "mobile/course_card.php?action=get_scorm_download_info&lectureId=" + lecture.getLectureId() + "&courseId=" + course.getUserId();
            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), rtFileUrl, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty response ends the task with no row written and no status change.
            if (StringUtils.isNullOrEmpty(result)) return;
            SchooxUtils.logDebug("SCORM RESULT: " + result);
            // Builds a fresh row with status 0, a zip path derived from the lecture id, and size
            // 0.
            OfflineContent serverContent = new OfflineContent();

            serverContent.setLectureId(lecture.getLectureId());
            serverContent.setSyncTime(lecture.getSyncTime());
            serverContent.setDownloadStatus(0);
            serverContent.setLocalPath(OfflineContent.buildContentPath(lecture.getLectureId(), ".zip"));

            try {
                // If parsing fails, the error is logged and the download steps below do not run.
                JSONObject object = new JSONObject(result);
                // getString throws JSONException when a key is missing, which the catch below
                // handles.
                serverContent.setFileName(object.getString("fileKey"));
                serverContent.setFileSize(0L);
                lecture.setRegistrationId(object.getString("registrationId"));
                lecture.setContentUrl(object.getString("packageId"));
            } catch (JSONException e) {
                SchooxUtils.logError(e);
                return;
            }

            // Attached before the listener is created, since the listener compares against this
            // file name.
            lecture.setOfflineInfo(serverContent);

            // Adds a new static listener per SCORM lecture without removing earlier ones. Several
            // listeners can therefore react to one transfer, and unzippingIds keeps the unzip from
            // running twice.
            progressCallback = new OfflineDownloadManager.DownloadListener2() {
                @Override
                public void onLectureDownloaded(String transferId, long lectureId) {
                    ((MutableLiveData<String>)activeCourseId).postValue(transferId);
                    if(transferId.equalsIgnoreCase(lecture.getOfflineInfo().getFileName())) {
                        new ScormUnzipTask(transferId, lectureId, lecture).execute();
                    }
                }
            };
            cardManager.addListener(progressCallback);
            // Same sequence as downloadLecture, but using the row built from the server response.
            cardManager.track(serverContent.getFileName(), serverContent.getSyncTime());
            repository.refreshCourse(course, true);
            repository.deleteItem(lecture);
            repository.updateLessonStatus(serverContent);
            new ScormStatusTask(lecture.getLectureId(), lecture.getSyncTime(), progressCallback).execute();
        }

    }

    /**
     * Receives the transfer id as courseId. The three path fields are filled in the background
     * before extraction.
     */
    private static class ScormUnzipTask extends AsyncTask<Void, Void, Void> {

        private final String courseId;
        private final long lectureId;
        private final OfflineLecture lecture;
        private String zipName;
        private String parentPath;
        private String folderName;

        ScormUnzipTask(String courseId, long lectureId, OfflineLecture lecture) {
            this.courseId = courseId;
            this.lectureId = lectureId;
            this.lecture = lecture;
        }

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(Void... voids) {
            // The list is static and created lazily, so it spans all view model instances for the
            // life of the process. An id is taken off where the chain ends in failure, so a new
            // transfer of that package is unzipped again.
            synchronized (CourseCardViewModel.class) {
                if (unzippingIds == null) {
                    unzippingIds = new ArrayList<>();
                }

                // A duplicate id returns at once. After success the id stays in the list, so a
                // repeated completion of the same transfer is not unzipped again.
                if (unzippingIds.contains(courseId)) {
                    return null;
                }

                unzippingIds.add(courseId);
            }

            OfflineDao localDao = Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao();
            OfflineContent oLec = localDao.getLectureSync(courseId, lectureId);

            SchooxUtils.logDebug("SCORM: unzip started");
            String pathDownload = oLec.getLocalPath();
            SchooxUtils.logDebug("SCORM: can write on download directory:" + new File(pathDownload).canWrite());
            // Example: "/a/b/123.zip" gives zipName "123.zip", parentPath "/a/b/" and folderName
            // "123".
            String[] split = pathDownload.split("/");
            zipName = split[split.length - 1];
            parentPath = pathDownload.substring(0, pathDownload.length() - zipName.length());

            String pathUnzip = Application_Schoox.getInstance().getDir("offline-content", 0).getAbsolutePath() + "/";
            File dirUnzip = new File(pathUnzip);

            // replace strips every ".zip" in the name, not only the suffix.
            folderName = zipName.replace(".zip", "");
            try {
                // On success the zip is deleted and the player files are fetched into the
                // package's "course" subfolder.
                Boolean result = MediaFileUtils.unzip(pathDownload, pathUnzip + folderName + "/");
                if (result) {
                    MediaFileUtils.deleteFileAsync(pathDownload);
                    DownloadRusticiPlayerFilesTask downloadRusticiPlayerFilesTask = new DownloadRusticiPlayerFilesTask(lecture, pathUnzip + folderName + "/course/");
                    downloadRusticiPlayerFilesTask.execute();

                } else {
                    // -1 is the status written on every failure in this SCORM chain (extraction,
                    // player download, player unzip, configuration fetch and cancellation), which
                    // also takes the download's id off unzippingIds.
                    removeUnzippingId(lecture.getOfflineInfo().getFileName());
                    repository.updateStatus(lecture.getOfflineInfo().getFileName(), lecture.getSyncTime(), -1);

                }

                return null;

            } catch (Exception e) {
                SchooxUtils.logError(e);
                removeUnzippingId(lecture.getOfflineInfo().getFileName());
                repository.updateStatus(lecture.getOfflineInfo().getFileName(), lecture.getSyncTime(), -1);

                return null;
            }

        }

        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            if (zipName == null) {
                return;
            }

        }
    }

    /**
     * Downloads the player zip into the package's course folder, where it is then extracted.
     */
    private static class DownloadRusticiPlayerFilesTask extends AsyncTask<String, Void, String> {

        private OfflineLecture lecture;
        private String folderPath;
        
        DownloadRusticiPlayerFilesTask(OfflineLecture lecture, String folderPath) {
            this.lecture = lecture;
            this.folderPath = folderPath;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String localDir = Application_Schoox.getInstance().getFilesDir() + "/offline-player/";
                String downloadUrl = SchooxUtils.scormPlayerUrl + "api/v2/player/zip?player=MODERN";

                String downloadedPlayerZip = ApiClient.INSTANCE.downloadToPath(downloadUrl, folderPath, "ScormPlayer.zip");
                // A null or empty path becomes null, which onPostExecute treats as failure. Only
                // NullPointerException is caught here.
                if (downloadedPlayerZip == null || downloadedPlayerZip.equalsIgnoreCase("")) {
                    return null;

                } else {
                    return downloadedPlayerZip;

                }

            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
                return null;

            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            removeUnzippingId(lecture.getOfflineInfo().getFileName());
            repository.updateStatus(lecture.getOfflineInfo().getFileName(), lecture.getSyncTime(), -1);

        }

        @Override
        protected void onPostExecute(String playerZipfile) {
            super.onPostExecute(playerZipfile);
            if (playerZipfile == null) {
                removeUnzippingId(lecture.getOfflineInfo().getFileName());
                repository.updateStatus(lecture.getOfflineInfo().getFileName(), lecture.getSyncTime(), -1);

                return;
            }

            try {
                // Extracts the player into the same folder as the course content, then fetches the
                // configuration on success. The player zip is deleted whether extraction succeeds
                // or fails.
                Boolean result = MediaFileUtils.unzip(playerZipfile, folderPath);
                if (result) {
                    GetRusticiConfigurationFileTask getRusticiConfigurationFile = new GetRusticiConfigurationFileTask(lecture, folderPath);
                    getRusticiConfigurationFile.execute();

                } else {
                    removeUnzippingId(lecture.getOfflineInfo().getFileName());
                    repository.updateStatus(lecture.getOfflineInfo().getFileName(), lecture.getSyncTime(), -1);

                }

                MediaFileUtils.deleteFileAsync(playerZipfile);

            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.logDebug("Something went wrong unzipping the RusticiPlayerFiles");
                removeUnzippingId(lecture.getOfflineInfo().getFileName());
                repository.updateStatus(lecture.getOfflineInfo().getFileName(), lecture.getSyncTime(), -1);

                MediaFileUtils.deleteFileAsync(playerZipfile);
            }

        }
    }

    /**
     * Last step of the SCORM chain; it saves the player configuration next to the content.
     */
    public static class GetRusticiConfigurationFileTask extends AsyncTask<String, Void, String> {
        private OfflineLecture lecture;
        private String folderPath;

        GetRusticiConfigurationFileTask(OfflineLecture lecture, String folderPath) {
            this.lecture = lecture;
            this.folderPath = folderPath;

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The registration id comes from the ScormInfoTask response; the other three flags
                // are sent as the string "true".
                HashMap<String, String> args = new HashMap<>();
                args.put("registrationId", lecture.getRegistrationId());
                args.put("includeRegistration", "true");
                args.put("forOffline", "true");
                args.put("isTracking", "true");
                String downloadUrl = SchooxUtils.scormPlayerUrl + "api/v2/player/configuration";
                // Saved as configuration.js in the course folder; a null or empty result counts as
                // failure.
                String configFile = ApiClient.INSTANCE.downloadCourseFile(downloadUrl, folderPath, "configuration.js", args);
                if ((configFile == null || configFile.equalsIgnoreCase(""))) {
                    return null;

                } else {
                    return configFile;

                }

            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
                return null;

            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                removeUnzippingId(lecture.getOfflineInfo().getFileName());
                repository.updateStatus(lecture.getOfflineInfo().getFileName(), lecture.getSyncTime(), -1);

                return;
            }

            try {
                // On success it deletes an existing schooxExpiration.txt in the folder, and a
                // failure there is only logged. No status is written on this path, and the id
                // stays in unzippingIds.
                File expirationFile = new File(folderPath + "/schooxExpiration.txt");
                if (expirationFile.exists()) {
                    expirationFile.delete();

                }

            } catch (Exception e) {
                SchooxUtils.logError(e);

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            removeUnzippingId(lecture.getOfflineInfo().getFileName());
            repository.updateStatus(lecture.getOfflineInfo().getFileName(), lecture.getSyncTime(), -1);

        }
    }
    /**
     * Uses postValue so any thread may call it. If several requests are posted before the main
     * thread runs, only the last reaches switchMap.
     */
    public void requestDownload(Academy learner, Course course, long timestamp) {
        requestTrigger.postValue(new PendingRequest(learner, course, timestamp));
    }

    /**
     * Pauses the transfer whose id is stored in the retry-count field; stored progress is not
     * touched here.
     */
    public void resetLectureProgress(OfflineLecture lecture) {
        settings.pauseTransfer(lecture.getOfflineInfo().getRetryCount());
    }

    /**
     * Returns early while a sync runs. setValue needs the main thread, and state 0 is set before
     * sync starts.
     */
    public void refreshState() {
        if(downloadManager.isSyncing()) return;
        ((MutableLiveData<DownloadState>) stateLiveData).setValue(new DownloadState(0, wifiOnly, mobileAllowed));
        downloadManager.sync();
    }

    /**
     * While a sync is running no new state is emitted, but the stored options go into the state
     * posted when it finishes.
     */
    public void setOptions(boolean wifiOnly, boolean mobileAllowed) {
        this.wifiOnly = wifiOnly;
        this.mobileAllowed = mobileAllowed;
        refreshState();
    }

    /**
     * A null course means all of the learner's courses; timestamp is passed unchanged to the
     * repository.
     */
    class PendingRequest {

        final Academy learner;
        final Course course;
        final long timestamp;

        PendingRequest(Academy learner, Course course, long timestamp) {
            this.learner = learner;
            this.course = course;
            this.timestamp = timestamp;
        }
    }

    /**
     * Immutable snapshot of 0 for syncing, 1 for finished or 2 for failed, plus the options in
     * force when it was created.
     */
    public static class DownloadState {
        public final int state;
        public final boolean wifiOnly;
        public final boolean mobileAllowed;

        public DownloadState(int state, boolean wifiOnly, boolean mobileAllowed) {
            this.state = state;
            this.wifiOnly = wifiOnly;
            this.mobileAllowed = mobileAllowed;
        }
    };
}
