/*
 * Installs a process-wide handler for uncaught exceptions. It formats the crash time, thread name
 * and stack trace, saves them to a timestamped file in the given folder and passes the same text
 * to the listener. It then hands the exception to whichever handler was installed before, so
 * existing crash behaviour still follows.
 */
package com.bririvan.eshop.core.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Uncaught-exception handler that writes a crash log and tells a listener (Blankj 1.2x form). */
public final class CrashUtils {

    public interface OnCrashListener {
        void onCrash(String crashInfo, Throwable e);
    }

    public static void init(String crashDirPath, OnCrashListener listener) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
            String info = "Crash time: " + time + "\nThread: " + t.getName() + "\n" + sw;
            File dir = new File(crashDirPath);
            // Writing is skipped if the folder is neither present nor creatable, and write errors
            // are swallowed, so the listener and the previous handler still run.
            if (dir.isDirectory() || dir.mkdirs()) {
                try (FileWriter w = new FileWriter(new File(dir, "crash_" + time + ".txt"))) {
                    w.write(info);
                } catch (Exception ignored) {
                }
            }
            if (listener != null) listener.onCrash(info, e);
            if (previous != null) previous.uncaughtException(t, e);
        });
    }
}
