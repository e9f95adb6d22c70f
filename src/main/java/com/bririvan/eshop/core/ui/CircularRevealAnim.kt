/*
 * Grows or shrinks a view as a circle centred on another view, leaving it VISIBLE after show and
 * GONE after hide. Both paths go through actionOtherVisible, which measures the views in window
 * coordinates and sizes the circle to reach the animated view's farthest corner. It then runs a
 * decelerating animator for DURATION ms.
 */
package com.bririvan.eshop.core.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.DecelerateInterpolator

class CircularRevealAnim {

    /**
     * Shared by all instances and read each time an animation starts.
     */
    companion object {
        /**
         * 水波纹持续时间
         */
        var DURATION = 300L
            private set
    }

    /**
     * Read when the animation ends, so a listener set during the animation is still called; when
     * it is null the callback is skipped.
     */
    private var mListener: AnimListener? = null

    /**
     * 水波纹的 展开/折叠
     */
    private fun actionOtherVisible(isShow: Boolean, triggerView: View, animView: View) {
        // createCircularReveal needs API 21; older devices get the end state and the callback at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (isShow) {
                animView.visibility = View.VISIBLE
                mListener?.onShowAnimationEnd()
            } else {
                animView.visibility = View.GONE
                mListener?.onHideAnimationEnd()
            }
            return
        }
        /** 找到中心view */
        val triggerRect = IntArray(2)
        // Both views are located in the same window frame, so their positions can be compared
        // across parents.
        triggerView.getLocationInWindow(triggerRect)
        val triggerCenterX = triggerRect[0] + triggerView.width / 2
        val triggerCenterY = triggerRect[1] + triggerView.height / 2
        /** 找到画水波纹的view */
        val animRect = IntArray(2)
        animView.getLocationInWindow(animRect)
        val animCenterX = animRect[0] + animView.width / 2
        val animCenterY = animRect[1] + animView.height / 2

        /** 中心点距离两个view的最大距离 */
        val dx = if (triggerCenterX < animCenterX) {
            animView.width + animRect[0] - triggerCenterX
        } else {
            triggerCenterX - animRect[0]
        }
        val dy = if (triggerCenterY < animCenterY) {
            animView.height + animRect[1] - triggerCenterY
        } else {
            triggerCenterY - animRect[1]
        }
        var endRadius = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        /** 水波纹半径的变换范围，开始，结束 */
        var startRadius = 0f
        // The call below swaps these back, so show runs from 0 to the full radius and hide from
        // the full radius to 0.
        if (isShow) {
            startRadius = endRadius
            endRadius = 0f
        }

        // The centre is passed in animView's own coordinates, as createCircularReveal expects.
        val anim = ViewAnimationUtils.createCircularReveal(animView, triggerCenterX - animRect[0], triggerCenterY - animRect[1], endRadius, startRadius)
        // The view is visible during hide too; its final visibility is set when the animation
        // ends.
        animView.visibility = View.VISIBLE
        anim.duration = DURATION
        anim.interpolator = DecelerateInterpolator()
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (isShow) {
                    animView.visibility = View.VISIBLE
                    if (mListener != null) {
                        mListener!!.onShowAnimationEnd()
                    }
                } else {
                    animView.visibility = View.GONE
                    if (mListener != null) {
                        mListener!!.onHideAnimationEnd()
                    }
                }
            }
        })
        anim.start()
    }

    /**
     * 水波纹的显示动画
     * @param triggerView 中心view
     * @param showView 画波纹的view
     */
    fun show(triggerView: View, showView: View) {
        actionOtherVisible(true, triggerView, showView)
    }

    /**
     * 水波纹隐藏动画
     * @param triggerView 中心view
     * @param hideView 画波纹的view
     */
    fun hide(triggerView: View, hideView: View) {
        actionOtherVisible(false, triggerView, hideView)
    }

    fun setAnimListener(listener: AnimListener) {
        mListener = listener
    }

    interface AnimListener {
        fun onShowAnimationEnd()
        fun onHideAnimationEnd()
    }
}
