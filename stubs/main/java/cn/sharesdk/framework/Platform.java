package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Stand-in for ShareSDK's Platform (not the share service). No platform client app can be reached,
 * so every share ends in the error the real SDK gives when the client is absent; with no action
 * listener set (the app sets none) that error is only logged. It never reports a success.
 */
public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public void share(ShareParams params) {
        Log.e("ShareSDK", "share to " + name + " failed", new IllegalStateException(name + " client does not exist"));
    }

    public static class ShareParams {
        private int shareType;
        private String title, text, url, imageUrl, titleUrl, imagePath;
        private String[] imageArray;
        private Bitmap imageData;

        public int getShareType() { return shareType; }
        public void setShareType(int shareType) { this.shareType = shareType; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public String getTitleUrl() { return titleUrl; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public String[] getImageArray() { return imageArray; }
        public void setImageArray(String[] imageArray) { this.imageArray = imageArray; }
        public Bitmap getImageData() { return imageData; }
        public void setImageData(Bitmap imageData) { this.imageData = imageData; }
        public String getImagePath() { return imagePath; }
        public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    }
}
