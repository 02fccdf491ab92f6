/*
 * Downloads files from Amazon S3 through one TransferUtility and relays each transfer's events to
 * registered TransferCallbacks. downloadFromUrl starts a transfer and records its object key and
 * size under the id that TransferUtility returns. The listener looks that id up in
 * activeTransfers, ignores ids it cannot find, and calls every callback with the recorded key and
 * size. Completion, cancellation and errors remove the record. A pause keeps it, so resumeTransfer
 * can attach a new listener to the same id.
 */
package core.schoox.utils;

import android.app.Application;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import core.schoox.offline.course_card.OfflineDownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferManager {

    private static TransferManager instance;

    /**
     * A copy-on-write list, so each dispatch loop walks a snapshot and a callback may add or
     * remove callbacks while being notified.
     */
    private final List<TransferCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * synchronizedMap guards each get, put and remove with the map object itself, the same lock
     * downloadFromUrl takes; any transfer missing from here has its events dropped.
     */
    private final Map<Integer,TransferRecord> activeTransfers = java.util.Collections.synchronizedMap(new HashMap<>());
    private final TransferUtility transferUtility;

    private TransferListener createTransferListener() {
        return new TransferListener() {
            @Override
            public void onError(int id, Exception ex) {
                SchooxUtils.logDebug(ex.getMessage());
                SchooxUtils.logDebug(ex.getLocalizedMessage());
                SchooxUtils.logDebug(ex.toString());
                // The exception is logged before the lookup, so errors on unknown ids are still
                // logged but reach no callback.
                TransferRecord transfer = activeTransfers.get(id);
                if (transfer == null) return;

                for (TransferCallback callback : callbacks) {
                    callback.onTransferFailed(transfer.objectKey, transfer.fileSize, ex);
                }
                activeTransfers.remove(id);
                pruneTransfers();
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                if (total == 0) return;
                TransferRecord transfer = activeTransfers.get(id);
                if (transfer == null) return;

                // A whole percent, rounded down, with total 0 already skipped to avoid division by
                // zero; e.g. 512 of 2048 bytes gives 25, and 10 of 2048 gives 0.
                int progress = (int) ((current * 100) / total);
                // Every event that rounds down to 0% fires onTransferStarted again, so callbacks
                // may see it more than once, and it is always followed by onTransferProgress for
                // the same event.
                if (progress == 0) {
                    for (TransferCallback callback : callbacks) {
                        callback.onTransferStarted(transfer.objectKey, transfer.fileSize);
                    }
                }

                for (TransferCallback callback : callbacks) {
                    callback.onTransferProgress(transfer.objectKey, transfer.fileSize, progress, total);
                }
            }

            @Override
            public void onStateChanged(int id, TransferState state) {
                TransferRecord transfer = activeTransfers.get(id);
                if (transfer == null) return;

                // PAUSED keeps the record so a resumed transfer still finds its key and size;
                // states other than the three tested here produce no callback.
                if (state == TransferState.PAUSED) {
                    for (TransferCallback callback : callbacks) {
                        callback.onTransferPaused(transfer.objectKey, transfer.fileSize);
                    }
                }
                else if (state == TransferState.COMPLETED) {
                    for (TransferCallback callback : callbacks) {
                        callback.onTransferCompleted(transfer.objectKey, transfer.fileSize);
                    }
                    activeTransfers.remove(id);
                    pruneTransfers();
                }
                else if (state == TransferState.CANCELED) {
                    for (TransferCallback callback : callbacks) {
                        callback.onTransferCanceled(transfer.objectKey, transfer.fileSize);
                    }
                    activeTransfers.remove(id);
                    pruneTransfers();
                }
            }
        };
    }

    /**
     * Built on the first call from the application instance and reused after that, so all callers
     * share one callback list and one record map.
     */
    public static TransferManager getInstance() {
        if (instance == null) {
            instance = new TransferManager(Application_Schoox.getInstance());
        }
        return instance;
    }

    public void addCallback(TransferCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(TransferCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Builds the S3 client on Cognito credentials in US_EAST_1 and registers
     * OfflineDownloadManager as the first callback, so it hears every transfer without calling
     * addCallback.
     */
    TransferManager(Application application) {
        final CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                application,
                "us-east-1:00000000-0000-0000-0000-000000000000", // Identity pool id
                Regions.US_EAST_1);
        final CognitoSyncManager cognitoSyncManager = new CognitoSyncManager(
                Application_Schoox.getInstance(),
                Regions.US_EAST_1,
                credentialsProvider);
        final AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider, Region.getRegion(Regions.US_EAST_1));
        transferUtility = TransferUtility.builder().s3Client(s3Client).context(Application_Schoox.getInstance()).build();
        callbacks.add(OfflineDownloadManager.getInstance());
    }

    /**
     * Returns false when TransferUtility has no such id; since only COMPLETED, FAILED and CANCELED
     * are excluded, a paused or waiting transfer counts as active.
     */
    public boolean isTransferActive(int transferId) {
        TransferObserver observer = transferUtility.getTransferById(transferId);
        if (observer == null) return false;
        TransferState state = observer.getState();
        return state != TransferState.COMPLETED && state != TransferState.FAILED && state != TransferState.CANCELED;
    }

    public int download(String objectKey, String localPath, long fileSize,boolean isScorm) {
        return downloadFromUrl("files.example", objectKey, localPath, fileSize,isScorm);
    }

    public int downloadFromUrl(String s3URL, String objectKey, String localPath, long fileSize,boolean isScorm) {
        final File file = new File(localPath);
        int transferId;
        // the transfer's events (main thread) wait until it is recorded here (this may run on a background thread)
        synchronized (activeTransfers) {
        // TransferUtility.download takes the bucket as its first argument, so s3URL is used as a
        // bucket name, and a fixed name replaces it when isScorm is true.
        TransferObserver observer = transferUtility.download(isScorm?"scorm.example":s3URL, objectKey, file, createTransferListener());
        transferId = observer.getId();

        activeTransfers.put(transferId, new TransferRecord(objectKey, fileSize, transferId, localPath));
        }

        return transferId;
    }

    private void pruneTransfers() {
    }

    public boolean isTransferPaused(int transferId) {
        TransferObserver observer = transferUtility.getTransferById(transferId);
        return observer != null && observer.getState() == TransferState.PAUSED;
    }

    public void pauseTransfer(int transferId) {
        transferUtility.pause(transferId);
    }

    private void prepareResume() {
    }

    /**
     * When TransferUtility no longer knows the id, this drops any local record and returns false.
     * Otherwise it resumes the transfer and attaches a fresh listener, which finds the record only
     * if this instance stored it in downloadFromUrl.
     */
    public boolean resumeTransfer(int transferId) {
        prepareResume();
        if (transferUtility.getTransferById(transferId) == null) {
            activeTransfers.remove(transferId);
            return false;
        }
        TransferObserver observer = transferUtility.resume(transferId);
        observer.setTransferListener(createTransferListener());
        return true;
    }

    public interface TransferCallback {

        void onTransferStarted(String objectKey, long size);

        /**
         * progress is a whole percent, and total is the byte count reported by TransferUtility;
         * size is the fileSize that was passed to downloadFromUrl.
         */
        void onTransferProgress(String objectKey, long size, int progress, long total);

        void onTransferCompleted(String objectKey, long size);

        void onTransferFailed(String objectKey, long size, Exception ex);

        void onTransferPaused(String objectKey, long size);

        void onTransferCanceled(String objectKey, long size);
    }

    /**
     * Keeps what downloadFromUrl was given for one transfer, so callbacks receive the caller's
     * object key and expected size instead of the numeric id.
     */
    class TransferRecord {

        final int transferId;
        final String objectKey;
        final long fileSize;
        final String localPath;

        public TransferRecord(String objectKey, long fileSize, int transferId, String localPath) {
            this.objectKey = objectKey;
            this.fileSize = fileSize;
            this.transferId = transferId;
            this.localPath = localPath;
        }

    }

}
