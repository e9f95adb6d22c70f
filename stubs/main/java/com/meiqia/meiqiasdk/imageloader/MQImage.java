package com.meiqia.meiqiasdk.imageloader;

/** Stand-in for Meiqia's MQImage (not the chat service): holds the image loader the chat screens would use. */
public class MQImage {
    private static MQImageLoader imageLoader;

    public static void setImageLoader(MQImageLoader loader) {
        imageLoader = loader;
    }
}
