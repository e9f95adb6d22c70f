/*
 * Copies plain text to the system clipboard as the primary clip labelled "text", using the
 * application held by Utils.
 */
package com.bririvan.eshop.core.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Clipboard (Blankj AndroidUtilCode form). */
public final class ClipboardUtils {

    public static void copyText(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
