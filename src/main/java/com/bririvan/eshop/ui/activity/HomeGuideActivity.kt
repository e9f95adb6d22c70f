/*
 * Shows one hint image as an overlay above the screen that launched it. The image sits
 * right-aligned so that its bottom edge lands at the "location" height passed in, inset from the
 * right by "end". Type 1 uses a different image, sits 220px lower and clears a different SPUtils
 * flag when tapped. Tapping the image is the only way to close it, because back presses are
 * ignored.
 */
package com.bririvan.eshop.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.click
import kotlinx.android.synthetic.main.guide_home.*

class HomeGuideActivity : Activity() {

    companion object {
        /**
         * height is the y position in pixels where the image's bottom should sit, endMargin is the
         * right inset, and type 1 selects the buy hint.
         */
        fun start(c: Context, height: Int, endMargin: Int, type: Int) {
            c.startActivity(Intent(c, HomeGuideActivity::class.java)
                .putExtra("location", height)
                .putExtra("end", endMargin)
                .putExtra("type", type)
            )
        }
    }

    private var mType = -1
    private var mHeight: Int = 0
    private var marginEnd: Int = 0
    private var guideHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the custom enter animation is used for this activity's
        // opening.
        overridePendingTransition(R.anim.actionsheet_dialog_in, 0)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_home)
        mHeight = intent.getIntExtra("location", 0)
        marginEnd = intent.getIntExtra("end", 0)
        mType = intent.getIntExtra("type",-1)
        if (mType==1) {
            guideview.setImageResource(R.drawable.buy_img1_guide)
        }
        guideview.click {
            if (mType==1){
                SPUtils.getInstance().put("buy_guide_show", false)
            }else{
                SPUtils.getInstance().put("home_guide_show", false)
            }
            finish()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs once the window has focus, when guideview has a measured height. With location 800
        // and an image 300 tall, the top margin is 500, so the bottom meets y 800.
        guideHeight = mHeight - guideview.height
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        if (mType==1){
            guideHeight += 220
        }
        params.setMargins(0, guideHeight, marginEnd, 0)
        guideview.layoutParams = params
    }

    override fun finish() {
        super.finish()
        // Set after finish so the exit animation replaces the default close transition.
        overridePendingTransition(0, R.anim.actionsheet_dialog_out)
    }

    // Left empty so the back key does not close the hint.
    override fun onBackPressed() {
    }
}
