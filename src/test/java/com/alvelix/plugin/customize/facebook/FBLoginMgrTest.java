/*
 * Tests the Facebook login bridge by answering its login activity with a chosen result code and
 * extras, then reading what reaches Unity. Each test first clears the current access token, so it
 * starts logged out.
 */
package com.alvelix.plugin.customize.facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvelix.plugin.TestHost;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FBLoginMgrTest {
    private ShadowActivity activity;

    @Before
    public void setUp() {
        AccessToken.setCurrentAccessToken(null);
        activity = shadowOf(TestHost.start());
    }

    /** Unity asks for a login; the login screen answers with resultCode and the extras. */
    private void login(int resultCode, String... extras) {
        TestHost.invoke(4352, "");
        ShadowActivity.IntentForResult asked = activity.getNextStartedActivityForResult();
        // The login screen must have been started for result with the login manager's own request
        // code.
        assertEquals(LoginManager.REQUEST_CODE, asked.requestCode);
        Intent data = new Intent();
        // Extras come in name, value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        // Delivers the result to the activity as the login screen would, then idles so the answer
        // reaches Unity.
        activity.receiveResult(asked.intent, resultCode, data);
        TestHost.idle(0);
    }

    @Test
    public void loginSuccessAndASecondLoginAnswersAtOnce() {
        login(Activity.RESULT_OK, "token", "tok1", "expires", "4102444800000");
        // expires becomes the numeric expiration_timestamp, while token and result stay strings.
        String ok = "4352,{\"token\":\"tok1\",\"expiration_timestamp\":4102444800000,\"result\":\"true\"}";
        assertEquals(ok, TestHost.sent().get(TestHost.sent().size() - 1));

        TestHost.invoke(4352, "");
        // With a token already held, a second login starts no screen and repeats the same success
        // message.
        assertNull(activity.getNextStartedActivityForResult());
        assertEquals(ok, TestHost.sent().get(TestHost.sent().size() - 1));
    }

    @Test
    public void cancelledOrFailedLoginSendsFalse() {
        login(Activity.RESULT_CANCELED);
        assertTrue(TestHost.sent().contains("4352,{\"result\":\"false\"}"));
        com.unity3d.player.UnityPlayer.sent.clear();
        login(Activity.RESULT_OK, "error", "denied");
        // An error extra makes even RESULT_OK count as a failure, and exactly one message is sent.
        assertEquals("[4352,{\"result\":\"false\"}]", TestHost.sent().toString());
    }

    @Test
    public void userInfoAndFriendsComeFromTheLogin() throws Exception {
        TestHost.invoke(4353, "");
        TestHost.invoke(4354, "");
        // Before any login, both queries still answer, with empty payloads.
        assertTrue(TestHost.sent().containsAll(java.util.Arrays.asList("4353,", "4354,")));

        login(Activity.RESULT_OK, "token", "tok2", "id", "42", "name", "Ann",
                "picture", "http://localhost/ann.png", "friends", "7:Bo,8:Cy");
        TestHost.invoke(4353, "");
        TestHost.invoke(4354, "");
        java.util.List<String> sent = TestHost.sent();
        // substring(5) strips the four-digit command and its comma. The picture extra comes back
        // as avatar.
        org.json.JSONObject me = new org.json.JSONObject(sent.get(sent.size() - 2).substring(5));
        assertEquals("42", me.getString("id"));
        assertEquals("Ann", me.getString("name"));
        assertEquals("http://localhost/ann.png", me.getString("avatar"));
        // The friends extra holds id:name pairs separated by commas. It becomes a data array of id
        // and name objects in the same order.
        assertEquals("4354,{\"data\":[{\"id\":\"7\",\"name\":\"Bo\"},{\"id\":\"8\",\"name\":\"Cy\"}]}",
                sent.get(sent.size() - 1));
    }
}
