/*
 * Creates a quiet, low-importance notification channel and posts one local notification that opens
 * LocalNotificationActivity when tapped. The constructor creates the channel on Android O and
 * later, and registers a foreground listener that cancels every id held in notificationIds and
 * then clears the list. It also removes any notification left at id -2. The static
 * showNotification and cancelDefaultNotification both use that id -2, so each new post replaces
 * the previous one and the cancel removes it. On Android O and later the channel has to exist
 * before posting, and getInstance creates it through the constructor.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.StringDef;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.AppUtils;
import com.calvenia.vpn.ui.LocalNotificationActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;

public class LocalNotificationManager {

    /**
     * A source-only StringDef that limits annotated strings to the listed channel ids; DEFAULT is
     * the id the constructor registers and showNotification posts to.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            ChannelId.DEFAULT
    })
    public @interface ChannelId {
        String DEFAULT = "default";
    }

    public static LocalNotificationManager instance = null;

    /**
     * Creates the instance lazily without locking, so the first call is the one that runs the
     * constructor's channel setup and listener registration.
     */
    public static LocalNotificationManager getInstance() {
        if (instance == null) {
            instance = new LocalNotificationManager();
        }
        return instance;
    }

    public final LinkedList<Integer> notificationIds = new LinkedList<>();

    public LocalNotificationManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = Utils.getApp().getString(R.string.app_notification_channel_name_default);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(ChannelId.DEFAULT, name, importance);
            channel.setShowBadge(false);
            // With the sound set to null and lights and vibration turned off, posts on this
            // channel are silent.
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);

            NotificationManagerCompat manager = NotificationManagerCompat.from(Utils.getApp());
            manager.createNotificationChannel(channel);
        }

        AppUtils.addListener(new AppUtils.Listener() {
            @Override
            public void onForeground(Activity top) {
                NotificationManagerCompat manager = NotificationManagerCompat.from(Utils.getApp());
                for (Integer notificationId : notificationIds) {
                    // The null tag matches notifications that were posted without a tag under
                    // these ids.
                    manager.cancel(null, notificationId);
                }
                notificationIds.clear();
            }

            @Override
            public void onBackground() {
                // Do nothing.
            }
        });

        // Clears any notification still showing at id -2 when the manager is first built.
        cancelDefaultNotification();
    }

    public static void cancelDefaultNotification() {
        NotificationManagerCompat.from(Utils.getApp())
                .cancel(null, -2);
    }

    public static void showNotification(String title, String message) {
        Context context = Utils.getApp();
        // Request code 0 with the same activity intent makes repeated calls resolve to the same
        // PendingIntent; FLAG_IMMUTABLE stops receivers from changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0,
                new Intent(context, LocalNotificationActivity.class),
                PendingIntent.FLAG_IMMUTABLE
        );
        // setAutoCancel removes the notification when it is tapped, and setOngoing keeps it from
        // being swiped away.
        NotificationCompat.Builder notifyBuilder =
                new NotificationCompat.Builder(context, ChannelId.DEFAULT)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent);
        Notification notification = notifyBuilder.build();
        NotificationManagerCompat.from(Utils.getApp()).notify(-2, notification);
    }
}
