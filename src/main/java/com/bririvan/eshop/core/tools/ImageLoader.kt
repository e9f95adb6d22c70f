/*
 * Supplies images to the popup image viewer through Glide. loadImage shows each uri at its
 * original pixel size, with a loading drawable. getImageFile downloads the same uri and returns
 * the cached file. Any failure there is printed and null is returned.
 */
package com.bririvan.eshop.core.tools

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.bririvan.eshop.core.R

import java.io.File

class ImageLoader : XPopupImageLoader {
    override fun loadImage(position: Int, uri: Any, imageView: ImageView) {
        var option = RequestOptions()
        var options = option
            .placeholder(R.drawable.main_img_loading)
            .error(R.drawable.main_img_loading)
            .override(Target.SIZE_ORIGINAL)
        Glide.with(imageView).load(uri).apply(options).into(imageView)
    }

    override fun getImageFile(context: Context, uri: Any): File? {
        try {
            // submit().get() blocks the calling thread until the download finishes or fails.
            return Glide.with(context).downloadOnly().load(uri).submit().get();
        } catch ( e:Exception) {
            e.printStackTrace();
        }
        return null;
    }
}
