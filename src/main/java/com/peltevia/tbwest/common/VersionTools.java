package com.peltevia.tbwest.common;

import android.os.Environment;

import java.io.File;

/**
 * Clean-up of data left behind by older versions of the app.
 */
public class VersionTools {

    /**
     * Deletes the video folder older versions used, {@code <external storage root>/ttbox/movie}.
     * Current versions keep videos under DCIM/ttbox/movie, which is left alone. Never throws.
     */
    public static void clearOldVideoDir() {
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root == null) {
                return;
            }
            File dir = new File(root, "ttbox" + File.separator + "movie");
            if (dir.exists()) {
                deleteRecursively(dir);
            }
        } catch (Exception e) {
            // Clean-up is best effort; a missing permission or storage must not stop the caller.
        }
    }

    /**
     * Children are deleted before their directory, since File.delete fails on a non-empty one;
     * failed deletes are ignored.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null on an I/O error or missing permission; the directory then
            // stays, because it is not empty.
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }
}
