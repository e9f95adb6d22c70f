package com.bririvan.eshop.core.tools;

/** App paths (Blankj AndroidUtilCode form). */
public final class PathUtils {

    public static String getInternalAppFilesPath() {
        // The app's private files folder, which needs no storage permission.
        return Utils.getApp().getFilesDir().getAbsolutePath();
    }
}
