/*
 * Schedules and cancels local notifications. notifyByAlarm turns each NotifyObject into an
 * RTC_WAKEUP alarm whose PendingIntent starts AlarmService with the serialized object as an extra;
 * the alarm repeats daily when loop is set. Each scheduled id is added to a string set in
 * SharedPreferences. clearAllNotifyMsg walks that set, cancels each alarm and any notification
 * posted with that id, then drops the set. Both methods build their PendingIntent through
 * alarmIntent, so an id scheduled earlier gives a matching PendingIntent to cancel.
 */
package com.eldavo.thirdplatform;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Local notifications: each NotifyObject becomes an alarm that starts AlarmService, which posts it.
 * The ids of what was scheduled are kept in SharedPreferences, so clearAllNotifyMsg can cancel them
 * after the process has restarted too.
 */
class NotificationUtil {
    private static final String TAG = "NotificationUtil";
    private static final String PREFS = "NotificationUtil";
    private static final String KEY_IDS = "ids";

    /**
     * Schedule and cancel must build this the same way (same request code, component and service
     * kind), or cancel matches nothing. On O and later a foreground-service PendingIntent lets the
     * alarm start AlarmService while the app is in the background.
     */
    private static PendingIntent alarmIntent(Context context, int id, String notify) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra(AlarmService.EXTRA_NOTIFY, notify);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, id, intent, flags);
        }
        return PendingIntent.getService(context, id, intent, flags);
    }

    public static void notifyByAlarm(Context context, Map<String, NotifyObject> notifyObjects) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified, so this copies it. Ids from
        // earlier calls stay in the copy, so a later clear still cancels them.
        Set<String> ids = new HashSet<String>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
        for (NotifyObject o : notifyObjects.values()) {
            try {
                PendingIntent pendingIntent = alarmIntent(context, o.id, NotifyObject.serialize(o));
                if (o.loop) {
                    // Repeats every 24 h from firstTime in wall-clock ms. Scheduling the same id
                    // again replaces the earlier alarm, because the PendingIntent matches and
                    // FLAG_UPDATE_CURRENT swaps in the new extra.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, o.firstTime, AlarmManager.INTERVAL_DAY, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, o.firstTime, pendingIntent);
                }
                // Added only after scheduling succeeded. An object that fails to serialize is
                // logged and left out of the set.
                ids.add(String.valueOf(o.id));
            } catch (IOException e) {
                Log.e(TAG, "notifyByAlarm " + o.title, e);
            }
        }
        prefs.edit().putStringSet(KEY_IDS, ids).apply();
    }

    public static void clearAllNotifyMsg(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String id : prefs.getStringSet(KEY_IDS, new HashSet<String>())) {
            // PendingIntents match by request code and intent, not by extras.
            alarmManager.cancel(alarmIntent(context, Integer.parseInt(id), null));
            // AlarmService posts under the same id, so this also removes a notification that is
            // already on screen.
            notificationManager.cancel(Integer.parseInt(id));
        }
        // apply writes to disk asynchronously, but later reads of these prefs see the removal at
        // once.
        prefs.edit().remove(KEY_IDS).apply();
    }
}
