// Stand-in for Flexbox 1.0 (com.google.android.flexbox) FlexDirection: only the value this app uses.
package com.google.android.flexbox;

public final class FlexDirection {
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
