/*
 * Adapts the banner library's image loader to this module's loadImageBanner extension, so banner
 * slides use Glide.
 */
package com.bririvan.eshop.core.tools

import android.content.Context
import android.widget.ImageView

import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView) {
        imageView.loadImageBanner(path as String)
    }
}
