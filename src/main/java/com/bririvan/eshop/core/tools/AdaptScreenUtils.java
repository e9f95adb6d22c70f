package com.bririvan.eshop.core.tools;

import android.content.res.Resources;

/** Sizes given in pt (1/72 inch) turned into pixels (Blankj AndroidUtilCode form). */
public final class AdaptScreenUtils {

    public static int pt2Px(float ptValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10pt at xdpi 420 is 58.3, giving
        // 58.
        return (int) (ptValue * Resources.getSystem().getDisplayMetrics().xdpi / 72f + 0.5f);
    }
}
