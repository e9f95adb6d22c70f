/*
 * Drives the login screen: it collects a phone number plus either a password or a verification
 * code, hands them to NewLoginPresenter, and reacts to the presenter through the NewLoginView
 * callbacks. The two tabs share one input field, so switching tabs saves the text of the mode
 * being left in psw or code and restores the other. Text watchers on both fields keep
 * phoneComplete and pswComplete current and enable the login button only when both are set. A
 * successful login caches the user, raises refresh flags in SPUtils and closes the screen. The
 * presenter is attached in initViews and detached in onDestroy, which also cancels the code
 * countdown.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.design.widget.TabLayout
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.toggleVisibility
import com.bririvan.eshop.mvp.NewLoginContract
import com.bririvan.eshop.mvp.presenter.NewLoginPresenter
import com.bririvan.eshop.ui.widget.ActionSheetDialog
import com.tencent.bugly.crashreport.CrashReport
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

class NewLoginActivity : BaseActivity(), NewLoginContract.NewLoginView {
    companion object {
        /**
         * Launch NewLoginActivity
         *
         * @param c Context
         * @param type 1: asks the user to log in first; any other value: reports an expired login
         */
        fun start(c: Context,type:Int) {
            c.startActivity(Intent(c, NewLoginActivity::class.java)
                    .putExtra("type",type)
            )
        }

        /**
         * Launch NewLoginActivity
         *
         * @param c Context
         */
        fun start(c: Context) {
            c.startActivity(Intent(c, NewLoginActivity::class.java)
            )
        }
    }
    /**
     * True while the phone field is non-empty; pswComplete does the same for the second field, and
     * the button is enabled only when both are true.
     */
    private var phoneComplete = false
    private var pswComplete = false
    /**
     * Whether the second field currently shows its text unmasked; it is flipped at the end of
     * hideAndShowPsw.
     */
    private var pswVisibility = false
    /**
     * True on the password tab (position 0) and false on the code tab; the login button reads it
     * to choose doLogin or doLoginWithCode.
     */
    private var isUserName = true
    /**
     * Holds the password text while the code tab is shown, and code holds the code text while the
     * password tab is shown.
     */
    private var psw: String = ""
    private var code: String = ""
    private val mPresenter by lazy {
        NewLoginPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter animation is requested before super.onCreate runs.
        overridePendingTransition(R.anim.login_activity_in, R.anim.activity_stay)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_newlogin
    }


    override fun initViews() {
        // The button stays disabled until setBcg(true) runs after both fields hold text.
        findViewById<TextView>(R.id.login_btn).isEnabled=false

        mPresenter.attachView(this)
        val pswHideBtn = findViewById<ImageView>(R.id.look_psw)


        pswHideBtn.click {
            hideAndShowPsw()
        }


        findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText("账号密码登录"))
        findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText("验证码登录"))

        // Without the extra, as from the one-argument start, no toast is shown; any value other
        // than 1, including the -1 default, gets the expired-login message.
        if (intent.hasExtra("type")){
            if (intent.getIntExtra("type",-1)==1){
                T.show(this,"请先登录",2)
            }else{
                T.show(this,"登录已过期,请重新登录",2)
            }
        }

        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Both tabs share edit_psw. For example, after typing "abc" on tab 0, switching to tab
            // 1 stores psw="abc" and shows code, which starts empty; switching back stores the
            // code and restores "abc". The setText call fires the edit_psw watcher, so pswComplete
            // and the button follow the restored text.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position==0){
                    isUserName=true
                    findViewById<TextView>(R.id.psw_label).text="密码"
                    findViewById<EditText>(R.id.edit_psw).inputType= InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<EditText>(R.id.edit_psw).hint="请输入密码"
                    // toggleVisibility is called on the eye icon and the get-code button in both
                    // branches, so their visibility changes on every tab switch.
                    findViewById<ImageView>(R.id.look_psw).toggleVisibility()
                    findViewById<TextView>(R.id.get_check_code).toggleVisibility()
                    code=findViewById<EditText>(R.id.edit_psw).text.toString()
                    findViewById<EditText>(R.id.edit_psw).setText(psw)
                }else{
                    findViewById<TextView>(R.id.psw_label).text="验证码"
                    isUserName=false
                    findViewById<EditText>(R.id.edit_psw).hint="请输入验证码"
                    findViewById<EditText>(R.id.edit_psw).inputType= InputType.TYPE_CLASS_NUMBER
                    findViewById<ImageView>(R.id.look_psw).toggleVisibility()
                    findViewById<TextView>(R.id.get_check_code).toggleVisibility()
                    psw=findViewById<EditText>(R.id.edit_psw).text.toString()
                    findViewById<EditText>(R.id.edit_psw).setText(code)
                }
            }

        })
        findViewById<TextView>(R.id.get_check_code).click {
            // No code request is made while the phone field is empty.
            if (findViewById<EditText>(R.id.edit_phone).text.toString().isNotEmpty()){
                mPresenter.getLoginCode(findViewById<EditText>(R.id.edit_phone).text.toString())
            }
        }
        findViewById<EditText>(R.id.edit_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The button is enabled only when the other field is already complete; emptying
                // this field always disables it.
                if (s!!.isNotEmpty()) {
                    phoneComplete = true
                    if (pswComplete) {
                        setBcg(true)
                    }
                } else {
                    phoneComplete = false
                    setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<EditText>(R.id.edit_psw).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Mirrors the phone watcher for the password or code field, checking phoneComplete
                // instead.
                if (s!!.isNotEmpty()) {
                    pswComplete = true
                    if (phoneComplete) {
                        setBcg(true)
                    }
                } else {
                    pswComplete = false
                    setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // isUserName is read at click time, so the tab shown at that moment decides whether the
        // field is sent as a password or as a code.
        findViewById<TextView>(R.id.login_btn).click {
            if (isUserName){
                mPresenter.doLogin(findViewById<EditText>(R.id.edit_phone).text.toString(), findViewById<EditText>(R.id.edit_psw).text.toString())
            }else{
                mPresenter.doLoginWithCode(findViewById<EditText>(R.id.edit_phone).text.toString(), findViewById<EditText>(R.id.edit_psw).text.toString())
            }
        }

        // Long press switches the server environment
        findViewById<TextView>(R.id.forget).setOnLongClickListener {
            // Each item sets the global base URL through RetrofitUrlManager, removes the cached
            // user_entity and sets need_refresh_home. The production item also stores its domain
            // under isDev, while the test item removes isDev.
            ActionSheetDialog(this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setTitle("切换为").addSheetItem("生产环境", ActionSheetDialog.SheetItemColor.Blue,
                            object : ActionSheetDialog.OnSheetItemClickListener {
                                override fun onClick(which: Int) {
                                    RetrofitUrlManager.getInstance().setGlobalDomain("https://203.0.113.10/")
                                    CacheDiskUtils.getInstance().remove("user_entity")
                                    SPUtils.getInstance().put("isDev","https://203.0.113.10/")
                                    T.show(this@NewLoginActivity, "已切换到 生产 环境", 1)
                                    SPUtils.getInstance().put("need_refresh_home",true)
                                }
                            }).addSheetItem("测试环境", ActionSheetDialog.SheetItemColor.Blue,
                            object : ActionSheetDialog.OnSheetItemClickListener {
                                override fun onClick(which: Int) {
                                    RetrofitUrlManager.getInstance().setGlobalDomain("https://203.0.113.20/")
                                    SPUtils.getInstance().remove("isDev")
                                    CacheDiskUtils.getInstance().remove("user_entity")
                                    T.show(this@NewLoginActivity, "已切换到 测试 环境", 1)
                                    SPUtils.getInstance().put("need_refresh_home",true)
                                }
                            }).show()
            // Returning true consumes the long press, so the click handler on the same view does
            // not also open ResetPswActivity.
            true
        }
        findViewById<TextView>(R.id.register).click {
            RegisterActivity.start(this@NewLoginActivity)
        }
        findViewById<TextView>(R.id.forget).click {
            // The phone field's current text, which may be empty, is passed on to the reset
            // screen.
            ResetPswActivity.start(this@NewLoginActivity, findViewById<EditText>(R.id.edit_phone).text.toString())
        }
        findViewById<ImageView>(R.id.close).click {
            finish()
            // The exit animation is applied after finish, matching the closing step in
            // loginSuccess.
            overridePendingTransition(0, R.anim.login_activity_out)
        }
    }

    /**
     * Keeps the button's look and enabled state together: the selected background and enabled for
     * true, the normal background and disabled for false.
     */
    private fun setBcg(b: Boolean) {
        if (b) {
            findViewById<TextView>(R.id.login_btn).setBackgroundResource(R.drawable.new_login_btn_selected)
        } else {
            findViewById<TextView>(R.id.login_btn).setBackgroundResource(R.drawable.new_login_btn_normal)
        }
        findViewById<TextView>(R.id.login_btn).isEnabled = b

    }

    /**
     * Dismisses the loading dialog and stores the LoginBean under user_entity, which onResume
     * reads back to prefill the phone number. It sets the user_login, refresh_car and
     * need_refresh_home flags, tags crash reports with the user id, and calls MMApi.resetEntity
     * before closing with the exit animation.
     */
    override fun loginSuccess(entity: LoginBean) {
        LoadingDialogUtil.closeLoading()

        CacheDiskUtils.getInstance().put("user_entity", entity)

        SPUtils.getInstance().put("user_login",true)
        // The password is not kept on the device (a copy an older version kept is dropped), so it is typed at each login.
        SPUtils.getInstance().remove(entity.cellphone + "user_password")
        SPUtils.getInstance().put("refresh_car",true)
        T.show(this, "登录成功", 1)
        SPUtils.getInstance().put("need_refresh_home",true)
        CrashReport.setUserId(entity.user_id)
        MMApi.resetEntity()
        finish()
        overridePendingTransition(0, R.anim.login_activity_out)
    }

    override fun loginFailed() {
        // Only the loading dialog is dismissed; both fields keep what was typed.
        LoadingDialogUtil.closeLoading()
    }

    /**
     * Switches the field between the masked and visible password input types and sets the eye icon
     * to match. pswVisibility is flipped last, so afterwards it describes the state just shown.
     */
    override fun hideAndShowPsw() {
        if (pswVisibility) {
            findViewById<ImageView>(R.id.look_psw).setImageResource(R.drawable.icon_closeeye)
            findViewById<EditText>(R.id.edit_psw).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            findViewById<ImageView>(R.id.look_psw).setImageResource(R.drawable.icon_openeye)
            findViewById<EditText>(R.id.edit_psw).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        }
        // Changing inputType may move the cursor, so it is put back at the end of the text.
        findViewById<EditText>(R.id.edit_psw).setSelection(findViewById<EditText>(R.id.edit_psw).text.length)

        pswVisibility = !pswVisibility
    }

    override fun showLoading() {
        LoadingDialogUtil.showLoadingDialog(this, "正在登录中...")
    }

    override fun <T> showContent(data: T) {
        TODO("not implemented")
    }

    override fun showError() {
        TODO("not implemented")
    }

    override fun showEmpty() {
        TODO("not implemented")
    }

    private val mTimeCountDown by lazy {
        // Created on first use: it counts 60000 ms in 1000 ms steps, which locks the get-code
        // button for about 60 seconds.
        TimeCountDown(60000, 1000)
    }

    override fun getCodeSuccess() {
        // The button is re-enabled only in TimeCountDown.onFinish, which blocks repeat requests
        // during the countdown.
        findViewById<TextView>(R.id.get_check_code).isEnabled = false
        mTimeCountDown.start()
    }

    override fun getCodeFailed() {
        T.show(this,"获取验证码失败,请重试",3)
    }
     /**
      * An inner class, so it can reach the activity's views and resources.
      */
     inner class TimeCountDown(ms:Long,interval:Long) : CountDownTimer(ms,interval){
        override fun onFinish() {
            findViewById<TextView>(R.id.get_check_code).text = "重新获取"
            findViewById<TextView>(R.id.get_check_code).setTextColor(resources.getColor(R.color.normal_pink))
            findViewById<TextView>(R.id.get_check_code).isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.get_check_code).setTextColor(Color.parseColor("#999999"))
            // Integer division floors the remaining time; for example, 59400 ms left shows 59.
            findViewById<TextView>(R.id.get_check_code).text = "重新获取(" + (millisUntilFinished / 1000).toString() + ")"
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen resumes, so a user cached by an earlier login refills the
        // phone field each time.
        val user = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
        if (user != null) {
            // setText fires the phone watcher, and the cursor is then placed after the last digit.
            findViewById<EditText>(R.id.edit_phone).setText(user.cellphone.toCharArray(), 0, user.cellphone.length)
            findViewById<EditText>(R.id.edit_phone).setSelection(user.cellphone.length)
            // The lookup key is the phone number followed by user_password. If nothing is stored
            // there, the field is left unchanged.
            val psw =  SPUtils.getInstance().getString(user.cellphone + "user_password",""   )
            if (psw.isNotEmpty()){
                findViewById<EditText>(R.id.edit_psw).setText(psw)
                pswComplete= true
            }
            // setBcg is not called here; the button state comes from the watchers that the setText
            // calls fired.
            phoneComplete=true

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops presenter callbacks to this view, and cancelling the timer stops onTick
        // from updating views after the activity is gone. Touching mTimeCountDown here creates the
        // timer if no code was ever requested.
        mPresenter.detachView()
        mTimeCountDown.cancel()

    }

}
