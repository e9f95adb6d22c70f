package com.bririvan.eshop.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bririvan.eshop.R

/**
 * Rounded horizontal bar filled to progress / max (kept within 0..1; a max of 0 shows it empty), as the team
 * page shows how far each upgrade condition is met.
 */
class HorizontalProgressView(c: Context, attrs: AttributeSet?) : View(c, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var max = 0f
    private var progress = 0f

    fun setProgressMax(max: Float) {
        this.max = max
        invalidate()
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A radius of half the height gives the bar semicircular ends.
        val r = height / 2f
        paint.color = resources.getColor(R.color.progress_track)
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), r, r, paint)
        // For example, progress 3 of max 4 gives 0.75, so a 200 px bar fills 150 px. Progress
        // above max fills it fully; negative progress draws nothing.
        val part = if (max > 0) (progress / max).coerceIn(0f, 1f) else 0f
        paint.color = resources.getColor(R.color.colorAccent)
        if (part > 0) canvas.drawRoundRect(RectF(0f, 0f, width * part, height.toFloat()), r, r, paint)
    }
}
