/*
 * Lets the page pick videos from the device and copies them into the app's media folder. execute
 * stores the call and whether thumbnails are wanted, then opens the system picker.
 * onActivityResult collects the picked URIs and hands each one to a task on a two-thread pool.
 * Every task gets the same shared list, progress counter, error slot and executor, which are the
 * arguments processVideoGalleryResponse takes. The call is answered once, when the last video is
 * done.
 */
package com.obrovio.core.plugins;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.obrovio.core.globals.Path;
import com.obrovio.core.plugins.media.MediaHelper;
import com.obrovio.core.util.ImageHelper;
import com.obrovio.utils.serializer.JsonHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin for media: videos picked from the gallery, kept in the app's storage.
 */
public class PGMediaPlugin extends BasePlugin {
    private static final int REQUEST_VIDEO_GALLERY = 1;

    /**
     * Gson fills it from the first argument, e.g. {"thumbnail": true}, and a missing field stays
     * false.
     */
    private class VideoGalleryRequest {
        boolean thumbnail;
    }

    /** Whether the videos of the current request get thumbnails. */
    private boolean thumbnail;

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Kept in the field because the answer is sent later, from onActivityResult or a worker
        // thread.
        this.callbackContext = callbackContext;
        Log.d("Plugin", action);

        try {
            if (action.equals("GetVideosFromGallery")) {
                // With no arguments the request is null and thumbnails stay off.
                VideoGalleryRequest request = args.length() > 0
                        ? (VideoGalleryRequest) JsonHelper.fromJson(args.getString(0), VideoGalleryRequest.class) : null;
                thumbnail = request != null && request.thumbnail;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                        .setType("video/*")
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                // Passing this plugin makes Cordova route the picker's result to its
                // onActivityResult with the same request code.
                cordova.startActivityForResult(this, intent, REQUEST_VIDEO_GALLERY);
                return true;
            }
        } catch (Exception e) {
            this.error(callbackContext, action, e);
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_VIDEO_GALLERY) {
            return;
        }

        List<Uri> uris = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // With several videos picked, the URIs come in ClipData. A single pick may come only
            // in getData().
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (intent.getData() != null) {
                uris.add(intent.getData());
            }
        }

        if (uris.isEmpty()) {
            sendErrorResponse(callbackContext, CommonError.GenericError.value, "No video selected");
            return;
        }

        int count = uris.size();
        // Pre-filled with nulls so each task can set its own index. This keeps the reply in
        // picking order, whichever task ends first.
        List<MediaHelper.MediaFile> list = Collections.synchronizedList(new ArrayList<>(Collections.nCopies(count, (MediaHelper.MediaFile) null)));
        ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // One-element arrays serve as shared, lockable holders for the tasks: progress counts
        // finished videos and errors keeps a failure.
        float[] progress = new float[1];
        Exception[] errors = new Exception[1];

        for (int i = 0; i < count; i++) {
            executor.execute(new PGMediaVideoGalleryTask(this, new MediaHelper.MediaFile(uris.get(i).toString()), i, progress, count, thumbnail, list, errors, executor));
        }
    }

    /**
     * Copies one picked video into the app's storage (with its thumbnail when asked) and puts it
     * at its index of the shared list, or keeps the failure in errors[0]. progress[0] counts the
     * videos done: the last one answers the call and shuts the executor down.
     */
    public void processVideoGalleryResponse(MediaHelper.MediaFile file, int index, float[] progress, int count, boolean thumbnail, List list, Exception[] errors, ThreadPoolExecutor executor) {
        try {
            // The time and the index together name the copy, so two videos of one pick do not
            // collide when they start in the same millisecond.
            File target = new File(Path.getMediaDir(), System.currentTimeMillis() + "_" + index + ".mp4");

            try (InputStream in = getActivity().getContentResolver().openInputStream(Uri.parse(file.getUri()))) {
                // openInputStream can give null, so that case is turned into a failure of this
                // video.
                if (in == null) {
                    throw new Exception("Cannot read " + file.getUri());
                }
                FileUtils.copyInputStreamToFile(in, target);
            }

            file.setPath(target.getAbsolutePath());
            if (thumbnail) {
                file.setThumbnail(ImageHelper.saveThumbnail(target.getAbsolutePath()));
            }
            list.set(index, file);
        } catch (Exception e) {
            synchronized (errors) {
                errors[0] = e;
            }
        }

        boolean last;
        synchronized (progress) {
            // Counting finished tasks under the lock, failed ones included, lets exactly one task
            // see the count reach count. For example, with 3 videos the third increment gives 3 >=
            // 3.
            last = ++progress[0] >= count;
        }

        if (last) {
            if (errors[0] != null) {
                error(callbackContext, "GetVideosFromGallery", errors[0]);
            } else {
                try {
                    callbackContext.success(new JSONArray(JsonHelper.toJson(list)));
                } catch (JSONException e) {
                    error(callbackContext, "GetVideosFromGallery", e);
                }
            }
            // Shutting down here lets the pool's two threads end, since each pick makes a new
            // pool.
            executor.shutdown();
        }
    }
}
