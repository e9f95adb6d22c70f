package com.bririvan.eshop.core.tools;

import java.io.File;
import java.util.Locale;

/** Folder size and removal (Blankj AndroidUtilCode form). */
public final class FileUtils {

    /** Size of everything under dirPath, e.g. "1.50MB"; "" if it is not a folder. */
    public static String getDirSize(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) return "";
        double size = length(dir);
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Stops at GB: 3221225472 bytes gives "3.00GB", and larger sizes stay in GB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.getDefault(), "%.2f%s", size, units[i]);
    }

    /** Deletes dirPath and everything in it; true if it is gone (or never was). */
    public static boolean deleteDir(String dirPath) {
        return delete(new File(dirPath));
    }

    private static long length(File f) {
        if (!f.isDirectory()) return f.length();
        long sum = 0;
        File[] files = f.listFiles();
        // listFiles is null when the folder can't be read, and it then counts as empty.
        if (files != null) for (File c : files) sum += length(c);
        return sum;
    }

    private static boolean delete(File f) {
        if (!f.exists()) return true;
        File[] files = f.listFiles();
        // Children go first, since a folder must be empty to be deleted. One failure stops the
        // rest.
        if (files != null) for (File c : files) if (!delete(c)) return false;
        return f.delete();
    }
}
