/*
 * End-to-end tests of deep-link sharing, task links, friend tasks and gift codes against a local
 * task server, checking the JSON each command sends back to Unity. Most answers arrive
 * asynchronously. Tests therefore poll, using await for a Unity message by prefix or created for
 * an id written to the log, and idle the host between tries. Each test starts a fresh host and
 * logs in with command 0. newUser switches the device to another user, so links can be opened by
 * someone other than their sender.
 */
package com.alvelix.plugin.customize.deepLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.alvelix.plugin.TestHost;
import com.alvelix.plugin.customize.account.AccountMgr;
import com.alvelix.stubs.TaskServer;
import com.unity3d.player.UnityPlayer;
import com.zenratra.auth.AuthCallBack;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.YFUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkMgrTest {
    /**
     * A shared JSON prefix that holds the link base. Each call appends its own last field and the
     * closing brace.
     */
    private static final String URL = "{\"url\":\"https://x.example/p?\",";

    @BeforeClass
    public static void server() throws Exception {
        // The server starts once per JVM and publishes its address through the deeplink.url
        // property. A value set beforehand is used instead.
        if (System.getProperty("deeplink.url") == null) {
            System.setProperty("deeplink.url", new TaskServer().start());
        }
    }

    @Before
    public void setUp() {
        TestHost.start();
        TestHost.invoke(0, "{}");
    }

    @Test
    public void shareThenOpenAsAnotherUser() throws Exception {
        String sender = TestHost.invoke(2309, "");
        // The share commands return "true" and launch a share activity. An empty variable or an
        // empty task id returns "false".
        assertEquals("true", TestHost.invoke(5633, URL + "\"variable\":\"v1\"}"));
        String session = shared();
        // The variable is appended to the base URL together with type 01.
        assertEquals("https://x.example/p?variable=v1&type=01", session);
        assertEquals("false", TestHost.invoke(5633, URL + "\"variable\":\"\"}"));
        assertEquals("true", TestHost.invoke(5634, URL + "\"task_id\":\"t7\"}"));
        String link = shared();
        assertEquals("false", TestHost.invoke(5634, URL + "\"task_id\":\"\"}"));

        newUser();
        // The links are opened through newIntent as a second user. The variable link echoes its
        // parameters, and the task link resolves to type 00 with the sender's id and task.
        TestHost.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(session)));
        assertEquals("{\"type\":\"01\",\"variable\":\"v1\"}", await("5632,"));
        TestHost.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        JSONObject got = new JSONObject(await("5632,"));
        assertEquals("00", got.getString("type"));
        assertEquals(sender, got.getString("user_id"));
        assertEquals("t7", got.getString("task_id"));
        assertFalse(got.has("error"));
    }

    @Test
    public void ownLinkIsAnError() throws Exception {
        String me = TestHost.invoke(2309, "");
        TestHost.invoke(5634, URL + "\"task_id\":\"t7\"}");
        // The link arrives through Adjust's deeplink delivery rather than an intent. Opened by its
        // own sender, it carries an error plus that sender's id.
        Adjust.deliverDeeplink(Uri.parse(shared()));
        JSONObject got = new JSONObject(await("5632,"));
        assertEquals(me, got.getString("user_id"));
        assertTrue(got.has("error"));
    }

    /** A friend opens the sender's link and joins the task; the sender then sees the friend. */
    @Test
    public void friendJoinsSendersTask() throws Exception {
        String sender = TestHost.invoke(2309, "");
        DeepLinkMgr.getInstance().createTask("level3");
        // The task id is read from the creation log line; the regex captures the value that
        // follows the task_id field.
        String task = created("200\",\"task_id\":\"(\\w+)");
        String friend = newUser();
        TestHost.invoke(5637, "{\"task_id\":\"" + task + "\",\"sender_id\":\"" + sender + "\"}");
        assertEquals("{\"code\":\"200\"}", await("5637,"));

        // The test switches back to the sender before querying, so the task's participant list and
        // info are read as its owner.
        AccountMgr.getInstance().loginWithUserid(sender);
        TestHost.idle(0);
        TestHost.invoke(5635, "{\"task_id\":\"" + task + "\"}");
        // The participant list holds only the friend who joined. An unknown task gives code 100.
        assertEquals("{\"code\":\"200\",\"config\":{\"cpt_users\":[\"" + friend + "\"]}}", await("5635,"));
        TestHost.invoke(5636, "{\"task_id\":\"" + task + "\"}");
        assertEquals("{\"code\":\"200\",\"config\":{\"info\":\"level3\"}}", await("5636,"));
        TestHost.invoke(5636, "{\"task_id\":\"none\"}");
        assertEquals("{\"code\":\"100\"}", await("5636,"));
    }

    /** A gift code is checked, used once, then refused; an unknown code is refused. */
    @Test
    public void giftCodeIsUsedOnce() {
        DeepLinkMgr.getInstance().createGiftTask("gems100");
        String code = created("创建礼物任务 回调 = (\\w+)");
        String checked = "{\"cdKey\":\"" + code + "\",\"isConsume\":\"false\"}";
        String used = "{\"cdKey\":\"" + code + "\",\"isConsume\":\"true\"}";
        TestHost.invoke(5638, checked);
        // The codes seen, in order: 103 for a check that leaves the code usable, 104 for its first
        // use, 102 for a second use, and 101 for a code never created. Only the first two also
        // return the gift info.
        assertEquals("{\"code\":\"103\",\"config\":{\"info\":\"gems100\"}}", await("5638,"));
        TestHost.invoke(5638, used);
        assertEquals("{\"code\":\"104\",\"config\":{\"info\":\"gems100\"}}", await("5638,"));
        TestHost.invoke(5638, used);
        assertEquals("{\"code\":\"102\"}", await("5638,"));
        TestHost.invoke(5638, "{\"cdKey\":\"zz9\",\"isConsume\":\"false\"}");
        assertEquals("{\"code\":\"101\"}", await("5638,"));
    }

    private static String shared() {
        Intent next, last = null;
        // Drains every started activity and keeps the last one. If none was started, last stays
        // null and the next line throws NullPointerException.
        while ((next = shadowOf(TestHost.controller.get()).getNextStartedActivity()) != null) {
            last = next;
        }
        // The started intent wraps the share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT
        // is the shared link.
        return ((Intent) last.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Creates another user on this device and logs in as that user. */
    private static String newUser() {
        // A one-element array lets the anonymous callback hand back the id. The id stays null if
        // creation fails, because onFailed does nothing.
        final String[] id = new String[1];
        YFAuthAgent.createUserid("FR", new AuthCallBack() {
            @Override
            public void onSuccess(YFUser yfUser) {
                id[0] = yfUser.getUserid();
                AccountMgr.getInstance().loginWithUserid(id[0]);
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
        // Idling lets the creation callback, and the login it starts, finish before the id is
        // returned.
        TestHost.idle(0);
        return id[0];
    }

    /** Takes the first message to Unity with this prefix, waiting for the stand-in's answer. */
    private static String await(String prefix) {
        for (int i = 0; i < 50; i++) {
            for (String msg : TestHost.sent()) {
                if (msg.startsWith(prefix)) {
                    // Removing the matched message lets a later await with the same prefix reach
                    // the next answer instead of this one.
                    UnityPlayer.sent.remove(msg);
                    return msg.substring(prefix.length());
                }
            }
            TestHost.idle(0);
        }
        // After 50 idle rounds without a match, the test fails and lists what was sent.
        throw new AssertionError(prefix + " not sent: " + TestHost.sent());
    }

    /** createTask and createGiftTask only log their answer; the new id is read from that log line. */
    private static String created(String regex) {
        Pattern id = Pattern.compile(regex);
        for (int i = 0; i < 50; i++) {
            // Every log line of that tag is scanned on each round, and the first line that matches
            // the regex supplies the id.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Focus-DeepLink")) {
                Matcher m = id.matcher(item.msg);
                if (m.find()) {
                    return m.group(1);
                }
            }
            TestHost.idle(0);
        }
        throw new AssertionError("nothing created");
    }
}
