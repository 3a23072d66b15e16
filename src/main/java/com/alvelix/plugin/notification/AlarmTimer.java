package com.alvelix.plugin.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alvelix.plugin.context.DexApplication;

/**
 * Schedules and cancels the broadcasts that AlarmReceiver handles.
 */
public class AlarmTimer {
    public static final String TIMER_ACTION = "com.alvelix.stacks.TIMER_ACTION";
    public static final String TIMER_ACTION_REPEATING = "com.alvelix.stacks.TIMER_ACTION_REPEATING";

    public static final String[] notifyArr = {
            "New challenges are waiting for you!",
            "\uD83D\uDE2A\uD83D\uDE16\uD83D\uDE2A? \uD83D\uDE0E\uD83E\uDD29\uD83E\uDD23in game!",
            "Awesome puzzles for FREE, challenge it NOW！",
            "Limited offer comes\uD83E\uDD11\uD83E\uDD11\uD83E\uDD11",
            "Dare to take new challenges from your friends\uD83D\uDE24\uD83D\uDE24\uD83D\uDE24",
            "\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31 Your friend is stuck \uD83C\uDD98\uD83C\uDD98\uD83C\uDD98 Try to help her NOW!"
    };

    /**
     * _triggerTimeMillis is the first firing time and _intervalMillis the repeat interval.
     */
    public static void setRepeatingAlarmTimer(Context _context, long _triggerTimeMillis, long _intervalMillis, String _timerAction, int _alarmType) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(_timerAction);
        // From API 26 a manifest receiver gets no implicit broadcast, so the intent names this app.
        broadcastIntent.setPackage(_context.getPackageName());

        // Request code 0 and an intent of only the action and package match the intent built in
        // cancelAlarmTimer, so that method can find and cancel this alarm.
        PendingIntent sender = PendingIntent.getBroadcast(_context, 0, broadcastIntent, 0);
        AlarmManager alarmMgr = (AlarmManager) _context.getSystemService(_context.ALARM_SERVICE);
        alarmMgr.setRepeating(
                _alarmType,//应用AlarmManager.RTC_WAKEUP意味着即使手机睡眠时也会唤醒触发闹钟
                _triggerTimeMillis,
                _intervalMillis,//闹钟周期
                sender);//PendingIntent类型
    }

    /**
     * One-shot alarm that fires _tickTimeMillis after the current wall-clock time and wakes the
     * device.
     */
    public static void setAlarmTimer(Context _context, long _tickTimeMillis, String _timerAction) {
        Intent alarmIntent = new Intent(_context, AlarmReceiver.class);
        alarmIntent.setAction(_timerAction);
        alarmIntent.addFlags(20971520);
        alarmIntent.setComponent(new ComponentName(_context.getPackageName(), "com.alvelix.plugin.notification.AlarmReceiver"));
        alarmIntent.setPackage(DexApplication.instance.getPackageName());

        // Request code 3 with an explicit component does not match the request-code-0 intent in
        // cancelAlarmTimer, so cancelAlarmTimer does not remove this alarm. Scheduling again with
        // the same action reuses this PendingIntent and replaces the pending alarm.
        PendingIntent sender = PendingIntent.getBroadcast(_context, 3, alarmIntent, 0);
        AlarmManager am = (AlarmManager)_context.getSystemService(_context.ALARM_SERVICE);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + _tickTimeMillis, sender);
        } else {
            // From KITKAT on, set may be deferred, so setExact keeps the requested time.
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + _tickTimeMillis, sender);
        }
    }

    public static void cancelAlarmTimer(Context _context, String _timerAction) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(_timerAction);
        broadcastIntent.setPackage(_context.getPackageName());

        // Must rebuild the same action, package and request code 0 as setRepeatingAlarmTimer, or
        // cancel matches nothing.
        PendingIntent sender = PendingIntent.getBroadcast(_context, 0, broadcastIntent, 0);
        AlarmManager am = (AlarmManager)_context.getSystemService(_context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
