/*
 * Singleton that runs file uploads to S3 through one TransferUtility and turns each transfer's
 * events into item updates, notifications and UploadCallback calls. Each upload is mirrored by a
 * ContentElementData item whose id and sort order hold the transfer id, the key used for lookups,
 * notifications and cancels. Its type holds a status code: 1 completed, 2 in progress, 3 canceled
 * or ended, 5 paused. When a transfer completes and UploadsDao has a record for it, the server is
 * asked to convert the uploaded key and the records are dropped. initialize must run once before
 * getInstance.
 */
package core.schoox.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.content_library.Activity_FilesInProcess;
import core.schoox.content_library.ContentElementData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadManager {
    /**
     * Used only in the messages of the exceptions from getInstance and initialize.
     */
    private static final String TAG = "q0";
    /**
     * Set once by initialize and returned by getInstance.
     */
    private static UploadManager instance;
    private final Context context;
    /**
     * Resolved once here and applied to every progress notification on Lollipop and later.
     */
    private final int accentColor;
    private final TransferUtility transferUtility;
    private final NotificationManager notificationManager;

    /**
     * Each call receives the same item instance the listener mutates, already updated for the
     * event being reported.
     */
    public interface UploadCallback {
        void onCompleted(ContentElementData item);

        void onProgress(ContentElementData item);

        void onStateChanged(ContentElementData item, TransferState state);

        void onCanceled(ContentElementData item);
    }

    /**
     * Builds an S3 client pinned to US East 1 from Cognito credentials and wraps it in the
     * transfer utility. The utility's context is the application instance, not the given context.
     */
    UploadManager(final Context context) {
        this.context = context;
        this.accentColor = androidx.core.content.ContextCompat.getColor(context, ColorIds.notificationAccent);
        final Regions appRegion = Regions.US_EAST_1;
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context, "us-east-1:IDENTITY_POOL_ID", appRegion);
        CognitoSyncManager manager = new CognitoSyncManager(context, appRegion, credentialsProvider);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        AmazonS3 s3 = new AmazonS3Client(credentialsProvider);
        Region region = Region.getRegion(appRegion);
        s3.setRegion(region);
        this.transferUtility = TransferUtility.builder()
                .s3Client(s3)
                .context(Application_Schoox.getInstance())
                .build();
    }

    /**
     * Group wins over course page. Example: groupId 0 and currentCoursePageId 42 give
     * "&source=academy&sourceId=42". When both are 0 the source is left empty and the sourceId is
     * the "userid" auth preference, or "" if it is absent. The GET runs on a background task and
     * its response is not read.
     */
    private void notifyConversion(final String key, final int currentCoursePageId, final int groupId) {
        String endPoint = SchooxUtils.mobileApiUrl + "mobile/convertion.php?action=notifyConvertion&keys[0]=" + key;
        if (groupId > 0) {
            endPoint += "&source=group";
            endPoint += "&sourceId=" + String.valueOf(groupId);
        } else if (currentCoursePageId > 0) {
            endPoint += "&source=academy";
            endPoint += "&sourceId=" + String.valueOf(currentCoursePageId);
        } else {
            SharedPreferences sp = SchooxUtils.getAuthPrefs(context);
            String userId = sp.getString("userid", "");
            endPoint += "&source=";
            endPoint += "&sourceId=" + userId;
        }
        new NotifyTask().execute(endPoint);
    }

    /**
     * Type 1 picks the wall bucket; every other value, including 0 and negatives, picks the files
     * bucket.
     */
    private String getUploadEndpoint(int uploadType) {
        switch (uploadType) {
            case 1:
                return "content.uploads.example/wall";
            default:
                return "files.uploads.example";
        }
    }

    /**
     * The item reuses generic fields: id and sort order carry the transfer observer id that later
     * lookups, notifications and cancels key on, and rating carries the file size in bytes, which
     * is 0 if the path does not exist.
     */
    private ContentElementData createTransferItem(String contentElementItemId, String path, String filename, int transferObserverId, final Object payload) {
        // The diamond gives the generic item class an inferred type argument; the payload is
        // stored untyped.
        ContentElementData item = new ContentElementData<>();
        // FilenameUtils.getName yields the last path segment, e.g. "/sdcard/clip.mp4" gives
        // "clip.mp4", and that value goes into the image url.
        final String mimeType = org.apache.commons.io.FilenameUtils.getName(path);
        // For the same path this stores "mp4" as the description.
        item.setDescriptionText(org.apache.commons.io.FilenameUtils.getExtension(path));
        item.setSubtitle(path);
        item.setTitle(filename);
        item.setImageUrl(mimeType);
        item.setSortOrder(transferObserverId);
        item.setId(transferObserverId);
        item.setRating((double) new File(path).length());
        item.setType(2); // in progress

        // The first argument lands in the date field; uploadFile passes the file's MIME type here
        // and retryUpload the record's MIME type.
        item.setDate(contentElementItemId);
        item.setPayload(payload);
        return item;
    }

    /**
     * Fire-and-forget GET with no onPostExecute, so the server's reply is dropped.
     */
    private class NotifyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(final String... endpoints) {
            return ApiClient.INSTANCE.executeGet(context, endpoints[0], true);
        }
    }

    /**
     * Takes the part after the first underscore, e.g. key "user_123_clip" gives "123". A key with
     * no underscore splits into one part, so index 1 throws and the fallback strips "android",
     * e.g. "android987" gives "987".
     */
    private String extractFileId(final TransferObserver transferObserver) {
        final String splitParts[] = transferObserver.getKey().split("_");
        String fileId;

        try {
            fileId = splitParts[1];
        } catch (Exception e) {
            fileId = transferObserver.getKey().replace("android", "");
        }

        return fileId;
    }

    /**
     * Throws until initialize has run.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            throw new RuntimeException(TAG + " has not been initialized");
        }

        return instance;
    }

    /**
     * A second call throws instead of replacing the existing instance.
     */
    public static UploadManager initialize(final Application context) {
        if (instance != null) {
            throw new RuntimeException(TAG + " has already been initialized");
        }

        instance = new UploadManager(context);
        return instance;
    }

    /**
     * The notification id is the item's sort order, which is the transfer id. Later progress
     * updates therefore replace the same notification, and cancel(id) in onError and
     * cancelNotification removes it. The bar runs 0 to 100 with the item's status as the percent.
     */
    private void showProgressNotification(final String fileId, final String notificationTitle, final ContentElementData item, final int postGlobalId, final int groupId) {
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, "notify_002");
        builder.setContentTitle(notificationTitle).setContentText(fileId).setSmallIcon(DrawableIds.notificationIcon);

        // Before Lollipop there is no accent color, so the icon is shown as a large icon instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(accentColor);
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.notificationIcon));
        }

        PendingIntent contentIntent = createContentIntent(postGlobalId, groupId);
        builder.setContentIntent(contentIntent);
        builder.setProgress(100, item.getStatus(), false);

        // On Android O and later a notification needs its channel to exist, so the channel is
        // created before each notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "notify_002"; // The id of the channel.
            CharSequence name = "Channel1"; // The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        Notification notification = builder.build();
        // Assigning rather than OR-ing leaves auto-cancel as the only flag.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(item.getSortOrder(), notification);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every upload notification share one
     * PendingIntent, and the extras from the newest call replace those from earlier ones.
     */
    private PendingIntent createContentIntent(final int postGlobalId, final int groupId) {
        Intent contentIntent = new Intent(context, Activity_FilesInProcess.class);
        Bundle bundle = new Bundle();
        bundle.putInt("acadId", postGlobalId);
        bundle.putInt("groupId", groupId);
        contentIntent.putExtras(bundle);
        return PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /** Hands a transfer's events (which come on the main thread, after the upload's start there returns) on to target[0]. */
    private static TransferListener handOn(final TransferListener[] target) {
        // Any event that arrives while target[0] is still null is dropped.
        return new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (target[0] != null) target[0].onStateChanged(id, state);
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if (target[0] != null) target[0].onProgressChanged(id, bytesCurrent, bytesTotal);
            }

            @Override
            public void onError(int id, Exception ex) {
                if (target[0] != null) target[0].onError(id, ex);
            }
        };
    }

    /**
     * displayNotification gates both the conversion request on completion and progress
     * notifications. shouldCancelNotification gates showing progress notifications and removing
     * them on pause or cancel. Every event updates the shared item before the callback sees it.
     */
    private TransferListener createTransferListener(final TransferObserver transferObserver, final ContentElementData item, final boolean displayNotification, final boolean shouldCancelNotification, final UploadCallback callback) {
        return new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // The base code comes from the transfer's current state through getStatusCode;
                // PAUSED, COMPLETED and CANCELED then overwrite it with 5, 1 and 3.
                item.setType(getStatusCode(id));
                switch (state) {
                    case WAITING:
                        break;
                    case WAITING_FOR_NETWORK:
                        break;
                    case IN_PROGRESS:
                        break;
                    case PAUSED:
                        item.setType(5);
                        if (shouldCancelNotification) {
                            cancelNotification(id);
                        }
                        break;
                    case RESUMED_WAITING:
                        break;
                    case COMPLETED:
                        item.setType(1);
                        item.setStatus(100);
                        // Upload records are keyed by the transfer id as a string.
                        final UploadRecord record = UploadsDao.getUpload(context, Integer.toString(id));

                        // When a record exists and notifications are on, the server is told to
                        // convert, both records are dropped, and the method returns before
                        // onCompleted and onStateChanged are called.
                        if (record != null && displayNotification) {
                            // For a group record the acad id is the group id. Example: label
                            // "Group" with acad id 9 sends source=group&sourceId=9 and course page
                            // 0.
                            int currentCoursePageId = record.getAcadId();
                            final boolean isGroup = "group".equalsIgnoreCase(record.getLabel());
                            int groupId = 0;
                            if (isGroup) {
                                groupId = record.getAcadId();
                                currentCoursePageId = 0;
                            }
                            notifyConversion(transferObserver.getKey(), currentCoursePageId, groupId);

                            UploadsDao.deleteUpload(context, id);
                            transferUtility.deleteTransferRecord(id);
                            return;
                        } else {
                            // With no record or notifications off, the transfer record is removed,
                            // onCompleted fires, then the transfer service is stopped.
                            transferUtility.deleteTransferRecord(id);
                            if (callback != null) {
                                callback.onCompleted(item);
                            }
                            Application_Schoox.getInstance().stopService(new Intent(Application_Schoox.getInstance(), TransferService.class));
                        }

                        break;
                    case CANCELED:
                        // Code 3 marks the item canceled before onCanceled sees it.
                        item.setType(3);
                        if (shouldCancelNotification) {
                            cancelNotification(id);
                        }
                        if (callback != null) {
                            callback.onCanceled(item);
                        }
                        break;
                    // FAILED keeps the code from getStatusCode, which is 3 for a failed transfer.
                    case FAILED:
                        break;
                    case PART_COMPLETED:
                        break;
                    case PENDING_CANCEL:
                        break;
                    case PENDING_PAUSE:
                        break;
                    case PENDING_NETWORK_DISCONNECT:
                        break;
                    case UNKNOWN:
                        break;
                    default:
                        break;
                }

                // Reached for every state except the recorded completion above, which returns
                // early.
                if (callback != null) {
                    callback.onStateChanged(item, state);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Integer percent, e.g. 512 of 2048 bytes gives 25; a bytesTotal of 0 gives 0.
                int percentDone = bytesTotal > 0 ? (int) (bytesCurrent * 100 / bytesTotal) : 0;
                item.setStatus(percentDone);

                // The record is looked up on each progress event; a notification is shown only
                // when it exists and both flags are true.
                final UploadRecord record = UploadsDao.getUpload(context, Integer.toString(id));
                if (record != null && displayNotification) {
                    if (shouldCancelNotification) {
                        // The title switches to the completed text once the percent reaches
                        // exactly 100.
                        final String notificationTitle = SchooxUtils.translate(percentDone == 100 ? "Upload completed" : "Uploading file...");

                        // A group upload passes its acad id as the group id and 0 as the post id;
                        // any other upload passes the acad id as the post id.
                        if ("group".equalsIgnoreCase(record.getLabel())) {
                            showProgressNotification(extractFileId(transferObserver), notificationTitle, item, 0, record.getAcadId());
                        } else {
                            showProgressNotification(extractFileId(transferObserver), notificationTitle, item, record.getAcadId(), 0);
                        }
                    }
                }
                if (callback != null) {
                    callback.onProgress(item);
                }
            }

            // Only the notification is removed; the item and the callback are not touched.
            @Override
            public void onError(int id, Exception ex) {
                notificationManager.cancel(id);
            }
        };
    }


    /**
     * Cancels the notification posted under the transfer id, using a service handle fetched at
     * call time.
     */
    private void cancelNotification(final int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Rebuilds an item from a stored record, with the record id as the transfer id and its MIME
     * type in the date field, and resumes that transfer with notifications on.
     */
    @Deprecated
    public void retryUpload(final UploadRecord record, final UploadCallback callback) {
        final ContentElementData item = createTransferItem(record.getMimeType(), record.getPath(), record.getFilename(), record.getId(), null);
        startUpload(item, callback);
    }

    /**
     * Only CANCELED transfers have their upload record deleted; transfers in every other state,
     * and their records, are left alone.
     */
    public void cleanupCanceledUploads() {
        final List<TransferObserver> transferOutObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        for (final TransferObserver transferObserver : transferOutObservers) {

            TransferState state = transferObserver.getState();

            if (state == TransferState.CANCELED) {
                UploadsDao.deleteUpload(context, transferObserver.getId());
            } else if (state == TransferState.COMPLETED) {
            } else if (state == TransferState.FAILED) {
            } else if (state == TransferState.IN_PROGRESS) {
            } else if (state == TransferState.PART_COMPLETED) {
            } else if (state == TransferState.PAUSED) {
            } else if (state == TransferState.PENDING_CANCEL) {
            } else if (state == TransferState.PENDING_NETWORK_DISCONNECT) {
            } else if (state == TransferState.PENDING_PAUSE) {
            } else if (state == TransferState.RESUMED_WAITING) {
            } else if (state == TransferState.UNKNOWN) {
            } else if (state == TransferState.WAITING) {
            } else if (state == TransferState.WAITING_FOR_NETWORK) {
            }
        }
    }

    @Deprecated
    public ContentElementData uploadFile(final File file, final String contentId, final int uploadType, final boolean displayNotification, final boolean shouldCancelNotification, final UploadCallback callback) {
        final String endpoint = getUploadEndpoint(uploadType);
        // The object key is contentId in the bucket picked by uploadType.
        // the listener is registered as the upload starts, as one that finishes first is not reported to a later one
        final TransferListener[] listener = new TransferListener[1];
        // Uploads contentId as the key with empty metadata and no canned ACL; the observer's id
        // becomes the item's id.
        final TransferObserver transferObserver = transferUtility.upload(endpoint, contentId, file, new ObjectMetadata(), null, handOn(listener));
        final String mimeType = MediaFileUtils.getFileMimeType(file);
        final ContentElementData item = createTransferItem(mimeType, file.getAbsolutePath(), contentId, transferObserver.getId(), null);
        // Filled in only after the item exists, because the item needs the observer's id; handOn
        // forwards events to it from then on.
        listener[0] = createTransferListener(transferObserver, item, displayNotification, shouldCancelNotification, callback);
        return item;
    }

    /**
     * Works as uploadFile and also stores payload on the returned item.
     */
    public ContentElementData uploadFileWithTag(final File file, final String contentId, final int uploadType, final boolean displayNotification, final boolean shouldCancelNotification, final UploadCallback callback, final Object payload, final String tag) {
        final String endpoint = getUploadEndpoint(uploadType);
        final TransferListener[] listener = new TransferListener[1];
        final TransferObserver transferObserver = transferUtility.upload(endpoint, contentId, file, new ObjectMetadata(), null, handOn(listener));
        final String mimeType = MediaFileUtils.getFileMimeType(file);
        final ContentElementData item = createTransferItem(mimeType, file.getAbsolutePath(), contentId, transferObserver.getId(), payload);
        listener[0] = createTransferListener(transferObserver, item, displayNotification, shouldCancelNotification, callback);
        return item;
    }

    /**
     * Replaces the observer's listener with one that has both notification flags on. If the
     * transfer id is unknown to the utility, it does nothing.
     */
    public void attachListener(final ContentElementData item, final UploadCallback callback) {
        final TransferObserver observer = transferUtility.getTransferById(item.getSortOrder());
        if (observer == null) {
            return;
        }
        observer.setTransferListener(createTransferListener(observer, item, true, true, callback));
    }

    /**
     * The transfer id of the newest upload of the file at this path, or -1 when there is none.
     */
    public int findUploadId(final String filePath) {
        int id = -1;
        for (final TransferObserver observer : transferUtility.getTransfersWithType(TransferType.UPLOAD)) {
            // A null path matches nothing, so the result stays -1.
            if (filePath != null && filePath.equals(observer.getAbsoluteFilePath())) {
                // The highest matching id wins, e.g. uploads 4 and 9 of one file give 9.
                id = Math.max(id, observer.getId());
            }
        }
        return id;
    }

    /**
     * The key is the UploadsDao key, the transfer id as a string in the listener's lookups. Only
     * the transfer is canceled and deleted; the stored record is kept.
     */
    public void cancelUploadByKey(final String key) {
        final UploadRecord record = UploadsDao.getUpload(context, key);
        if (record != null) {
            transferUtility.cancel(record.getId());
            transferUtility.deleteTransferRecord(record.getId());
        }
    }

    /**
     * Matches groupId against the id of each record labelled as a group upload.
     */
    public void cancelUploadsForGroup(final String groupId) {
        final ArrayList<UploadRecord> records = UploadsDao.getAllUploads(context);
        for (UploadRecord record : records) {
            // The label match ignores case, e.g. groupId "15" matches a record labelled "GROUP"
            // with acad id 15; a null groupId throws.
            if ("group".equalsIgnoreCase(record.getLabel()) && groupId.equals(String.valueOf(record.getAcadId()))) {
                transferUtility.cancel(record.getId());
                transferUtility.deleteTransferRecord(record.getId());
            }
        }
    }

    /**
     * Maps a transfer state to the item status code. IN_PROGRESS, PART_COMPLETED, the pending
     * network and pause states, RESUMED_WAITING and WAITING_FOR_NETWORK give 2. PAUSED gives 5.
     * Any other state, and an unknown id, gives 3.
     */
    public int getStatusCode(int id) {
        TransferObserver transfer = transferUtility.getTransferById(id);
        if (transfer == null) {
            return 3; //cancelled also
        } else {
            TransferState state = transfer.getState();

            if (state == TransferState.CANCELED) {
                return 3;
            } else if (state == TransferState.COMPLETED) {
                return 3;
            } else if (state == TransferState.FAILED) {
                return 3;
            } else if (state == TransferState.IN_PROGRESS) {
                return 2;
            } else if (state == TransferState.PART_COMPLETED) {
                return 2;
            } else if (state == TransferState.PAUSED) {
                return 5;
            } else if (state == TransferState.PENDING_CANCEL) {
                return 3;
            } else if (state == TransferState.PENDING_NETWORK_DISCONNECT) {
                return 2;
            } else if (state == TransferState.PENDING_PAUSE) {
                return 2;
            } else if (state == TransferState.RESUMED_WAITING) {
                return 2;
            } else if (state == TransferState.UNKNOWN) {
                return 3;
            } else if (state == TransferState.WAITING) {
                return 3;
            } else if (state == TransferState.WAITING_FOR_NETWORK) {
                return 2;
            }
            return 3; // cancelled

        }

    }

    /**
     * Returns whatever the transfer utility reports for the pause request.
     */
    public boolean pauseTransfer(int id) {
        if (transferUtility.pause(id)) {
            return true;
        }
        return false;
    }

    /**
     * Cancels and then drops the transfer record; any exception is logged instead of thrown.
     */
    public void cancelTransfer(int id) {
        try {
            transferUtility.cancel(id);
            transferUtility.deleteTransferRecord(id);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    /**
     * Cancels every upload at once; attached listeners get CANCELED, but neither transfer records
     * nor upload records are deleted.
     */
    public void cancelAllUploads() {
        transferUtility.cancelAllWithType(TransferType.UPLOAD);
    }

    /**
     * Resumes the transfer with this id; startUpload and retryUpload rely on this to restart
     * stored uploads.
     */
    public void resumeTransfer(int id) {
        transferUtility.resume(id);
    }

    /**
     * First stops the transfer service when no upload records exist, then retries every stored
     * record. Last, it cancels and deletes each transfer left FAILED or COMPLETED.
     */
    public void cleanUpUploads() {
        final ArrayList<UploadRecord> records = UploadsDao.getAllUploads(context);

        if (records.size() == 0) {
            Application_Schoox.getInstance().stopService(new Intent(Application_Schoox.getInstance(), TransferService.class));
        }

        for (final UploadRecord record : records) {
            SchooxUtils.logDebug(record.toString());
            retryUpload(record, null);
        }

        final List<TransferObserver> transferOutObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        for (TransferObserver transferObserver : transferOutObservers) {

            SchooxUtils.logDebug("id:" + transferObserver.getId() + " state:" + transferObserver.getState().toString());

            if (transferObserver.getState() == TransferState.FAILED || transferObserver.getState() == TransferState.COMPLETED) {
                transferUtility.cancel(transferObserver.getId());
                transferUtility.deleteTransferRecord(transferObserver.getId());
            }

        }

    }

    /**
     * The item's sort order is the transfer id. The listener is attached before the resume, so
     * events from the restarted transfer reach it. An unknown id is logged and nothing is resumed.
     */
    public void startUpload(final ContentElementData item, final UploadCallback callback) {
        final TransferObserver transferObserver = transferUtility.getTransferById(item.getSortOrder());
        if (transferObserver == null) {
            SchooxUtils.logDebug("Observer with id:" + item.getSortOrder() + " does not exist");
            return;
        }
        transferObserver.setTransferListener(createTransferListener(transferObserver, item, true, true, callback));
        resumeTransfer(transferObserver.getId());
    }

}
