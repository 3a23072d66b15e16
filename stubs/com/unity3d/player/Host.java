// The host program: plays Unity's part (and the device's, where a job needs one) under Robolectric, the
// Android host. It starts PluginMgr through its lifecycle and runs a script, one line a step; see README.md.
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.customize.account.AccountMgr;
import com.alvelix.plugin.customize.deepLink.DeepLinkMgr;
import com.alvelix.plugin.notification.AlarmTimer;
import com.alvelix.stubs.TaskServer;
import com.yifants.sdk.SDKAgent;
import com.zenratra.storage.SaveCallBack;
import com.zenratra.storage.cache.StorageManager;
import com.zenratra.storage.cache.StorageSyncHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's runner supplies the Android framework and its shadows; the one test method, run,
 * is started from main through JUnit rather than by a build's test task.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    /**
     * The script path reaches run through a system property because JUnit builds the Host instance
     * itself and passes no arguments; without an argument it is examples/all-jobs.txt.
     */
    public static void main(String[] args) {
        System.setProperty("host.script", args.length > 0 ? args[0] : "examples/all-jobs.txt");
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            // A step that throws ends the whole script, and its stack trace is printed here.
            System.out.println("host failed: " + failure.getTrace());
        }
        // The exit status is 0 only when the test passed, so a calling script can tell a failed
        // run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The activity under test: null until the first launch, and replaced by each later launch.
     */
    private ActivityController<PluginMgr> controller;
    /**
     * Activities started for result and not yet answered; run appends after each step, and
     * activityResult takes one out by request code.
     */
    private final List<ShadowActivity.IntentForResult> started = new ArrayList<>();
    /**
     * Tracks whether the activity is stopped, so resume knows to restart first and launch doesn't
     * pause and stop it a second time.
     */
    private boolean stopped;
    /**
     * The total of all waits so far, in ms; the looper's clock moves by these, but this machine's
     * wall clock doesn't.
     */
    private long movedMs;
    /**
     * Text of the last ACTION_SEND seen; it starts empty and is replaced by each later share.
     */
    private String shared = "";
    /**
     * A local server whose address reaches the plug-in as the deeplink.url property; friendJoins
     * pushes answers through it.
     */
    private TaskServer server;
    /**
     * Notifications already printed, so each one is printed once however many steps later it is
     * still posted.
     */
    private final java.util.Set<Notification> shown = new java.util.HashSet<>();
    /** Each scheduled alarm with this machine's clock when it was set, less the waits so far: only later waits count. */
    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> setAt = new java.util.IdentityHashMap<>();
    /**
     * The toast count already reported; only a rise prints, and it prints just the latest text, so
     * two toasts in one step show only the second.
     */
    private int toasts;
    /**
     * Compared by identity, so a page is printed once for each new dialog.
     */
    private AlertDialog lastDialog;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new TaskServer();
        System.setProperty("deeplink.url", server.start());
        prepareDevice(app);
        UnityPlayer.echo = true;
        // Blank lines and lines starting with # are skipped; every other line is echoed after "> "
        // so that the output of a step follows its own line.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("host.script")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // words holds at most three parts: the command, the first argument and all the rest
            // unsplit, while rest is everything after the command; for example "invoke 7 a b"
            // gives {"invoke", "7", "a b"} and rest "7 a b".
            String[] words = line.split(" ", 3);
            String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
            // Any command other than launch, met before the first launch, first cold-starts the
            // activity without a deep link.
            if (controller == null && !words[0].equals("launch")) {
                launch(null);
            }
            step(app, words, rest);
            // After each step, async work settles without moving the clock, and whatever the step
            // started is printed and kept for a later activityResult.
            idle(0);
            started.addAll(drainStarted());
        }
        server.stop();
    }

    private void step(Application app, String[] words, String rest) throws Exception {
        switch (words[0]) {
            case "launch": // a cold start of the activity, with a deep link when one is given
                launch(rest.isEmpty() ? null : Uri.parse(rest));
                break;
            case "invoke":
                // The first argument must parse as an integer; the text after it, or an empty
                // string, goes along, and the returned value is printed.
                System.out.println("< " + controller.get().invoke(Integer.parseInt(words[1]), words.length > 2 ? words[2] : ""));
                break;
            case "pause":
                // Pausing before stopping follows the order the lifecycle requires when the user
                // leaves the app.
                controller.pause().stop();
                stopped = true;
                break;
            case "resume":
            case "restart":
                // A stopped activity must be restarted before it can be resumed; both commands do
                // the same.
                if (stopped) {
                    controller.restart();
                }
                controller.resume();
                stopped = false;
                break;
            case "newIntent":
                // A warm deep link: the running activity receives the intent, whereas launch
                // destroys it and builds a new one.
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                break;
            case "activityResult":
                activityResult(app, words);
                break;
            case "broadcast":
                // rest is the action; setPackage limits delivery to this app's own receivers.
                app.sendBroadcast(new Intent(rest).setPackage(app.getPackageName()));
                break;
            case "wait":
                idle(Long.parseLong(rest));
                break;
            case "click":
                // Clicks a button on the newest dialog; any word other than positive clicks the
                // negative one.
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                dialog.getButton(rest.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "deferredLink":
                Adjust.deliverDeeplink(Uri.parse(rest));
                break;
            case "closeAd":
                SDKAgent.closeAd();
                break;
            case "onlineParam": // the ad SDK's server side sets an online parameter
                SDKAgent.onlineParams.put(words[1], words.length > 2 ? words[2] : "");
                break;
            case "checkCtrl": // the ad SDK's server side sets the check flag
                SDKAgent.checkCtrl = Boolean.parseBoolean(rest);
                break;
            case "createTask":
                DeepLinkMgr.getInstance().createTask(rest);
                break;
            case "friendJoins": // a second device: that user joins this user's task
                // The answer names the given task, this device's user as sender and the second
                // word as recipient.
                server.answer("TGUpdateTask", new JSONObject().put("task_id", words[1])
                        .put("sender_id", AccountMgr.getInstance().getUserId()).put("recipient_id", words[2]));
                break;
            case "openShared": // the user taps the link of the last share on this device
                // Takes the text from its first "http" up to the next space, so a share that reads
                // words, a link, then more words yields just the link; with no share yet, indexOf
                // gives -1 and substring throws.
                String text = shared.substring(shared.indexOf("http"));
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(text.split(" ")[0])));
                break;
            case "createGiftTask":
                DeepLinkMgr.getInstance().createGiftTask(rest);
                break;
            case "archive":
                System.out.println("< " + StorageManager.getInstance().setArchive(words[1], words.length > 2 ? words[2] : ""));
                break;
            case "save":
                // The callback prints saved or the failure text once the storage manager reports
                // back.
                StorageManager.getInstance().save(new SaveCallBack() {
                    @Override
                    public void onSavedFailed(String errorInfo) {
                        System.out.println("save failed: " + errorInfo);
                    }

                    @Override
                    public void onSavedSuccess() {
                        System.out.println("saved");
                    }
                });
                break;
            case "cloudSet":
                StorageSyncHelper.setRemoteArchive(words[1], words.length > 2 ? words[2] : "");
                break;
            case "alarm":
                // The name comes first; the second word is passed unchanged as the time argument.
                AlarmTimer.setAlarmTimer(app, Long.parseLong(words[2]), words[1]);
                break;
            case "alarmRepeat":
                // The same number sets both the first trigger, counted from now on this machine's
                // clock, and the repeat interval; "alarmRepeat daily 60000" fires once the waits
                // add up to 60000 ms, then again 60000 ms of waiting later.
                AlarmTimer.setRepeatingAlarmTimer(app, System.currentTimeMillis() + Long.parseLong(words[2]),
                        Long.parseLong(words[2]), words[1], AlarmManager.RTC_WAKEUP);
                break;
            case "alarmCancel":
                AlarmTimer.cancelAlarmTimer(app, rest);
                break;
            default:
                // An unknown command is reported and skipped rather than ending the script.
                System.out.println("unknown line");
        }
    }

    /** The device's part: the Play Store is installed and the app's external folder exists. */
    public static void prepareDevice(Application app) {
        // Registers the store's package as installed, so code that looks it up finds it.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName()).mkdirs();
    }

    /** Lets background threads finish and runs on the main looper what they posted. */
    public static void settle() throws InterruptedException {
        // Five rounds of a 20 ms sleep followed by a drain of the main looper, so posts from a
        // late background thread, or a chain of posts, still run; work that takes longer than
        // about 100 ms is not waited for.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Managers that live as long as the process: a cold start begins without them, the stored data stays. */
    private static final String[] SINGLETONS = {
            "com.alvelix.plugin.system.EventSystem", "com.alvelix.plugin.userData.UserData",
            "com.alvelix.plugin.utility.TimeUtils", "com.alvelix.plugin.customize.fineAds.FineAdsMgr",
            "com.alvelix.plugin.customize.facebook.FBLoginMgr", "com.alvelix.plugin.customize.deepLink.DeepLinkMgr",
            "com.alvelix.plugin.customize.iap.IAPUtils", "com.alvelix.plugin.operation.OPStrategyMgr",
            "com.alvelix.plugin.operation.OPSInfo", "com.alvelix.plugin.abTest.ABTest",
            "com.alvelix.plugin.server.ServerConfigMgr", "com.alvelix.plugin.ailv.AILVMgr",
            "com.alvelix.plugin.customize.takePhoto.TakePhotoMgr",
            "com.alvelix.plugin.customize.account.AccountMgr"};

    /**
     * Each listed class must declare a static field named instance, or this throws; clearing it
     * makes the next getInstance build the manager afresh, as a new process would.
     */
    public static void coldStart() throws ReflectiveOperationException {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Clearing the cache makes the next FileProvider lookup read its roots again.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // each authority's roots name the old folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private void launch(Uri uri) throws ReflectiveOperationException {
        if (controller != null) {
            if (!stopped) {
                // An activity that is already stopped is only destroyed, since a second pause and
                // stop would be out of order.
                controller.pause().stop();
            }
            controller.destroy();
        }
        // The singletons are cleared before the new activity is built, so its onCreate sees the
        // state of a fresh process.
        coldStart();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginMgr.class);
        if (uri != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(uri);
        }
        // setup takes the activity through create, start and resume, leaving it resumed and
        // visible.
        controller = Robolectric.buildActivity(PluginMgr.class, intent).setup();
        stopped = false;
    }

    /** Prints each activity the plug-in starts, each notification, toast, vibration and in-game page, as the device would show them. */
    private List<ShadowActivity.IntentForResult> drainStarted() {
        List<ShadowActivity.IntentForResult> list = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // The activity's for-result starts are gathered first, so the plain starts below can be
        // matched against them.
        while ((next = shadowOf((Activity) controller.get()).getNextStartedActivityForResult()) != null) {
            list.add(next);
        }
        Intent plain;
        // The application's list includes the for-result starts as well; a filterEquals match tags
        // the line with its request code, and the last match wins.
        while ((plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            int request = -1;
            for (ShadowActivity.IntentForResult asked : list) {
                request = asked.intent.filterEquals(plain) ? asked.requestCode : request;
            }
            // A chooser wraps its target in EXTRA_INTENT; the inner intent decides whether this is
            // a share.
            Intent inner = plain.getParcelableExtra(Intent.EXTRA_INTENT);
            if (Intent.ACTION_SEND.equals((inner != null ? inner : plain).getAction())) {
                shared = (inner != null ? inner : plain).getStringExtra(Intent.EXTRA_TEXT);
            }
            System.out.println("started: " + describe(plain) + (request >= 0 ? " for result " + request : ""));
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (shown.add(notification)) {
                System.out.println("notification: " + shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow is reset after printing, so a later vibration is reported as new rather than
        // still running.
        if (shadowOf(vibrator).isVibrating()) {
            System.out.println("vibrate: " + shadowOf(vibrator).getMilliseconds());
            ShadowVibrator.reset();
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != lastDialog) {
            lastDialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog whose view is a WebView prints, and then only the URL it loaded last.
            if (shadowOf(lastDialog).getView() instanceof WebView) {
                System.out.println("webview: " + shadowOf((WebView) shadowOf(lastDialog).getView()).getLastLoadedUrl());
            }
        }
        return list;
    }

    private static String describe(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            intent = inner;
        }
        // The URI form puts the action and extras after a "#Intent;" marker, which becomes a space
        // to keep the line readable.
        return intent.toUri(0).replace("#Intent;", " ");
    }

    /** Answers the activity started for result with this request code; the host plays the camera and album. */
    private void activityResult(Application app, String[] words) throws Exception {
        // The line reads as a request code, then optionally a result code and key=value pairs;
        // with no result code it is 0, which is RESULT_CANCELED.
        int request = Integer.parseInt(words[1]);
        String[] parts = words.length > 2 ? words[2].split(" ") : new String[0];
        int resultCode = Integer.parseInt(parts.length > 0 ? parts[0] : "0");
        ShadowActivity.IntentForResult asked = null;
        // The last unanswered start with that code is taken; with none, remove(null) changes
        // nothing and the result is still delivered.
        for (ShadowActivity.IntentForResult intent : started) {
            if (intent.requestCode == request) {
                asked = intent;
            }
        }
        started.remove(asked);
        Intent data = new Intent();
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            // data= sets the intent's data; every other pair becomes a string extra, and a word
            // without = gives an empty string.
            if (pair[0].equals("data")) {
                data.setData(Uri.parse(pair[1]));
            } else {
                data.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
        if (asked != null && resultCode == Activity.RESULT_OK) {
            // Only an OK answer writes a picture: the camera's goes to the output Uri it asked
            // for, while an album pick without data= gets a cache file whose Uri becomes the data.
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
                writePicture(app.getContentResolver().openOutputStream((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
            } else if (Intent.ACTION_PICK.equals(asked.intent.getAction()) && data.getData() == null) {
                File picture = new File(app.getCacheDir(), "album.jpg");
                writePicture(new FileOutputStream(picture));
                data.setData(Uri.fromFile(picture));
            }
        }
        // onActivityResult is protected on Activity, so reflection calls it directly on the
        // activity.
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(controller.get(), request, resultCode, data);
    }

    private static void writePicture(OutputStream out) throws Exception {
        // A 64 by 48 bitmap filled with one colour is saved as a JPEG at quality 90; the stream is
        // closed here.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2E7D32);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Lets async work finish and the clock move by ms; due alarms fire. A wall-clock alarm is set from this machine's
     * clock, which the waits don't move, so it is due once the waits since it was set add up to its delay.
     */
    private void idle(long ms) throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // For example, an alarm first seen when the waits total 100 ms is stored as the
            // current clock minus 100; after a 500 ms wait the total is 600, so base plus movedMs
            // is that clock plus 500, and a trigger 500 ms out is due.
            setAt.putIfAbsent(alarm, System.currentTimeMillis() - movedMs);
        }
        settle();
        if (ms > 0) {
            // idleFor moves the looper's clock, and with it the SystemClock.elapsedRealtime that
            // elapsed alarms are compared against.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            movedMs += ms;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
                // An alarm with no record compares against this machine's current clock.
                long base = setAt.getOrDefault(alarm, System.currentTimeMillis() - movedMs);
                if (alarm.triggerAtTime <= (wallClock ? base + movedMs : SystemClock.elapsedRealtime())) {
                    alarms.fireAlarm(alarm);
                    for (ShadowAlarmManager.ScheduledAlarm next : alarms.getScheduledAlarms()) {
                        if (next.operation == alarm.operation) { // a repeating alarm, set again an interval later
                            // The alarm set again keeps the base of the first one, so its next
                            // interval counts from the same start.
                            setAt.putIfAbsent(next, base);
                        }
                    }
                }
            }
            // One more pass lets work started by the alarms that fired settle; with 0 it moves no
            // clock and fires nothing.
            idle(0);
        }
    }
}
