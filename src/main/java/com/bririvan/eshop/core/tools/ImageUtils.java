/*
 * Saves bitmaps to files at full quality and loads them back. save reports false instead of
 * throwing when the bitmap is unusable, the folder can't be made or the write fails.
 */
package com.bririvan.eshop.core.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Bitmap files (Blankj AndroidUtilCode form). */
public final class ImageUtils {

    public static boolean save(Bitmap src, String filePath, Bitmap.CompressFormat format) {
        return save(src, filePath, format, false);
    }

    /** Writes src to filePath, creating its folders; recycle frees src afterwards. */
    public static boolean save(Bitmap src, String filePath, Bitmap.CompressFormat format, boolean recycle) {
        if (src == null || src.isRecycled()) return false;
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
        boolean ok;
        try (OutputStream os = new FileOutputStream(file)) {
            // The 100 quality matters for JPEG and WEBP. PNG ignores it.
            ok = src.compress(format, 100, os);
        } catch (IOException e) {
            ok = false;
        }
        // Recycling happens even when saving failed, so with recycle true src must not be used
        // after the call.
        if (recycle && !src.isRecycled()) src.recycle();
        return ok;
    }

    public static Bitmap getBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }
}
