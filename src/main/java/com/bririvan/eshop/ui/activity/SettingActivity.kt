/*
 * Runs the settings screen, which shows the cache size and version, toggles notifications, clears
 * the cache, logs out and opens the account screens. The presenter is created lazily and attached
 * when the activity is built. The SettingView callbacks below update the widgets when they are
 * called. Account rows are shown or hidden on each resume from the stored "user_login" flag.
 * Logout sends a local "logout" broadcast and closes the screen.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.mvp.SettingContract
import com.bririvan.eshop.mvp.presenter.SettingPresenter
import com.bririvan.eshop.ui.widget.ActionSheetDialog
import com.tencent.bugly.beta.Beta
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity(), SettingContract.SettingView {

    internal val mPresenter: SettingPresenter by lazy { SettingPresenter(this) }
    private val mLocaManager by lazy { LocalBroadcastManager.getInstance(this) }

    // Reading mPresenter here forces the lazy value, so the presenter exists and is attached
    // before initViews or any callback uses it.
    init {
        mPresenter.attachView(this)
    }

    override fun initViews() {


        // Both values are read from the presenter once, when the views are set up. The cache size
        // is read again in cleanSuccess.
        setCacheSize(mPresenter.getCacheSize())
        setVersionCode(mPresenter.getVersionCode())
        mPresenter.queryNotify()

        logout_btn.click{
            ActionSheetDialog(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setTitle("确认要退出吗?")
                    .addSheetItem("确定", ActionSheetDialog.SheetItemColor.Blue,
                            ActionSheetDialog.OnSheetItemClickListener { which ->
                                SPUtils.getInstance().put("alias",false)

                                //退出前清空用户信息
                                mPresenter.clearUserInfo()
                            })
                    .show()
        }

        clear_cache.click{
            ActionSheetDialog(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setTitle("确认要清除缓存吗?")
                    .addSheetItem("确定", ActionSheetDialog.SheetItemColor.Blue,
                            ActionSheetDialog.OnSheetItemClickListener { which ->
                                mPresenter.deleteCache()

                            })
                    .show()
        }

        change_phone.click{
            ChangePhoneActivity.start(this)
        }


        // This listener keeps the presenter and JPush in step. If isNotifyEnable runs later, it
        // replaces this listener with one that only calls setNotify.
        switch_btn.setOnCheckedChangeListener { v, isChecked ->
            mPresenter.setNotify(isChecked)
            //此处同时设置极光推送
            if(isChecked){
                // Push is resumed only when JPush reports it stopped, so a service that is already
                // running is left alone.
                if(JPushInterface.isPushStopped(this)){
                    JPushInterface.resumePush(this)
                }
            }else{
                JPushInterface.stopPush(this)
            }
        }

        about_us.click{
            AboutUsActivity.start(this)
        }

        current_version.click{
            // Asks Bugly for an upgrade check and then for a patch download, both from the same
            // tap.
            Beta.checkUpgrade(true,false)
            Beta.downloadPatch()
        }

        change_psw.click{
            ChangePswActivity.start(this)
        }
        feedback.click{
            FeedbackActivity.start(this)
        }

        set_paypsw.click{
            PayPswActivity.start(this)
        }

    }



    override fun <T> showContent(data: T) {

    }

    override fun showLoading() {
        // The dialog opened here is closed in cleanSuccess, which is why its text refers to
        // clearing.
        LoadingDialogUtil.showLoadingDialog(this,"正在清除..")
    }

    override fun showEmpty() {

    }

    override fun showError() {

    }

    override fun setCacheSize(size: String){
        cache_size.text = size
    }


    override fun isNotifyEnable(enabled: Boolean){
        // The checked state is set first, and then the listener is swapped for one that only
        // updates the presenter and leaves JPush untouched.
        switch_btn.isChecked = enabled
        switch_btn.setOnCheckedChangeListener { v, isChecked ->
            mPresenter.setNotify(isChecked)
        }
    }

    override fun logout(){
        // Only receivers registered with LocalBroadcastManager for the "logout" action in this app
        // get this intent.
        mLocaManager.sendBroadcast(Intent("logout"))
        finish()
    }

    override fun setVersionCode(versionCode: String){
        version_code.text = versionCode
    }


    override fun onResume() {
        super.onResume()
        // This runs on every resume, so logging in or out on another screen is reflected on
        // return. The spacer row is toggled together with the account rows.
        if(SPUtils.getInstance().getBoolean("user_login")){
            change_phone.visibility = View.VISIBLE
            change_psw.visibility = View.VISIBLE
            set_paypsw.visibility =View.VISIBLE
            space.visibility = View.VISIBLE
            logout_btn.visibility = View.VISIBLE

            feedback.visibility = View.VISIBLE

        }else{
            change_phone.visibility = View.GONE
            change_psw.visibility = View.GONE
            space.visibility = View.GONE
            logout_btn.visibility = View.GONE
            set_paypsw.visibility =View.GONE
            feedback.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching on destroy means the presenter holds no attached view after the activity is
        // gone.
        mPresenter.detachView()
    }

    override fun cleanSuccess() {
        LoadingDialogUtil.closeLoading()
        T.show(this, "清除成功", 1)
        // The size is read again after clearing so the label shows what remains.
        setCacheSize(mPresenter.getCacheSize())
    }

    override fun getLayoutId() = R.layout.activity_setting

    companion object {
        fun start(c: Context){
            c.startActivity(Intent(c,SettingActivity::class.java))
        }
    }
}
