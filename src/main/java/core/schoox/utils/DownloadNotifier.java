/*
 * Shows the progress of a file download as a system notification and as snackbars in the given
 * activity. startDownload runs on a new thread. It takes the next id from a static counter, posts
 * an ongoing notification at 0%, shows a "Download started" snackbar, and then registers a
 * TransferManager callback that updates that same notification for the file key. Completion turns
 * it into a dismissable "Download Complete" notification and shows a snackbar whose VIEW action
 * reopens the activity with the file path. Failure posts an error notification, and cancel only
 * drops the callback.
 */
package core.schoox.utils;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.StringIds;
import core.schoox.ViewIds;

public class DownloadNotifier {

    /**
     * Shared by all downloads and pre-incremented by each startDownload, so the first download
     * gets id 1 and each later one the next number.
     */
    private static int notificationId;

    /**
     * From Android O a notification needs a channel, so the channel is registered before the
     * builder is made; on older versions NotificationCompat ignores the channel id.
     */
    private static NotificationCompat.Builder createNotificationBuilder(Context context, String channelId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Application app = Application_Schoox.getInstance();
            // Low importance keeps the repeated progress updates from making a sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            String name = app.getString(StringIds.notificationChannelName);
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * The same as startDownload.
     */
    public static void notifyDownloadStarted(final SchooxActivity activity, final String fileKey, final String filePath) {
        startDownload(activity, fileKey, filePath);
    }

    public static void startDownload(final SchooxActivity activity, final String fileKey, final String filePath) {
        Thread th = new Thread() {
            @Override
            public void run() {
                final int id = ++notificationId;
                final NotificationManagerCompat notifyManager = NotificationManagerCompat.from(activity);
                NotificationCompat.Builder builder = createNotificationBuilder(activity, "downloader_channel");
                // Reopens the calling activity's class with the file path as an extra; CLEAR_TOP
                // with SINGLE_TOP delivers the intent to an existing instance in the task instead
                // of stacking a new one.
                Intent intent = new Intent(Application_Schoox.getInstance(), activity.getClass());
                intent.putExtra("filePath", filePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Using the notification id as the request code keeps each download's
                // PendingIntent separate, so FLAG_UPDATE_CURRENT only replaces the extras of the
                // same download.
                final PendingIntent pendingIntent = PendingIntent.getActivity(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setTicker("Downloading...");
                // Ongoing and not auto-cancelled, so the notification stays in place while the
                // transfer runs.
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                builder.setSmallIcon(android.R.drawable.stat_sys_download);
                builder.setContentTitle("Starting Download");
                builder.setContentText("0%");
                // Determinate bar out of 100, matching the percent values passed to
                // onTransferProgress.
                builder.setProgress(100, 0, false);
                notifyManager.notify(id, builder.build());
                // Needs a view with id snackbarAnchor in the activity. It is shown on the UI
                // thread, as views are made and touched there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(activity.findViewById(ViewIds.snackbarAnchor), SchooxUtils.translate("Download started..."), Snackbar.LENGTH_LONG).show();
                    }
                });


                // The callback captures this download's builder, notification id and
                // PendingIntent, so every update goes to its own notification.
                TransferManager.getInstance().addCallback(new TransferManager.TransferCallback() {
                    @Override
                    public void onTransferStarted(String key, long transferId) {
                    }

                    @Override
                    public void onTransferCompleted(String key, long transferId) {
                        // The callback is shared by all transfers, so events for other keys are
                        // ignored. Completion removes the callback, as failure and cancel do.
                        if (!fileKey.equals(key))
                            return;
                        TransferManager.getInstance().removeCallback(this);
                        builder.setContentTitle("Download Complete");
                        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                        builder.setOngoing(false);
                        builder.setAutoCancel(true);
                        builder.setContentText("Done");
                        // A maximum of 0 removes the progress bar from the notification.
                        builder.setProgress(0, 0, false);
                        notifyManager.notify(id, builder.build());
                        Snackbar.make(activity.findViewById(ViewIds.snackbarAnchor), SchooxUtils.translate("Download finished"), Snackbar.LENGTH_LONG)
                                .setAction("VIEW", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Fires the same intent the notification was built
                                            // with, reopening the activity with the file path.
                                            pendingIntent.send();
                                        } catch (PendingIntent.CanceledException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).show();
                    }

                    @Override
                    public void onTransferPaused(String key, long transferId) {
                    }

                    @Override
                    public void onTransferCanceled(String key, long transferId) {
                        if (!fileKey.equals(key))
                            return;
                        // Cancel removes the callback but leaves the last posted notification
                        // unchanged.
                        TransferManager.getInstance().removeCallback(this);
                    }

                    @Override
                    public void onTransferFailed(String key, long transferId, Exception error) {
                        if (!fileKey.equals(key))
                            return;
                        TransferManager.getInstance().removeCallback(this);
                        builder.setContentTitle("Download Failed");
                        builder.setSmallIcon(android.R.drawable.stat_notify_error);
                        builder.setOngoing(false);
                        builder.setAutoCancel(true);
                        builder.setContentText("Fail");
                        builder.setProgress(0, 0, false);
                        notifyManager.notify(id, builder.build());
                    }

                    @Override
                    public void onTransferProgress(String key, long transferId, int progress, long estimatedRemainingTime) {
                        if (!fileKey.equals(key))
                            return;
                        // For example, progress 42 shows "42%" and fills 42 of the 100 steps.
                        builder.setContentText(progress + "%");
                        builder.setProgress(100, progress, false);
                        notifyManager.notify(id, builder.build());
                    }
                });
            }
        };

        th.start();
    }
}
