/*
 * Extension functions on ImageView that each build a Glide request. Each one first stores a new
 * RequestOptions in the shared ImageLoadUtil.option, chains placeholder, error and a shape or size
 * setting onto it, then loads the model into the receiving view.
 */
package com.bririvan.eshop.core.tools

import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bririvan.eshop.core.R
import com.bririvan.eshop.core.tools.ImageLoadUtil.option

object ImageLoadUtil {
    /**
     * Replaced by a new instance at the start of every loader below, so it holds the options of
     * the most recent call.
     */
    var option: RequestOptions? = null
}

/**
 * 加载用户头像
 **/
fun ImageView.loadHead(url: String?, skip: Boolean, signStr: String = "") {
    // skip = true makes this request bypass Glide's memory cache; circleCrop cuts the image to a
    // circle, and the same default drawable shows while loading and on error.
    option = RequestOptions()
    var options = option!!.skipMemoryCache(skip)
        .circleCrop()
        .placeholder(R.drawable.pic_default_nor)
        .error(R.drawable.pic_default_nor)
    // A null url stays null after ?.trim() and is passed to Glide as it is.
    Glide.with(this)
        .load(url?.trim())
        .apply(options)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

/**
 * 加载圆角图片
 **/
fun ImageView.loadCircle(url: String) {
    option = RequestOptions()
    // The corner radius is 10 pixels.
    var corners = RoundedCorners(10)
    var options = option!!
        .placeholder(R.drawable.main_img_loading)
        .error(R.drawable.main_img_loading)
        .transform(corners)
    Glide.with(this)
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade())
        .apply(options)
        .into(this)
}

/**
 * 加载用户头像
 **/
fun ImageView.loadHead(url: Int, skip: Boolean, signStr: String = "") {
    // Here url is a drawable resource id rather than a path.
    option = RequestOptions()
    var options = option!!.skipMemoryCache(skip)
        .circleCrop()
        .placeholder(R.drawable.pic_default_nor)
        .error(R.drawable.pic_default_nor)

    Glide.with(this)
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade())
        .apply(options)
        .into(this)
}

/**
 * 加载图片
 * @param url: 图片的路径
 */
fun ImageView.loadImage(url: String) {
    option = RequestOptions()
    // override(Target.SIZE_ORIGINAL) decodes at the image's own pixel size instead of the view's
    // size.
    var options = option!!
        .placeholder(R.drawable.main_img_loading)
        .error(R.drawable.main_img_loading)
        .override(Target.SIZE_ORIGINAL)
    Glide.with(this).load(url.trim())
        .apply(options)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

/**
 * 首页banner展示加载
 */
fun ImageView.loadImageBanner(url: String) {
    // dontAnimate turns off the cross-fade, so banner slides swap without a fade.
    option = RequestOptions()
    Glide.with(this).load(url.trim())
        .apply(
            option!!
                .placeholder(R.drawable.banner_img_loading)
                .error(R.drawable.banner_img_loading)
                .override(Target.SIZE_ORIGINAL)
                .dontAnimate()
        )
        .into(this)
}

/**
 * 加载图片
 */
fun ImageView.loadImage(bitmap: Bitmap) {
    // No placeholder or error drawable is set; centerInside scales the bitmap down to fit the view
    // without cropping.
    option = RequestOptions()
    Glide.with(this)
        .load(bitmap)
        .apply(option!!.centerInside())
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

/**
 * 加载图片,居中展示
 * @param url: 图片的路径
 */
fun ImageView.loadImageCenter(url: String) {
    option = RequestOptions()
    Glide.with(this).load(url.trim())
        .apply(
            option!!
                .placeholder(R.drawable.main_img_loading)
                .error(R.drawable.main_img_loading)
                .centerInside()
        )
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

/**
 * 加载图片,居中展示
 * @param url: 图片的路径
 */
fun ImageView.loadImageCenter(url: String, circle: Boolean) {
    option = RequestOptions()
    // Uses the user head default drawable and crops the result to a circle.
    Glide.with(this).load(url.trim())
        .apply(
            option!!
                .placeholder(R.drawable.user_head_defult)
                .error(R.drawable.user_head_defult)
                .circleCrop()
        )
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

/**
 * 加载图片,居中展示
 * @param url: 图片的路径
 */
fun ImageView.loadImageCenter(url: Int, circle: Boolean) {
    option = RequestOptions()
    // url is a drawable resource id, shown circle-cropped with the loading drawable as
    // placeholder.
    Glide.with(this).load(url)
        .apply(
            option!!
                .placeholder(R.drawable.main_img_loading)
                .error(R.drawable.main_img_loading)
                .circleCrop()
        )
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

/**
 * 加载图片
 * @param url: 图片的路径
 */
fun ImageView.loadImage(url: String, placeholder: Int, error: Int) {
    option = RequestOptions()
    // Placeholder and error are caller-supplied drawable ids; centerCrop fills the view and trims
    // whatever overflows.
    var options = option!!
        .placeholder(placeholder)
        .error(error)
        .centerCrop()
    Glide.with(this).load(url.trim())
        .apply(options)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

/**
 * 加载图片
 * @param url: 图片的路径
 */
fun ImageView.loadPhoto(url: String?) {
    option = RequestOptions()
    var options = option!!
        .placeholder(R.drawable.main_img_loading)
        .error(R.drawable.main_img_loading)
        .override(Target.SIZE_ORIGINAL)
    // url must be non-null, because a null value throws NullPointerException before Glide is
    // called.
    Glide.with(this).load(url!!.trim())
        .apply(options)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}
