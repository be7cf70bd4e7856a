/*
 * Static helpers for disk usage: a recursive folder size with an optional name filter, a
 * binary-unit size formatter, and a recursive delete of a folder's contents.
 */
package com.braronor.spi.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSysUtils {

    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

    /**
     * Human-readable size in steps of 1024, e.g. 1536 bytes with 2 decimals gives "1.50 KB".
     */
    public static String formatSize(long bytes, int decimals) {
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the size is below 1024 or the unit reaches TB, so 2048 TB with 2
        // decimals gives "2048.00 TB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Plain bytes skip the decimals: 512 gives "512 B".
        if (unit == 0) {
            return bytes + " " + UNITS[0];
        }
        return String.format("%." + decimals + "f %s", size, UNITS[unit]);
    }

    public static long getFolderSize(File folder) {
        return getFolderSize(folder, new ArrayList<String>());
    }

    /**
     * Bytes of all files below the folder, skipping entries whose name is in exclude.
     */
    public static long getFolderSize(File folder, List<String> exclude) {
        long size = 0;
        File[] files = folder.listFiles();
        // listFiles gives null for a plain file or a folder it cannot read; a file counts its own
        // length, and anything else counts 0.
        if (files == null) {
            return folder.isFile() ? folder.length() : 0;
        }
        for (File file : files) {
            // Names are matched at every depth, since the same list is passed down.
            if (exclude.contains(file.getName())) {
                continue;
            }
            size += file.isDirectory() ? getFolderSize(file, exclude) : file.length();
        }
        return size;
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void clearFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Contents go first because a folder is only deleted once it is empty; failed deletes
            // are ignored.
            if (file.isDirectory()) {
                clearFolder(file);
            }
            file.delete();
        }
    }
}
