/*
 * Runs the PGMedia plugin's GetVideosFromGallery action end to end under Robolectric. Each content
 * URI is backed by an in-memory stream registered on the shadow content resolver. pick executes
 * the action, checks the picker intent the plugin started, returns a ClipData holding the URIs as
 * the activity result, and waits for the plugin's answer. Each picked video is expected to be
 * copied into the media directory, and its uri, path and thumbnail are reported. If any URI cannot
 * be read, the whole call answers with an error.
 */
package com.obrovio.core.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.obrovio.core.MainActivity;
import com.obrovio.core.PluginCall;
import com.obrovio.core.globals.Path;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.cordova.CordovaViews;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PGMediaPluginTest {

    @Test
    public void picksVideosFromTheGalleryIntoTheAppsStorage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Uri first = Uri.parse("content://media/external/video/media/31");
        Uri second = Uri.parse("content://media/external/video/media/32");
        shadowOf(activity.getContentResolver()).registerInputStream(first, new ByteArrayInputStream("video 31".getBytes(StandardCharsets.UTF_8)));
        shadowOf(activity.getContentResolver()).registerInputStream(second, new ByteArrayInputStream("video 32".getBytes(StandardCharsets.UTF_8)));

        PluginResult result = pick(activity, first, second);

        JSONArray files = new JSONArray(result.getMessage());
        assertEquals(2, files.length());
        // Results keep the picking order: index 0 is media 31 and index 1 is media 32, so "3" + (i
        // + 1) builds both the expected uri and the expected content.
        for (int i = 0; i < 2; i++) {
            JSONObject file = files.getJSONObject(i);
            File video = new File(file.getString("path"));
            assertEquals("content://media/external/video/media/3" + (i + 1), file.getString("uri"));
            assertEquals(new File(Path.getMediaDir()), video.getParentFile());
            assertEquals("video 3" + (i + 1), FileUtils.readFileToString(video, StandardCharsets.UTF_8));
            // A thumbnail file is expected for each video because pick passes {"thumbnail":true}
            // as the action's argument.
            assertTrue(new File(file.getString("thumbnail")).exists());
        }

        // The second URI has no registered stream, so the call fails as a whole with ERROR, even
        // though the first video could be copied.
        PluginResult error = pick(activity, first, Uri.parse("content://media/external/video/media/404"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
    }

    private static PluginResult pick(MainActivity activity, Uri... uris) throws Exception {
        PluginCall call = new PluginCall();
        // The action only launches the picker; the plugin answers later, once the activity result
        // comes back, which is why the call is awaited after receiveResult.
        CordovaViews.appView(activity).getPluginManager().getPlugin("PGMedia")
                .execute("GetVideosFromGallery", new JSONArray("[{\"thumbnail\":true}]"), call);

        // The intent the plugin launched must ask for any video type and allow several items to be
        // selected.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // newRawUri takes the first URI and the rest are added as further items, so uris must hold
        // at least one element.
        ClipData clip = ClipData.newRawUri("videos", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // This delivers RESULT_OK and the clip to whoever started the picker, in the same way the
        // system would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data);
        return call.await();
    }
}
