// Stand-in for Banner 1.x's com.youth.banner.BannerConfig (the values this app passes).
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
