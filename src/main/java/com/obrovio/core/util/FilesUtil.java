/*
 * Small file helpers: exists treats a null path as absent, and createDirectory can wipe and
 * recreate a folder.
 */
package com.obrovio.core.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FilesUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates the folder: replace empties an existing one first; recursive creates missing
     * parents too.
     */
    public static void createDirectory(String path, boolean replace, boolean recursive) throws IOException {
        File dir = new File(path);

        if (replace && dir.exists()) {
            FileUtils.deleteDirectory(dir);
        }

        // mkdir returns false when the folder already exists, so the call fails only if the path
        // is still not a directory afterwards.
        if (!(recursive ? dir.mkdirs() : dir.mkdir()) && !dir.isDirectory()) {
            throw new IOException("Cannot create " + path);
        }
    }
}
