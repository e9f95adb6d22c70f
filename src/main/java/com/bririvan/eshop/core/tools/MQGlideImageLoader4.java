/*
 * Adapts Meiqia's image-loader interface to Glide 4. displayImage loads a path into an ImageView
 * tied to the activity's lifecycle. downloadImage fetches a bitmap using the application context
 * and hands it to a listener. Listener callbacks are skipped when the listener is null.
 */
package com.bririvan.eshop.core.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.meiqia.meiqiasdk.imageloader.MQImageLoader;

/** Meiqia's image loader done with Glide 4. */
public class MQGlideImageLoader4 extends MQImageLoader {

    @Override
    public void displayImage(Activity activity, final ImageView imageView, final String path, int loadingResId, int failResId,
                             int width, int height, final MQDisplayImageListener listener) {
        // Glide clears requests tied to the activity when that activity is destroyed. override
        // fixes the decode size to width by height.
        Glide.with(activity).load(path)
                .apply(new RequestOptions().placeholder(loadingResId).error(failResId).override(width, height).dontAnimate())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable. The Meiqia listener
                        // hears nothing when display fails.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) listener.onSuccess(imageView, path);
                        // Returning false lets Glide set the drawable into the view after the
                        // success callback.
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void downloadImage(Context context, final String path, final MQDownloadImageListener listener) {
        // The application context keeps the download alive beyond any activity, and SimpleTarget
        // receives the bitmap at its original size.
        Glide.with(context.getApplicationContext()).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (listener != null) listener.onSuccess(path, resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (listener != null) listener.onFailed(path);
            }
        });
    }
}
