/*
 * Base of the app's activities: onCreate sets the subclass's layout, styles the status bar through
 * ImmersionBar, registers the activity with AppManager and only then calls initViews, so the views
 * exist when it runs; onDestroy removes the registration and releases the bar.
 */
package com.bririvan.eshop.core.base

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.bririvan.eshop.core.R
import com.bririvan.eshop.core.tools.AppManager
import com.gyf.barlibrary.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set in onCreate; onDestroy calls destroy on it, so it must have been set by then.
     */
    lateinit var immersionBar: ImmersionBar

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarColor(R.color.core_status_bar).statusBarDarkFont(true, 0.2f).fitsSystemWindows(true).init()
        AppManager.addActivity(this)
        initViews()
    }

    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.removeActivity(this)
        immersionBar.destroy()
    }
}
