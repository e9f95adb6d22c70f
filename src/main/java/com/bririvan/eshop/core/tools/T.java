package com.bririvan.eshop.core.tools;

import android.content.Context;
import android.widget.Toast;

/** Toasts on the calling thread; type 1 = success, 2 = hint, 3 = failure (shown longer). */
public final class T {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg, int type) {
        // Only type 3 shows long. Types 1 and 2 look the same here.
        Toast.makeText(context, msg, type == 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
