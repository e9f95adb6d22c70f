/*
 * Shows a guide overlay placed vertically around a y coordinate passed in by the caller, with a
 * slide-in animation on open and a slide-out animation on close. Tapping the overlay stores
 * find_guide_show as false in SPUtils and closes the screen. The back button does nothing here, so
 * the tap is the only way out.
 */
package com.bririvan.eshop.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.click
import kotlinx.android.synthetic.main.guide_find.*

class FindGuideActivity : Activity() {

    companion object {
        fun start(c: Context, x: Int, y: Int) {
            c.startActivity(Intent(c, FindGuideActivity::class.java).putExtra("x", x).putExtra("y", y))
        }
    }
    private var mGuideHeight: Int = 0
    private var mX: Int = 0
    private var mY: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        // This is called before super.onCreate so the enter animation is set for this activity's
        // opening.
        this.overridePendingTransition(R.anim.actionsheet_dialog_in, 0)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_find)
        initViews()
    }

    fun initViews() {
        // Both coordinates default to -1 when the caller gave no extra.
        mX = intent.getIntExtra("x", -1)
        mY = intent.getIntExtra("y", -1)
        guideview.click {
            SPUtils.getInstance().put("find_guide_show",false)
            finish()
        }
    }

    override fun finish() {
        super.finish()
        this.overridePendingTransition(0, R.anim.actionsheet_dialog_out)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The view height is only known after layout, so positioning happens here instead of in
        // initViews. It reruns on every focus change, and the top margin is mY minus half the
        // height plus 30, so with mY 500 and height 200 the margin is 430.
        mGuideHeight = guideview.height
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.setMargins(0, (mY - mGuideHeight / 2 + 30), 0, 0)
        guideview.layoutParams = params
    }

    // The empty body swallows the back press.
    override fun onBackPressed() {
    }
}
