/*
 * Clears offline lecture downloads: it cancels their S3 transfers, removes their bookkeeping,
 * deletes their files and reports how much space offline content uses. The bookkeeping lives in
 * the private "downloadUtils" preferences. There each lecture id, as a string key, maps to the id
 * of its S3 transfer, and a companion "name"+id entry goes with it. Lecture files sit in two
 * private app directories, "offline-status" for .status files and "offline-content" for .mp4
 * files. Transfer calls go through a TransferUtility built on a Cognito credentials provider for
 * US East 1.
 */
package core.schoox.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.Map;

public class OfflineDownloads {

    /**
     * When non-null, getTransferUtility returns this instead of building a client.
     */
    private TransferUtility credentialsProvider2;
    private CognitoCachingCredentialsProvider credentialsProvider;
    private NotificationManager notificationManager;

    private Application application;
    double progress = 0;


    /**
     * Sets up the Cognito credentials provider and takes the notification service that
     * cancelAllNotifications uses; the sync manager lives only in a local variable.
     */
    public OfflineDownloads(final Application application) {

        this.application = application;
        credentialsProvider = new CognitoCachingCredentialsProvider(
                this.application,
                "us-east-1:IDENTITY_POOL_ID",
                Regions.US_EAST_1
        );

        Regions myRegion = Regions.US_EAST_1;
        CognitoSyncManager manager = new CognitoSyncManager(
                this.application,
                myRegion,
                credentialsProvider);

        notificationManager = (NotificationManager) this.application
                .getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Example for id 7: it cancels and deletes the transfer stored under key "7", then removes
     * keys "7" and "name7". Any exception from the transfer calls is swallowed, so the preference
     * entries are removed even when the transfer is gone or the call throws.
     */
    private void removeDownloadRecord(int id) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("downloadUtils", Context.MODE_PRIVATE);
        try {
            getTransferUtility().cancel(getStoredId(id));
            getTransferUtility().deleteTransferRecord(getStoredId(id));
        } catch (Exception e) {
        }
        sharedPreferences.edit().remove(Integer.toString(id))
                .remove("name" + id)
                .apply();
    }

    /**
     * Rebuilds the provider with the same pool and region if the field is null.
     */
    private AWSCredentialsProvider getCredentialsProvider() {
        if (credentialsProvider == null) {
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    application,
                    "us-east-1:IDENTITY_POOL_ID",
                    Regions.US_EAST_1);
        }
        return credentialsProvider;
    }

    /**
     * Only "content" and "status" map to a directory; any other type gives an empty string, and a
     * null type throws.
     */
    private static String getOfflineDir(final Application application, final String offlineType) {
        if (offlineType.equals("content")) {
            return application.getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath();
        } else if (offlineType.equals("status")) {
            return application.getDir("offline-status", Context.MODE_PRIVATE).getAbsolutePath();
        }
        return "";
    }

    /**
     * Returns 0 when no transfer id was stored for this lecture.
     */
    private int getStoredId(int id) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("downloadUtils", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(Integer.toString(id), 0);
    }


    /**
     * Total bytes under the offline-content directory; any exception is logged and the size stays
     * 0.
     */
    public static long getOfflineContentSize(final Application application) {
        long size = 0;
        try {
            size = org.apache.commons.io.FileUtils.sizeOfDirectory(new File(application.getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath()));
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

        return size;
    }

    /**
     * Builds an S3 client from the credentials provider and ties the utility to the application
     * instance.
     */
    private TransferUtility getTransferUtility() {
        TransferUtility transferUtility = credentialsProvider2;
        if (transferUtility == null) {
            AmazonS3Client s3 = new AmazonS3Client(getCredentialsProvider());
            transferUtility = TransferUtility.builder()
                    .s3Client(s3)
                    .context(Application_Schoox.getInstance())
                    .build();
        }
        return transferUtility;
    }

    public void cancelAllNotifications() {
        notificationManager.cancelAll();
    }

    /**
     * Example for id 12: it deletes status/lecture12.status, content/ready-lecture12.mp4 and
     * content/lecture12.mp4. File.delete just returns false for a missing file, so lectures with
     * only some of these files are handled too.
     */
    public void deleteLecture(int id) {
        removeDownloadRecord(id);
        File statusFile = new File(getOfflineDir(application, "status"), "lecture" + id + ".status");
        statusFile.delete();
        String fileName = "ready-lecture" + id + ".mp4";
        File readyFile = new File(getOfflineDir(application, "content"), fileName);
        readyFile.delete();
        fileName = "lecture" + id + ".mp4";
        File downloadFile = new File(getOfflineDir(application, "content"), fileName);
        downloadFile.delete();
        SchooxUtils.logDebug("Lecture deleted");
    }


    /**
     * Treats every key not starting with "name" as a lecture id and fully deletes that lecture. A
     * non-numeric key of that kind would make Integer.parseInt throw and stop the loop.
     */
    public void clearUnfinished() {

        SchooxUtils.logDebug("CLEAR UNFINISHED");
        cancelAllNotifications();

        SharedPreferences sharedPreferences = application.getSharedPreferences("downloadUtils", Context.MODE_PRIVATE);
        Map<String, ?> itemAll = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : itemAll.entrySet()) {
            // "name"+id entries are skipped here because removeDownloadRecord removes each one
            // together with its id entry.
            if (!entry.getKey().startsWith("name")) {
                deleteLecture(Integer.parseInt(entry.getKey()));
                removeDownloadRecord(Integer.parseInt(entry.getKey()));
            }
        }
    }
}
