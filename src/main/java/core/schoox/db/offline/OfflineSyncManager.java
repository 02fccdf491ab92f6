/*
 * Keeps lecture progress that was recorded offline and uploads it to the server in batches.
 * saveLecture stores progress in rows with attempt number 0, on a background task. Each sync first
 * moves those rows to attempt number 1, merging them with any row already there. It then posts the
 * attempt-1 rows in batches of up to 100 and deletes the rows the server reports back. A shared
 * syncing flag is set in startSync and cleared in onPostExecute, so only one SyncTask runs at a
 * time; both tasks write pendingCount through the static instance. Per-batch results go to the
 * SyncResultListener, and each SyncStatusListener hears once when a non-silent sync ends.
 */
package core.schoox.db.offline;

import android.content.Context;
import android.os.AsyncTask;

import core.schoox.course_card.LectureProgress;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton responsible for syncing offline lectures with the remote server.
 */
public class OfflineSyncManager {

    /**
     * The nested static tasks reach back through this reference to write pendingCount and syncing,
     * so they assume getInstance has already run.
     */
    private static OfflineSyncManager instance;
    private final OfflineDao offlineDao;
    private Map<Integer, LectureSync> pendingItems;
    /**
     * Number of lecture rows still waiting. The background tasks write it; getPendingCount and
     * hasPendingWork read it.
     */
    private int pendingCount;
    /**
     * Guards against overlapping syncs: it is true from startSync until SyncTask.onPostExecute
     * runs.
     */
    private boolean syncing;
    private List<SyncStatusListener> callbacks = new ArrayList<>();
    private SyncResultListener listener;
    private long courseId;

    private OfflineSyncManager() {
        offlineDao = Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao();
        pendingItems = new HashMap<>();
    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from each building a manager.
     */
    public static OfflineSyncManager getInstance() {
        if (instance == null) {
            synchronized (OfflineSyncManager.class) {
                if (instance == null) {
                    instance = new OfflineSyncManager();
                }
            }
        }
        return instance;
    }

    public void addCallback(SyncStatusListener callback) {
        callbacks.add(callback);
    }

    /**
     * Resetting the attempt number to 0 marks the progress as freshly recorded. SaveLectureTask
     * merges it into the attempt-0 row, and the next sync promotes that row.
     */
    public void saveLecture(LectureSync lecture) {
        lecture.setAttemptNumber(0);
        new SaveLectureTask(offlineDao, lecture).execute();
    }

    public int getPendingCount() {
        return pendingCount;
    }

    /**
     * True while an upload runs or while the last count saw rows waiting, so a count of 0 alone
     * does not mean idle.
     */
    public boolean hasPendingWork() {
        return syncing || pendingCount > 0;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * After this, syncs send courseId 0 with every batch and report no per-batch results.
     */
    public void clearSyncParams() {
        courseId = 0;
        listener = null;
    }

    public void removeCallback(SyncStatusListener callback) {
        callbacks.remove(callback);
    }

    /**
     * Both values are read when startSync builds the task, so setting them during a running sync
     * affects only the next one.
     */
    public void setSyncParams(long courseId, SyncResultListener listener) {
        this.courseId = courseId;
        this.listener = listener;
    }

    public void sync() {
        startSync(false);
    }

    /**
     * A silent sync passes null for the listener and the callbacks, so the task neither reports
     * batch results nor announces its end. The syncing flag is still set and cleared as usual.
     */
    public void startSync(boolean silent) {
        if (syncing) {
            return;
        }
        long userId = Application_Schoox.getInstance().getMemberId();
        syncing = true;
        new SyncTask(userId, courseId, offlineDao, pendingItems, silent ? null : listener, silent ? null : callbacks).execute();
    }

    private static class SyncTask extends AsyncTask<Void, Void, CourseDetails> {
        private final long userId;
        private final long courseId;
        private final OfflineDao dao;
        private final Map<Integer, LectureSync> pendingItems;
        private final SyncResultListener listener;
        private final List<SyncStatusListener> callbacks;

        SyncTask(long userId, long courseId, OfflineDao dao, Map<Integer, LectureSync> pendingItems, SyncResultListener listener, List<SyncStatusListener> callbacks) {
            this.userId = userId;
            this.courseId = courseId;
            this.dao = dao;
            this.pendingItems = pendingItems;
            this.listener = listener;
            this.callbacks = callbacks;
        }

        // Returns true if at least one batch was uploaded successfully.
        private boolean uploadInBatches(List<LectureSync> pendingItems, long courseId, long userId) {
            // Splits the list into full batches of 100 plus a remainder batch. For 250 items,
            // lastIndex is 50 and batchesNumber is 3, giving 0–99, 100–199 and 200–249. For 200
            // items, lastIndex is 0, so the third batch is the empty sublist at 200.
            final int maxBatchSize = 100;
            final int totalItemsSize = pendingItems.size();
            final int lastIndex = totalItemsSize % maxBatchSize;
            final int batchesNumber = (totalItemsSize - lastIndex) / maxBatchSize + 1;

            boolean anySucceeded = false;
            for (int batchIndex = 0; batchIndex < batchesNumber; batchIndex++) {
                boolean lastBatch = batchIndex == batchesNumber - 1;
                int batchSize = lastBatch ? lastIndex : maxBatchSize;
                int startIndex = batchIndex * maxBatchSize;

                // Only the last batch carries the real courseId; earlier batches send 0.
                CourseDetails response = uploadBatch(pendingItems.subList(startIndex, startIndex + batchSize), userId, lastBatch ? courseId : 0);
                if (listener != null && response != null) {
                    listener.onResult(response);
                }
                // Once one batch returns a response, anySucceeded stays true for the rest of the
                // loop, whatever later batches return.
                if (response == null && !anySucceeded) {
                    anySucceeded = false;
                } else {
                    anySucceeded = true;
                }
            }
            return anySucceeded;
        }

        /**
         * Posts one batch to set_lecture_progress_batch, then reconciles the local tables with the
         * reply. It returns the parsed course and lecture progress, or null if the reply cannot be
         * parsed or any later step throws.
         */
        private CourseDetails uploadBatch(List<LectureSync> sublist, long userId, long courseId) {
            JSONObject request = new JSONObject();
            JSONArray stats = new JSONArray();
            for (LectureSync item : sublist) {
                try {
                    JSONObject j = new JSONObject();
                    j.put("lectureId", item.getLectureId());

                    // Every entry carries lectureId and type. A type not matched below is sent
                    // with only these two keys.
                    j.put("type", item.getType());

                    switch (item.getType()) {
                        case "video":
                            j.put("percentage", item.getProgress());
                            j.put("realTime", item.getAdditionalRealTime());
                            j.put("time", item.getCurrentTime());
                            j.put("viewCount", item.getAdditionalViewCount());
                            j.put("type", "video");
                            break;
                        case "audio":
                            j.put("percentage", item.getProgress());
                            j.put("realTime", item.getAdditionalRealTime());
                            j.put("time", item.getCurrentTime());
                            j.put("viewCount", item.getAdditionalViewCount());
                            j.put("type", "audio");
                            break;
                        // Document and image entries send the added real time under time and
                        // progTime instead of realTime.
                        case "document":
                            j.put("page", item.getPage());
                            j.put("time", item.getAdditionalRealTime());
                            j.put("totalPages", item.getTotalPages());
                            j.put("viewCount", item.getAdditionalViewCount());
                            break;
                        case "image":
                            j.put("progTime", item.getAdditionalRealTime());
                            j.put("viewCount", item.getAdditionalViewCount());
                            break;
                        case "scorm":
                            j.put("viewCount", item.getAdditionalViewCount());

                            // legacyData is spliced in unquoted, so getExtraData must hold JSON
                            // text; the other values are quoted strings.
                            String body = "{" +
                                    "\"registrationId\":\"" + item.getRegistrationId() + "\"," +
                                    "\"instance\":\"0\"," +
                                    "\"sequence\":\"0\"," +
                                    "\"isExitPlayer\":\"true\"," +
                                    "\"legacyData\":" + item.getExtraData() +
                                    "}";

                            // A null reply marks the item as not SCORM-synced and swaps its entry
                            // for an empty object. That empty object is still added to stats, so
                            // the entry carries neither lectureId nor viewCount.
                            String onSCORMResult = ApiClient.INSTANCE.postJson(SchooxUtils.scormSyncUrl + "api/v2/player/results", body);
                            if (onSCORMResult == null) {
                                item.setScormSynced(0);
                                j = new JSONObject();
                            } else {
                                item.setScormSynced(1);
                            }
                            break;
                    }
                    stats.put(j);
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                }
            }
            try {
                request.put("stats", stats);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }

            // courseId is 0 for all but the last batch.
            String setLectureProgressBatchUrl = SchooxUtils.mobileApiUrl + "mobile/course_card.php?action=set_lecture_progress_batch" + "&courseId=" + courseId;
            String response = ApiClient.INSTANCE.sendRequest(Application_Schoox.getInstance(), setLectureProgressBatchUrl, 0, null, request.toString(), true);

            try {
                JSONObject result = new JSONObject(response);

                // Both arrays are required. If either is missing, getJSONArray throws and the
                // batch returns null without touching local rows.
                JSONArray updatedIds = result.getJSONArray("updatedLectureIds");
                JSONArray deletedIds = result.getJSONArray("deletedLectureIds");

                int updatedSize = updatedIds.length();
                int deletedSize = deletedIds.length();

                List<Long> updatedList = new ArrayList<>();

                for (int i = 0; i < updatedSize; i++) {
                    updatedList.add(updatedIds.optLong(i));
                }

                // Deleted ids join updatedList, so lectures the server deleted and lectures it
                // updated are both dropped from the attempt-1 rows. Both kinds are also used for
                // the download lookups below.
                for (int i = 0; i < deletedSize; i++) {
                    updatedList.add(deletedIds.optLong(i));
                }

                if (updatedList.size() > 0) {
                    dao.deleteLectures(updatedList, userId, 1);
                }
                // pendingCount is reset to the number of attempt-1 rows left after the deletion.
                List<LectureSync> lecturesForUser = dao.getLecturesForUser(userId, 1);
                if (lecturesForUser != null && !lecturesForUser.isEmpty()) {
                    instance.pendingCount = lecturesForUser.size();
                } else {
                    instance.pendingCount = 0;
                }
                CourseSummary fromJson = null;
                List<LectureProgress> lectureProgressList = new ArrayList<>();
                JSONObject courseProgress = result.optJSONObject("courseProgress");
                if (courseProgress != null) {
                    fromJson = CourseSummary.fromJson(courseProgress);
                }
                JSONArray lectureProgress = result.optJSONArray("lectureProgress");
                if (lectureProgress != null) {
                    for (int i = 0; i < lectureProgress.length(); i++) {
                        JSONObject jsonObject = lectureProgress.getJSONObject(i);
                        lectureProgressList.add(LectureProgress.fromJson(jsonObject));
                    }
                }
                if (!lectureProgressList.isEmpty()) {
                    // Only downloads among this batch's returned ids are looked up; progress
                    // entries for other lectures find no match and are skipped.
                    List<OfflineLecture> offlineLectures = dao.getDownloadsByIds(updatedList, userId);
                    Map<Long, OfflineLecture> lecturesMap = new HashMap<>();
                    for (OfflineLecture lecture : offlineLectures) {
                        lecturesMap.put(lecture.getLectureId(), lecture);
                    }
                    for (LectureProgress lecture : lectureProgressList) {
                        OfflineLecture offlineLecture = lecturesMap.get((long) lecture.getLectureId());
                        if (offlineLecture != null) {
                            offlineLecture.setPageCount((int) lecture.getLectureProgress());
                            offlineLecture.setDuration(lecture.getLectureTime());
                            // Example: lastPage 20 and a new page count of 50 give 20 * 50 / 100 =
                            // 10.
                            offlineLecture.setAttemptCount(offlineLecture.getLastPage() * offlineLecture.getPageCount() / 100L);
                        }
                    }
                    // All looked-up downloads are written back, including unchanged ones that had
                    // no progress entry.
                    List<OfflineLecture> offlineLectureList = new ArrayList<>(lecturesMap.values());
                    dao.insertDownloads(offlineLectureList);
                }
                // For each returned SCORM download, an empty schooxExpiration.txt is created in
                // the app's private offline-content folder, under the unzipped course folder named
                // after the zip file. For example, a local path ending in pack.zip gives
                // offline-content/pack/course/.
                if (!updatedList.isEmpty()) {
                    List<OfflineLecture> offlineScorm = dao.getDownloadsByIds(updatedList, userId);
                    for (OfflineLecture offlineLecture : offlineScorm) {
                        if (offlineLecture.getContentType().equalsIgnoreCase("scorm")) {
                            // If no content row exists for the lecture, get(0) throws and the
                            // batch returns null, although the deletions above have already run.
                            OfflineContent offlineContent = dao.getLectureSyncsByIds(Collections.singletonList(offlineLecture.getLectureId()), userId).get(0);
                            String localPath = offlineContent.getLocalPath();
                            String contentFolder = new File(localPath).getName().replace(".zip", "");
                            String contentBase = Application_Schoox.getInstance().getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath() + "/" + contentFolder + "/course/";
                            File endpointFile = new File(contentBase + "schooxExpiration.txt");
                            if (!endpointFile.exists()) {
                                endpointFile.createNewFile();
                            }
                        }
                    }
                }

                return new CourseDetails(fromJson, lectureProgressList);
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            return null;
        }

        /**
         * Promotes attempt-0 rows to attempt 1. Each row is merged with any existing attempt-1 row
         * for the same lecture, course and user, then saved with attempt number 1. The attempt-0
         * copies are deleted by lecture id only after the merged rows are written.
         */
        private void markPendingForSync() {
            List<LectureSync> pendingSync = dao.getLecturesForUser(userId, 0);

            List<Long> removeList = new ArrayList<>();
            for (LectureSync pendingLecture : pendingSync) {
                pendingLecture.setAttemptNumber(1);
                removeList.add(pendingLecture.getLectureId());
                LectureSync syncedLecture = dao.getLecture(pendingLecture.getLectureId(), pendingLecture.getCourseId(), pendingLecture.getUserId(), 1);
                if (syncedLecture != null) {
                    pendingLecture.merge(syncedLecture);
                }
            }
            dao.updateLectures(new ArrayList<>(pendingSync));
            dao.deleteLectures(removeList, userId, 0);
        }

        /**
         * Returns null only when rows were waiting and no batch got a reply. An empty queue, or
         * any successful batch, yields an empty CourseDetails, which onPostExecute reads as
         * success.
         */
        @Override
        protected CourseDetails doInBackground(Void... voids) {
            // syncing was set by startSync and is cleared in onPostExecute.
            markPendingForSync();

            List<LectureSync> pendingItems = dao.getLecturesForCourse(userId, 1, "scorm");
            int totalItemsSize = pendingItems.size();
            // The count is set before uploading so getPendingCount shows the queue size while
            // batches run; uploadBatch lowers it as rows are deleted.
            instance.pendingCount = totalItemsSize;
            if (totalItemsSize > 0) {
                boolean anySucceeded = uploadInBatches(pendingItems, courseId, userId);
                if (!anySucceeded) {
                    return null;
                }
            }

            return new CourseDetails(null, null);
        }

        @Override
        protected void onPostExecute(CourseDetails courseDetails) {
            // Runs on the main thread after doInBackground, so the flag clears only once every
            // batch has finished.
            instance.syncing = false;
            if (callbacks != null && !callbacks.isEmpty()) {
                for (SyncStatusListener callback : callbacks) {
                    // failed is true only when doInBackground returned null.
                    callback.onSyncFinished(courseDetails == null);
                }
            }
        }
    }

    /**
     * Stores one progress record off the main thread and raises the matching download's saved
     * progress.
     */
    private static class SaveLectureTask extends AsyncTask<Void, Void, Void> {
        private final OfflineDao dao;
        private final LectureSync lecture;

        public SaveLectureTask(OfflineDao dao, LectureSync lecture) {
            this.dao = dao;
            this.lecture = lecture;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // An existing attempt-0 row absorbs the new values via merge; if there is none, the
            // record itself is saved.
            LectureSync local = dao.getLecture(lecture.getLectureId(), lecture.getCourseId(), lecture.getUserId(), 0);
            if (local != null) {
                local.merge(lecture);
            } else {
                local = lecture;
            }
            dao.updateLectures(Collections.singletonList(local));

            OfflineLecture offlineLecture = dao.getDownloadByLecture(lecture.getLectureId(), lecture.getUserId());
            // lastPage is set to totalPages outright. Every other stored value only grows:
            // attemptCount to page, pageCount to progress and duration to currentTime, so an
            // earlier, lower report never lowers them.
            if (offlineLecture != null) {
                offlineLecture.setLastPage(lecture.getTotalPages());
                if (offlineLecture.getAttemptCount() < lecture.getPage()) {
                    offlineLecture.setAttemptCount(lecture.getPage());
                }
                if (offlineLecture.getPageCount() < lecture.getProgress()) {
                    offlineLecture.setPageCount((int) lecture.getProgress());
                }
                if (offlineLecture.getDuration() < lecture.getCurrentTime()) {
                    offlineLecture.setDuration(lecture.getCurrentTime());
                }
                dao.insertDownload(offlineLecture);
            }

            // The pending count covers rows at both attempt numbers. When both are empty, the
            // previous count is left as it was.
            List<LectureSync> tempList = new ArrayList<>();
            tempList.addAll(dao.getLecturesForUser(lecture.getUserId(), 1));
            tempList.addAll(dao.getLecturesForUser(lecture.getUserId(), 0));
            if (!tempList.isEmpty()) {
                instance.pendingCount = tempList.size();
            }
            return null;
        }
    }

    /**
     * Called from the background thread once per batch that got a parsed reply.
     */
    public interface SyncResultListener {
        void onResult(CourseDetails item);
    }

    /**
     * Called on the main thread once per non-silent sync; failed is true when no batch got a
     * reply.
     */
    public interface SyncStatusListener {
        void onSyncFinished(boolean failed);
    }
}
