/*
 * Robolectric tests of the utility commands. Some commands leave the app: rating, liking, sharing,
 * mail and browser links. For those that report back, the report on return says whether the user
 * stayed away long enough. Others show dialogs, and the rest are device jobs: clipboard,
 * vibration, toast, info strings. away() plays leaving and returning, and started() pops the next
 * activity the plugin started, or null when there is none.
 */
package com.alvelix.plugin.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.webkit.WebView;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.TestHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private PluginMgr mgr;

    @Before
    public void setUp() {
        mgr = TestHost.start();  // its resume drops a count left by an earlier test
        UnityPlayer.sent.clear();
    }

    /** Leaves for the other app, stays away ms, comes back. */
    private void away(long ms) {
        TestHost.controller.pause();
        TestHost.idle(ms);
        TestHost.controller.resume();
    }

    /**
     * Each call consumes one started intent, so consecutive calls see consecutive starts.
     */
    private Intent started() {
        return shadowOf(mgr).getNextStartedActivity();
    }

    @Test
    public void rateReportsWhetherTheUserStayedAway() {
        TestHost.invoke(517, "");
        // 517 opens the store page. A 1000 ms absence reports false, and a 3000 ms one reports
        // true.
        assertEquals("market://details?id=com.puzzle.crack.word", started().getDataString());
        away(1000);
        assertTrue(TestHost.sent().contains("517,false"));

        UnityPlayer.sent.clear();
        TestHost.invoke(517, "");
        away(3000);
        assertTrue(TestHost.sent().contains("517,true"));

        UnityPlayer.sent.clear();
        // The count is used up by the report, so a later absence reports nothing.
        away(5000);  // no count running: nothing reported
        assertFalse(TestHost.sent().toString().contains("517,"));
    }

    @Test
    public void likeFailsAtOnceWhenNothingHandlesIt() {
        // With activity checking on, a start that nothing resolves fails, and 513 answers
        // "513,false" at once.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TestHost.invoke(513, "");
        assertTrue(TestHost.sent().contains("513,false"));
        UnityPlayer.sent.clear();
        away(3000);  // failure started no count
        assertFalse(TestHost.sent().toString().contains("513,"));
    }

    @Test
    public void mailBlankOrFilled() {
        // Empty data gives a bare mailto: intent with no extras. JSON fills recipient, copy,
        // subject and body.
        TestHost.invoke(519, "");
        Intent blank = started();
        assertEquals(Intent.ACTION_SENDTO, blank.getAction());
        assertEquals("mailto:", blank.getDataString());
        assertNull(blank.getExtras());

        TestHost.invoke(519, "{\"email\":\"a@x.example\",\"copyTo\":\"c@x.example\",\"title\":\"Hi\",\"text\":\"Body\"}");
        Intent mail = started();
        assertEquals("mailto:a@x.example", mail.getDataString());
        assertArrayEquals(new String[]{"a@x.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"c@x.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutTextSharesNothing() {
        // Without text nothing is started, and no count starts, so a later absence reports
        // nothing.
        TestHost.invoke(516, "{\"url\":\"https://x.example/a\"}");
        assertNull(started());
        away(3000);
        assertFalse(TestHost.sent().toString().contains("516,"));
    }

    @Test
    public void shareSendsTextLinkAndImageThroughTheFileProvider() {
        String img = new File(mgr.getFilesDir(), "shot.png").getPath();
        // The text and url are joined with a space. The image path under the files directory
        // becomes a content uri from the FileProvider. The started intent wraps the send intent in
        // EXTRA_INTENT.
        TestHost.invoke(514, "{\"text\":\"Try\",\"url\":\"https://x.example/a\",\"img\":\"" + img + "\"}");
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try https://x.example/a", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content://com.puzzle.crack.word.fileprovider/files/shot.png",
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void twitterShareAppendsTheAppUrl() {
        // 515 targets one app package and appends the PRODUCT_APPURL info string after a space.
        TestHost.invoke(515, "{\"text\":\"Try\"}");
        Intent tw = started();
        assertEquals("com.twitter.android", tw.getPackage());
        assertEquals("Try " + Utility.getInfoString("PRODUCT_APPURL"), tw.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dialogsRateAndShowTheInGameUrl() {
        // 518 shows a rating dialog whose positive button opens the store page.
        TestHost.invoke(518, "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle(0);
        assertEquals("market://details?id=com.puzzle.crack.word", started().getDataString());

        // 521 loads the url into a WebView inside a dialog and starts no activity.
        TestHost.invoke(521, "https://x.example/b");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://x.example/b", shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl());
        assertNull(started());
    }

    @Test
    public void urlsOpenInTheBrowser() {
        TestHost.invoke(520, "https://x.example/news");
        assertEquals("https://x.example/news", started().getDataString());
        // 528 and 529 open fixed privacy and terms pages without any data.
        TestHost.invoke(528, "");
        assertEquals("https://www.example.com/privacy.html", started().getDataString());
        TestHost.invoke(529, "");
        assertEquals("https://www.example.com/terms.html", started().getDataString());
    }

    @Test
    public void deviceJobs() {
        TestHost.invoke(786, "copied");
        assertEquals("copied", TestHost.invoke(773, ""));
        // 784 vibrates for the given milliseconds, and text that is not a number falls back to 10
        // ms.
        TestHost.invoke(784, "200");
        assertEquals(200, shadowOf((Vibrator) mgr.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        TestHost.invoke(784, "abc");
        assertEquals(10, shadowOf((Vibrator) mgr.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        TestHost.invoke(785, "Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // 786 copies text that 773 reads back. 774 returns an info string by key and "" for an
        // unknown key.
        assertEquals("ltv001", TestHost.invoke(774, "PRODUCT_AJ_LTV"));
        assertEquals("", TestHost.invoke(774, "NO_SUCH_KEY"));
        assertEquals("1", TestHost.invoke(775, ""));
        assertEquals("false", TestHost.invoke(792, ""));
        assertEquals("en", TestHost.invoke(771, ""));
    }
}
