package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for ShareSDK (not the share service): hands out platforms whose shares fail as with no client app. */
public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    /** The dev info configures the platform client, which this stand-in never reaches. */
    public static void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
    }
}
