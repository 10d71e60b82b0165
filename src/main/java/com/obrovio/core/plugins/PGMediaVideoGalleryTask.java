/*
 * Wraps one media file and its batch bookkeeping in a Runnable so that the work can be queued on a
 * thread pool. When run, it hands all of its captured values unchanged to the plugin's video
 * gallery handler.
 */
package com.obrovio.core.plugins;

import com.obrovio.core.plugins.media.MediaHelper;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public final class PGMediaVideoGalleryTask implements Runnable {
    private final PGMediaPlugin plugin;
    private final MediaHelper.MediaFile file;
    private final int index;
    /**
     * The progress and error arrays and the list are held by reference and never copied. Anything
     * the handler writes into them is therefore seen by every holder of the same objects.
     */
    private final float[] progress;
    private final int count;
    private final boolean thumbnail;
    private final List list;
    private final Exception[] errors;
    private final ThreadPoolExecutor executor;

    public PGMediaVideoGalleryTask(PGMediaPlugin plugin, MediaHelper.MediaFile file, int index, float[] progress, int count, boolean thumbnail, List list, Exception[] errors, ThreadPoolExecutor executor) {
        this.plugin = plugin;
        this.file = file;
        this.index = index;
        this.progress = progress;
        this.count = count;
        this.thumbnail = thumbnail;
        this.list = list;
        this.errors = errors;
        this.executor = executor;
    }

    @Override
    public final void run() {
        plugin.processVideoGalleryResponse(this.file, this.index, this.progress, this.count, this.thumbnail, this.list, this.errors, this.executor);
    }
}
