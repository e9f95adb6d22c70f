package cn.sharesdk.wechat.friends;

/** Stand-in for ShareSDK's Wechat platform (not the share service): only its name, for ShareSDK.getPlatform. */
public class Wechat {
    public static final String NAME = "Wechat";
}
