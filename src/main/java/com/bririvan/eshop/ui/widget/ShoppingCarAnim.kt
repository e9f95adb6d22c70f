/*
 * Flies a round copy of a drawable from a product image to a cart icon, along a curved path in the
 * activity's window, then removes the copy and calls animationEnd. setAnim adds a temporary
 * ImageView to the decor view and drives its translation from a ValueAnimator that walks a
 * PathMeasure. All callers share one instance obtained through get(). setAnim returns that same
 * instance, so animationEnd can be assigned after the call, and that one callback serves every
 * animation.
 */
package com.bririvan.eshop.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class ShoppingCarAnim private constructor() {

    var animationEnd: (() -> Unit)? = null

    fun setAnim(drawable: Drawable,
                activity: Activity,
                car:ImageView,img:ImageView
    ) : ShoppingCarAnim{
        val mPos = FloatArray(2)
        val moveImage = ImageView(activity)
        // When the activity is destroyed or finishing, nothing is drawn, but the shared instance
        // is still returned.
        if (!activity.isDestroyed && !activity.isFinishing ) {
            Glide.with(activity).load(drawable).apply(RequestOptions().circleCrop()).into(moveImage)
            // The moving image is 100 by 100 pixels.
            moveImage.layoutParams = ConstraintLayout.LayoutParams(
                100, 100
            )
            val rootView = activity.window.decorView as ViewGroup
            rootView.addView(moveImage)

            val startLoc = IntArray(2)
            img.getLocationInWindow(startLoc)

            val endloc = IntArray(2)
            car.getLocationInWindow(endloc)

            // Starts a quarter of the image's size in from its top-left corner, using integer
            // division. Example: image at (40, 200), 200 by 120, gives a start of (90, 230).
            val startX = startLoc[0].toFloat() + img.width / 4
            val startY = startLoc[1].toFloat() + img.height / 4

            // The end point uses the same quarter offset on the cart icon.
            val toX = (endloc[0] + car.width / 4).toFloat()
            val toY = (endloc[1] + car.height / 4).toFloat()

            val path = Path()
            path.moveTo(startX, startY)
            // The control point is at the horizontal midpoint but at the start's height, so the
            // path leaves level and then bends toward the cart. Example: from (90, 230) to (600,
            // 1500), the control point is (345, 230).
            path.quadTo((startX + toX) / 2, startY, toX, toY);//使用二次贝塞尔曲线：注意第一个起始坐标越大，贝塞尔曲线的横向距离就会越大
            val mPathMeasure = PathMeasure(path, false)
            // Animating distance along the path from 0 to its length, with a linear interpolator,
            // moves the image at a steady speed for 800 ms.
            val animator = ValueAnimator.ofFloat(0f, mPathMeasure.length)
            animator.duration = 800
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener {
                val value = (it as ValueAnimator).animatedValue as Float
                // The path point is in window coordinates from getLocationInWindow and is used
                // directly as the translation.
                mPathMeasure.getPosTan(value, mPos, null)//mPos此时就是中间距离点的坐标值
                moveImage.translationX = mPos[0]
                moveImage.translationY = mPos[1]
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // The temporary view is removed before the callback runs.
                    rootView.removeView(moveImage)
                    animationEnd?.let { it() }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            animator.start()
        }
        return ShoppingCarAnim.get()
    }

    companion object {

        private var instance: ShoppingCarAnim? = null

        private fun setInstance(instance: ShoppingCarAnim) {
            this.instance = instance
        }

        private fun getInstance(): ShoppingCarAnim? {
            if (instance == null) {
                instance = ShoppingCarAnim()
            }
                return instance
        }

        /**
         * Never null, because getInstance creates the instance on the first call.
         */
        fun get(): ShoppingCarAnim {
            return getInstance()!!
        }
    }

}
