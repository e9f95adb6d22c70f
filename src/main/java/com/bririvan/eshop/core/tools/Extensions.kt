/*
 * Kotlin extensions for views, lists, strings and Rx disposables. Most are thin wrappers over one
 * platform or library call, so call sites read fluently.
 */
package com.bririvan.eshop.core.tools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.ImageView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The listener ignores its own View argument and passes the receiver typed as T, so block gets the
 * concrete view type without casting.
 */
fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener { block(this) }

/** VISIBLE <-> GONE. */
fun View.toggleVisibility() {
    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
}

/** Vertical list, or a grid of [spanCount] columns (staggered if [isStaggered]). */
fun RecyclerView.vertical(spanCount: Int = 0, isStaggered: Boolean = false): RecyclerView {
    layoutManager = when {
        // spanCount 0 means a linear list, and isStaggered is then ignored. For example,
        // vertical(2, true) gives a two-column staggered grid.
        spanCount == 0 -> LinearLayoutManager(context)
        isStaggered -> StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        else -> GridLayoutManager(context, spanCount)
    }
    return this
}

/** Draws the measured view into a new bitmap. */
fun View.toBitmap(): Bitmap =
    Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

fun ImageView.drawable(@DrawableRes id: Int) = setImageResource(id)

fun View.dimenPx(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

/**
 * Characters from start up to, but not including, end are swapped. For example,
 * "abcdef".replaceContent(1, 3, "X") gives "aXdef".
 */
fun String.replaceContent(start: Int, end: Int, replacement: String): String = replaceRange(start, end, replacement)

fun Disposable.addto(c: CompositeDisposable) {
    c.add(this)
}

/**
 * Passes the same resource for both image arguments of the three-argument loadImage.
 */
fun ImageView.loadImage(url: String, placeholderResId: Int) = loadImage(url, placeholderResId, placeholderResId)
