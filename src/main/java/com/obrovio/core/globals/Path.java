package com.obrovio.core.globals;

import java.io.File;

/**
 * Folders of the app's storage.
 */
public class Path {

    /** A folder of the app's storage, created when missing. */
    private static String getAppDir(String name) {
        File dir = new File(Global._App.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getTemporaryDir() {
        return getAppDir("temp");
    }

    public static String getMediaDir() {
        return getAppDir("media");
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
