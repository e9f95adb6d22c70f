// Stand-in for Flexbox 1.0 (com.google.android.flexbox) FlexWrap: only the value this app uses.
package com.google.android.flexbox;

public final class FlexWrap {
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
