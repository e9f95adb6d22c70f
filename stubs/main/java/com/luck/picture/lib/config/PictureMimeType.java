package com.luck.picture.lib.config;

/** Stand-in for PictureSelector's PictureMimeType (not the library). */
public class PictureMimeType {
    public static final String PNG = ".png";

    public static int ofImage() {
        return 1;
    }
}
