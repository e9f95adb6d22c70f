package com.luck.picture.lib.config;

/** Stand-in for PictureSelector's PictureConfig (not the library): selection modes. */
public class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
}
