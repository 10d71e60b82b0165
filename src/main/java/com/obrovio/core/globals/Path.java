package com.obrovio.core.globals;

import java.io.File;

/**
 * Folders of the app's storage.
 */
public class Path {

    public static String getTemporaryDir() {
        File dir = new File(Global._App.getFilesDir(), "temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getMediaDir() {
        File dir = new File(Global._App.getFilesDir(), "media");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getChangesDir() {
        return new File(Global._App.getFilesDir(), "changes").getAbsolutePath();
    }

    /** Thumbnails of a file stay in "thumbnails" beside it. */
    public static String getThumbnailDirByPath(String filePath) {
        return new File(new File(filePath).getParentFile(), "thumbnails").getAbsolutePath();
    }

    public static String getThumbnailPath(String filePath) {
        return new File(getThumbnailDirByPath(filePath), new File(filePath).getName()).getAbsolutePath();
    }
}
