/*
 * Builds and shows the audio player's notification and uses it to keep the service in the
 * foreground. The constructor gets the system notification manager and, on Android 8.0 and above,
 * registers the low-importance channel that every notification is posted on. showNotification
 * posts under one fixed id through startForeground, so a later call replaces the shown
 * notification instead of adding another. removeNotification drops foreground status and cancels
 * that same id.
 */
package core.schoox.players;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

/**
 * The notification of the audio player service: it shows the title and artist of what is
 * playing, keeps the service in the foreground while it is shown and brings the player screen
 * back when tapped.
 */
public class NotificationManager_Audio {
    private static final String CHANNEL_ID = "audio_player_channel";
    private static final int NOTIFICATION_ID = 412;

    private final Service_Player_Audio service;
    private final NotificationManager notificationManager;

    public NotificationManager_Audio(Service_Player_Audio service) throws RemoteException {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Construction fails with RemoteException when there is no notification service, so a
        // built instance never holds a null manager.
        if (notificationManager == null) {
            throw new RemoteException("No notification service");
        }
        // Channels exist only from Android 8.0; on earlier versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void showNotification(String title, String artist) {
        Intent intent = new Intent(service, Player_Audio.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing player screen instead of stacking a
        // new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required from Android 12. FLAG_UPDATE_CURRENT refreshes the pending
        // intent already registered under this request code.
        PendingIntent contentIntent = PendingIntent.getActivity(service, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentText(artist)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Calling startForeground again with the same id updates the shown notification, and
        // setOnlyAlertOnce keeps those updates silent.
        service.startForeground(NOTIFICATION_ID, builder.build());
    }

    public void removeNotification() {
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
