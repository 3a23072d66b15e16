/*
 * Robolectric tests of AlarmTimer, read through the shadow AlarmManager. A test schedules a
 * one-shot or a daily repeating alarm and checks its trigger time, interval and target package. It
 * then fires the alarm and checks the posted notification and its channel. cancelAlarmTimer must
 * leave no alarm scheduled.
 */
package com.alvelix.plugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlarmTimerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Sends the next alarm's PendingIntent and idles the main looper so the receiver runs. It then
     * looks up the notification by the given tag and id 3, and requires its text to be one of
     * AlarmTimer.notifyArr. getNextScheduledAlarm also removes the alarm from the shadow's list.
     */
    private Notification fire(String tag) throws Exception {
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Notification notification = shadowOf(manager).getNotification(tag, 3);
        assertNotNull(notification);
        assertTrue(Arrays.asList(AlarmTimer.notifyArr).contains(shadowOf(notification).getContentText().toString()));
        return notification;
    }

    @Test
    public void oneShotAlarmPostsTheTipWithItsChannel() throws Exception {
        long now = System.currentTimeMillis();
        AlarmTimer.setAlarmTimer(app, 60000, AlarmTimer.TIMER_ACTION);
        long trigger = alarms.peekNextScheduledAlarm().triggerAtTime;
        // The delay is added to the clock at call time, so the trigger falls between now + 60000
        // read before the call and the clock + 60000 read after it.
        assertTrue(trigger >= now + 60000 && trigger <= System.currentTimeMillis() + 60000);
        // The one-shot alarm posts under the tag "HideWordTip2", and the repeating one under
        // "everyday".
        fire("HideWordTip2");
        assertNotNull(manager.getNotificationChannel(app.getPackageName()));
    }

    @Test
    public void repeatingAlarmPostsDailyAndCancels() throws Exception {
        long first = System.currentTimeMillis() + 1000;
        AlarmTimer.setRepeatingAlarmTimer(app, first, AlarmManager.INTERVAL_DAY,
                AlarmTimer.TIMER_ACTION_REPEATING, AlarmManager.RTC_WAKEUP);
        assertEquals(first, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);
        // addressed to this app, as a manifest receiver needs from API 26
        assertEquals(app.getPackageName(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getPackage());
        assertNotNull(manager.getNotificationChannel(fire("everyday").getChannelId()));
        // fire removed the first alarm from the shadow list, so one is scheduled again to show
        // that cancel clears it.
        AlarmTimer.setRepeatingAlarmTimer(app, System.currentTimeMillis() + 1000, AlarmManager.INTERVAL_DAY,
                AlarmTimer.TIMER_ACTION_REPEATING, AlarmManager.RTC_WAKEUP);
        AlarmTimer.cancelAlarmTimer(app, AlarmTimer.TIMER_ACTION_REPEATING);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
