/*
 * Robolectric tests of the photo commands 788 (camera) and 789 (album). Each takes JSON with a
 * path directory and an imageName, and starts an activity for a result. On RESULT_OK the picture
 * is written to path/imageName and "command,absolutePath" is sent. A cancelled camera or an empty
 * path is answered with an empty payload. takePhoto sends the camera command and returns the
 * started capture intent, so a test can play the camera's part.
 */
package com.alvelix.plugin.customize.takePhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoMgrTest {
    private ShadowActivity.IntentForResult takePhoto(PluginMgr mgr, File dir) {
        // The directory is put into the JSON unescaped, which works for paths without quotes or
        // backslashes.
        TestHost.invoke(788, "{\"path\":\"" + dir + "\",\"imageName\":\"me.jpg\"}");
        ShadowActivity.IntentForResult camera = shadowOf(mgr).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        return camera;
    }

    @Test
    public void cameraPictureIsCompressedIntoThePath() throws Exception {
        PluginMgr mgr = TestHost.start();
        File dir = new File(mgr.getFilesDir(), "photos");
        ShadowActivity.IntentForResult camera = takePhoto(mgr, dir);
        // The plugin names the file the camera must write through EXTRA_OUTPUT. The test fills it
        // with a 32 by 24 JPEG as a camera would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = mgr.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the plugin must read the picture from its own
        // output uri.
        shadowOf(mgr).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestHost.idle(0);
        File photo = new File(dir, "me.jpg");
        assertTrue(TestHost.sent().contains("788," + photo.getAbsolutePath()));
        // A non-empty file shows that the compressed picture was actually written.
        assertTrue(photo.length() > 0);
    }

    @Test
    public void albumPictureIsCompressedIntoThePath() throws Exception {
        PluginMgr mgr = TestHost.start();
        File dir = new File(mgr.getFilesDir(), "photos");
        TestHost.invoke(789, "{\"path\":\"" + dir + "\",\"imageName\":\"album.jpg\"}");
        ShadowActivity.IntentForResult album = shadowOf(mgr).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picked = new File(mgr.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The album returns the chosen picture as the data uri of the result intent, here a file
        // uri in the cache directory.
        shadowOf(mgr).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestHost.idle(0);
        File photo = new File(dir, "album.jpg");
        assertTrue(TestHost.sent().contains("789," + photo.getAbsolutePath()));
        assertTrue(photo.length() > 0);
    }

    @Test
    public void cancelledCameraAndMissingPathAnswerEmpty() {
        PluginMgr mgr = TestHost.start();
        ShadowActivity.IntentForResult camera = takePhoto(mgr, new File(mgr.getFilesDir(), "photos"));
        shadowOf(mgr).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // An empty path is answered at once with "789,", next to the "788," caused by the
        // cancelled camera.
        TestHost.invoke(789, "{\"path\":\"\",\"imageName\":\"me.jpg\"}");
        assertTrue(TestHost.sent().contains("788,"));
        assertTrue(TestHost.sent().contains("789,"));
    }
}
