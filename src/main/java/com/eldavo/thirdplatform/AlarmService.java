/*
 * Posts a local notification when started with a serialized NotifyObject in the EXTRA_NOTIFY
 * extra. onStartCommand deserializes the object and posts a notification under the object's id.
 * Tapping the notification opens the object's activity class. On Android O and later it first
 * creates the channel and moves itself to the foreground, because NotificationUtil starts it there
 * through a foreground-service PendingIntent. A start request without the extra does only that
 * foreground step.
 */
package com.eldavo.thirdplatform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.eldavo.clicker.R;

/**
 * Started by init and by the alarms of NotificationUtil. Started with a NotifyObject, it posts that
 * notification; a tap on it opens the object's activity.
 */
public class AlarmService extends Service {
    private static final String TAG = "AlarmService";
    /**
     * NotificationUtil.alarmIntent stores the serialized NotifyObject under this key, and
     * onStartCommand reads it back.
     */
    static final String EXTRA_NOTIFY = "notify";
    private static final String CHANNEL_ID = "notify";
    // NotifyObject ids count up from 0, so the service's own notification stays clear of them.
    private static final int FOREGROUND_ID = Integer.MAX_VALUE;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On O and later a builder must name a channel; onStartCommand creates CHANNEL_ID before this
     * is first called.
     */
    private Notification.Builder builder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(this, CHANNEL_ID);
        }
        return new Notification.Builder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Started with startForegroundService, the service must go to the foreground at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            startForeground(FOREGROUND_ID, builder().setSmallIcon(R.mipmap.ic_launcher).build());
        }
        // A null intent, or one without the extra, posts nothing.
        String notify = intent == null ? null : intent.getStringExtra(EXTRA_NOTIFY);
        if (notify == null) {
            return START_NOT_STICKY;
        }
        try {
            NotifyObject o = NotifyObject.deserialize(notify);
            Intent open = new Intent(this, o.activityClass);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Using o.id as the request code gives each object its own PendingIntent, so
            // notifications that open the same activity don't share one.
            PendingIntent contentIntent = PendingIntent.getActivity(this, o.id, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Posting under o.id replaces any notification still shown for the same object, so a
            // daily repeat doesn't stack. setAutoCancel removes it once tapped.
            notificationManager.notify(o.id, builder()
                    .setContentTitle(o.title)
                    .setContentText(o.content)
                    .setSmallIcon(o.icon)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .build());
        } catch (Exception e) {
            // A failure to deserialize or post is only logged. START_NOT_STICKY below means the
            // system won't recreate the service to retry.
            Log.e(TAG, "onStartCommand", e);
        }
        return START_NOT_STICKY;
    }
}
