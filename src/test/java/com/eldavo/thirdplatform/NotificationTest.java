/*
 * Follows local notifications from the game's call to the screen and back. pushNotification queues
 * them, and after pause and emitted the alarms are scheduled. Starting AlarmService with an
 * alarm's saved intent posts the notification. Resuming cancels the alarms and removes what was
 * posted.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class NotificationTest extends HostTest {
    /**
     * Finds an active notification by its title extra, or returns null when none matches; the last
     * check relies on that null.
     */
    private static Notification posted(NotificationManager manager, String title) {
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (title.equals(posted.getNotification().extras.getString(Notification.EXTRA_TITLE))) {
                return posted.getNotification();
            }
        }
        return null;
    }

    @Test
    public void alarmsPostNotificationsUntilTheGameIsBack() {
        ActivityController<AppActivity> controller = start();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ThirdPlatform.pushNotification("daily", "Come back", "Coins wait", "2027-01-01 09:00:00", true);
        ThirdPlatform.pushNotification("chest", "Chest", "A chest is ready", "2027-01-02 10:30:00", false);
        // "tomorrow" is not in the yyyy-MM-dd HH:mm:ss form, so no alarm is scheduled for it and
        // only two exist below.
        ThirdPlatform.pushNotification("bad", "Never", "Bad time", "tomorrow", false);
        controller.pause();
        // Runs the queued work, so scheduling done through the main looper has happened before the
        // alarms are read.
        emitted();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms());
        // ScheduledAlarm sorts by trigger time, so the daily alarm comes first.
        Collections.sort(scheduled);
        assertEquals(2, scheduled.size());
        // GregorianCalendar uses 0-based months and the default time zone, so the pushed time
        // string is read as local time.
        assertEquals(new GregorianCalendar(2027, 0, 1, 9, 0, 0).getTimeInMillis(), scheduled.get(0).triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).interval);
        assertEquals(new GregorianCalendar(2027, 0, 2, 10, 30, 0).getTimeInMillis(), scheduled.get(1).triggerAtTime);
        // Interval 0 marks the one-shot alarm, scheduled with set rather than setRepeating.
        assertEquals(0, scheduled.get(1).interval);

        // Starts AlarmService directly with the intent the alarm would deliver, in place of the
        // alarm firing.
        Robolectric.buildService(AlarmService.class, shadowOf(scheduled.get(0).operation).getSavedIntent())
                .create().startCommand(0, 1);
        Notification notification = posted(notifications, "Come back");
        assertEquals("Coins wait", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(48, notification.getSmallIcon().loadDrawable(app).getIntrinsicWidth());
        // Tapping the notification opens AppActivity, the activity class carried in the
        // NotifyObject.
        assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        controller.resume();
        emitted();
        // Resume cancels every scheduled alarm, the repeating one included, and removes the
        // notification already posted.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertNull(posted(notifications, "Come back"));
    }
}
