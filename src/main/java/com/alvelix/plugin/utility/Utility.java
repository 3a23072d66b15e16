/*
 * The static helpers keep one Activity from init and fall back to the Application before init.
 * Hand-offs go through start, which turns a missing target app into false, so callers can try a
 * fallback: the Twitter app, then the web page, or the market link, then the https link. The
 * cooldown is a single slot guarded by the class lock. startCdCount arms it, and stopCdCount
 * disarms it and sends one event.
 */
package com.alvelix.plugin.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.system.EventSystem;

import java.io.File;

/**
 * System jobs for the Unity bridge: sharing, rating, mail, URLs, likes, clipboard, vibration and
 * the product settings (the manifest's application meta-data). A hand-off to another app may start
 * a cooldown; coming back reports "true" under its cmdID when the user stayed away long enough.
 */
public class Utility {
    /**
     * Used by context() for the clipboard and the version code; the hand-off methods take their
     * own Activity.
     */
    private static Activity activity;
    /**
     * A value of -1 means no cooldown is armed.
     */
    private static int cdCmdID = -1;
    private static int cdMs;
    /**
     * elapsedRealtime keeps counting while the device sleeps and is not changed by clock changes.
     */
    private static long cdStart;

    public static void init(Activity act) {
        activity = act;
    }

    private static Context context() {
        return activity != null ? activity : DexApplication.instance;
    }

    public static boolean isGooglePlayEnable(Context context) {
        try {
            // The Play Store's package; getPackageInfo throws NameNotFoundException when it is not
            // installed.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A product setting: a meta-data value of the manifest's application, "" when missing. */
    public static String getInfoString(String key) {
        try {
            // Reads from the application instance, so it works before init; metaData is null when
            // the application declares no meta-data.
            Context app = DexApplication.instance;
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(key);
            // Non-string values come back as text, e.g. an integer 5 gives "5".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionCode() {
        try {
            Context c = context();
            return String.valueOf(PackageInfoCompat.getLongVersionCode(c.getPackageManager().getPackageInfo(c.getPackageName(), 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isDebug(Context context) {
        // FLAG_DEBUGGABLE is set for debuggable builds.
        Context c = context != null ? context : DexApplication.instance;
        return (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // ---------------- cooldown ----------------
    public static synchronized void startCdCount(int cmdID, int ms) {
        // Arming again before stopCdCount replaces the earlier cooldown, and that earlier cooldown
        // never reports.
        cdCmdID = cmdID;
        cdMs = ms;
        cdStart = SystemClock.elapsedRealtime();
    }

    public static void stopCdCount() {
        int cmdID;
        boolean stayed;
        synchronized (Utility.class) {
            if (cdCmdID == -1) {
                return;
            }
            cmdID = cdCmdID;
            // For example, with ms 3000, a return after 4500 ms gives true and a return after 1200
            // ms gives false.
            stayed = SystemClock.elapsedRealtime() - cdStart >= cdMs;
            // The slot is cleared, so a second stop, such as another resume, sends nothing.
            cdCmdID = -1;
        }
        // The event is sent after the lock is released, so listeners never run while holding the
        // class lock.
        EventSystem.getInstance().onReceiveEvent(cmdID, stayed ? "true" : "false");
    }

    // ---------------- hand-offs ----------------
    private static boolean start(Activity act, Intent intent) {
        try {
            // Only ActivityNotFoundException, meaning no app handles the intent, is turned into
            // false.
            act.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            DebugUtils.getInstance().Log("Utility", "no activity for " + intent);
            return false;
        }
    }

    private static boolean view(Activity act, String url) {
        // A null or empty url returns false without trying anything.
        return !TextUtils.isEmpty(url) && start(act, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** text/plain send; an image path goes as a stream through this app's FileProvider. */
    private static Intent sendIntent(Activity act, String text, String img) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (!TextUtils.isEmpty(img)) {
            try {
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths; the intent then stays text/plain with no stream.
                Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", new File(img));
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IllegalArgumentException e) {
                DebugUtils.getInstance().Log("Utility", "image not shareable: " + img);
            }
        }
        return intent;
    }

    public static void shareInternal(Activity act, String text, String img, String url) {
        String msg = text;
        if (!TextUtils.isEmpty(url)) {
            // For example, text "Try this" and url "u" give "Try this u"; empty text sends the url
            // alone.
            msg = TextUtils.isEmpty(text) ? url : text + " " + url;
        }
        // The chooser has no title; a missing handler is absorbed by start.
        start(act, Intent.createChooser(sendIntent(act, msg, img), null));
    }

    /** Twitter's app when installed, else its web tweet page. */
    public static void twShare(Activity act, String msg, String img) {
        // setPackage limits the intent to the Twitter app; when that app is not installed, start
        // returns false and the web page opens.
        Intent intent = sendIntent(act, msg, img).setPackage("com.twitter.android");
        if (!start(act, intent)) {
            view(act, "https://twitter.com/intent/tweet?text=" + Uri.encode(msg));
        }
    }

    public static void rate(Activity act) {
        String pkg = act.getPackageName();
        // The market scheme is handled by the store app; without one, the https page opens.
        if (!view(act, "market://details?id=" + pkg)) {
            view(act, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    public static void rateInGame(final Activity act) {
        // The dialog is built on the UI thread, so this can be called from any thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(act)
                        .setTitle("Rate us")
                        .setMessage("Enjoying the game? Please rate it in the store.")
                        .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rate(act);
                            }
                        })
                        .setNegativeButton("Later", null)
                        .show();
            }
        });
    }

    /** url opens in a browser; otherwise inGameUrl opens in a WebView dialog. */
    public static void openUrl(final Activity act, String url, final String inGameUrl) {
        // url wins when both are given; when both are empty, nothing happens.
        if (!TextUtils.isEmpty(url)) {
            view(act, url);
        } else if (!TextUtils.isEmpty(inGameUrl)) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebView web = new WebView(act);
                    // With a WebViewClient set, links load inside this view instead of leaving for
                    // a browser.
                    web.setWebViewClient(new WebViewClient());
                    web.loadUrl(inGameUrl);
                    new AlertDialog.Builder(act).setView(web).setPositiveButton("Close", null).show();
                }
            });
        }
    }

    public static void sendEmail(Activity act, String email, String copyTo, String title, String text) {
        // ACTION_SENDTO with a mailto URI limits handlers to mail apps; a null email gives a bare
        // "mailto:".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email)));
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        if (!TextUtils.isEmpty(copyTo)) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{copyTo});
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        start(act, intent);
    }

    public static boolean fbLike(Activity act) {
        // The page comes from the PRODUCT_FB_PAGE meta-data; if it is missing, "" is used and the
        // result is false.
        return view(act, getInfoString("PRODUCT_FB_PAGE"));
    }

    public static boolean twLike(Activity act) {
        return view(act, getInfoString("PRODUCT_TW_PAGE"));
    }

    // ---------------- device ----------------
    public static String getClipboardText() {
        Context c = context();
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip returns null when the clipboard is empty.
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns URI or intent items into text.
        return String.valueOf(clip.getItemAt(0).coerceToText(c));
    }

    public static void setClipboardText(String text) {
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void vibrate(Activity act, int ms) {
        Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
        // Nothing happens when ms is not positive or there is no vibrator.
        if (vibrator == null || ms <= 0) {
            return;
        }
        // VibrationEffect exists from API 26; older devices use the long-based vibrate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(ms);
        }
    }
}
