/*
 * Turns the two alarm broadcasts into one notification with a random message. onReceive first
 * stores the NotificationManager in a field, then picks a branch by intent action. Each branch
 * decodes the app icon, builds a PendingIntent for PluginMgr, picks a message index and posts
 * under NOTIFICATION_ID with its own tag. On API 26 and up, createChannel registers the channel
 * whose ID is the package name, the same ID the builders use. createChannel reads the field, so it
 * only works after onReceive has assigned it.
 */
package com.alvelix.plugin.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.puzzle.crack.word.R;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.context.DexApplication;

import java.util.Random;

/**
 * Handles both alarm actions scheduled by AlarmTimer. Each matching broadcast posts one
 * notification that clears itself when tapped. Its text is a random entry of AlarmTimer.notifyArr,
 * and tapping it opens PluginMgr.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * All branches share this ID. Their tags differ ("everyday", "HideWordTip2", "HideWordTip"),
     * so each branch replaces only its own earlier notification, because notify matches on tag and
     * ID together.
     */
    private static final int NOTIFICATION_ID = 3;
    /**
     * Assigned again on every onReceive. createChannel dereferences it, so it must not be called
     * before that assignment.
     */
    private NotificationManager m_notificationMgr = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        m_notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Actions are matched against the constants AlarmTimer schedules with. An action matching
        // neither constant posts nothing.
        if (intent.getAction().equals(AlarmTimer.TIMER_ACTION_REPEATING)){
            Log.e("alarm_receiver", "周期闹钟");

            // Used as the large icon and recycled only after notify has been called.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);

            Intent pushIntent = new Intent(context, PluginMgr.class);
            // Every branch uses request code 0, flags 0 and the same explicit PluginMgr intent, so
            // all of them get the same PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0,
                    pushIntent,
                    0);
            // nextInt(length) gives 0 to length-1. With the six messages now in notifyArr, the
            // index is 0 to 5.
            int index = new Random().nextInt(AlarmTimer.notifyArr.length);

            // From API 26 the notification is dropped without a channel: it shares the tip's.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel();
            }
            // The channel ID passed here is the package name, which is the ID createChannel
            // registers. Without that channel the post is ignored on API 26 and up.
            Notification notification  = new NotificationCompat.Builder(context, DexApplication.instance.getPackageName())
                                            .setSmallIcon(R.mipmap.app_icon)
                                            .setLargeIcon(bmp)
                                            .setTicker("Hidden Word")
                                            .setContentTitle("Hidden Word")
                                            .setContentText(AlarmTimer.notifyArr[index])
                                            .setContentIntent(contentIntent)
                                            .setNumber(1).getNotification();

            // OR-ed into flags after building, so the other flags stay set.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            m_notificationMgr.notify("everyday", NOTIFICATION_ID, notification);

            bmp.recycle();

        } else if(intent.getAction().equals(AlarmTimer.TIMER_ACTION)){
            Notification notification = null;
            Random random = null;
            int index = 0;

            // Both sub-branches build the same content. Only this one sets the channel ID,
            // DEFAULT_ALL sound, vibration and lights, and creates the channel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Log.d("test__","fsfs");
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
                Intent pushIntent = new Intent(context, PluginMgr.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, pushIntent, 0);

                random = new Random();
                index = random.nextInt(AlarmTimer.notifyArr.length);

                notification  =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.mipmap.app_icon)
                                .setLargeIcon(bmp)
                                .setTicker("Hidden Word")
                                .setContentTitle("Hidden Word")
                                .setContentText(AlarmTimer.notifyArr[index])
                                .setContentIntent(contentIntent)
                                .setChannelId(DexApplication.instance.getPackageName())
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setPriority(4)
                                .setNumber(1).getNotification();

                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // Runs before notify so the channel exists when the notification is posted.
                // Creating a channel again with an existing ID does not reset settings the user
                // has changed.
                createChannel();
                m_notificationMgr.notify("HideWordTip2", NOTIFICATION_ID, notification);
            }else {

                // Before API 26 the platform builder is used with PRIORITY_HIGH and no channel.
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
                Intent pushIntent = new Intent(context, PluginMgr.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, pushIntent, 0);

                random = new Random();
                index = random.nextInt(AlarmTimer.notifyArr.length);

                notification  = new Notification.Builder(context)
                        .setSmallIcon(R.mipmap.app_icon)
                        .setLargeIcon(bmp)
                        .setTicker("Hidden Word")
                        .setContentTitle("Hidden Word")
                        .setContentText(AlarmTimer.notifyArr[index])
                        .setContentIntent(contentIntent)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setNumber(1).getNotification();

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                m_notificationMgr.notify("HideWordTip", NOTIFICATION_ID, notification);

                bmp.recycle();
            }
        }
    }

    // API 26 and up.
    private void createChannel() {
        // Channel ID is the package name, matching the builders. IMPORTANCE_HIGH lets the channel
        // make sound and show heads-up.
        NotificationChannel mChannel = new NotificationChannel(DexApplication.instance.getPackageName(), "Hidden Word", NotificationManager.IMPORTANCE_HIGH);
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // The description reuses the first message, not the randomly chosen one.
        mChannel.setDescription(AlarmTimer.notifyArr[0]);

        m_notificationMgr.createNotificationChannel(mChannel);
    }
}
