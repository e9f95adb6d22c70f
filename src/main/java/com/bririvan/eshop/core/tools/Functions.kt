package com.bririvan.eshop.core.tools

import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.bririvan.eshop.core.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

// Plain forms of the view extensions; kept apart from them because their JVM signatures are the same.

fun click(view: View, block: (View) -> Unit) = view.setOnClickListener { block(it) }

/**
 * The colour is resolved through the view's context, so it follows that context's configuration.
 */
fun color(view: View, @ColorRes id: Int): Int = ContextCompat.getColor(view.context, id)

fun loadImage(iv: ImageView, url: String) = iv.loadImage(url)

fun loadImageCenter(iv: ImageView, url: String) = iv.loadImageCenter(url)

fun loadHead(iv: ImageView, url: Int, skip: Boolean) = iv.loadHead(url, skip)

/** Round head image; [placeholder] null shows nothing while loading. */
fun loadHead(iv: ImageView, url: String?, skip: Boolean = false, signStr: String = "", placeholder: Int? = R.drawable.pic_default_nor) {
    // skip true bypasses the memory cache, so a changed image at the same url is fetched again.
    var options = RequestOptions().skipMemoryCache(skip).circleCrop()
    if (placeholder != null) options = options.placeholder(placeholder).error(placeholder)
    // Spaces around url are dropped before loading.
    Glide.with(iv).load(url?.trim()).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(iv)
}
