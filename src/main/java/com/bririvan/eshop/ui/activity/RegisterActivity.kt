/*
 * Drives the new-user registration screen: four text fields and an agreement checkbox gate a
 * submit button, and a verification-code button runs a one-minute countdown after a successful
 * code request. Each field watcher and the checkbox listener update shared completion flags and
 * call setBcg, which keeps the button's background and enabled state in step. Submitting passes
 * the field values to RegisterPresenter, which reports back through registerSuccess or
 * registerFailed. The presenter is attached in initViews and detached in onDestroy, where the
 * countdown is also cancelled.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.support.design.widget.TabLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.mvp.RegisterContract
import com.bririvan.eshop.mvp.presenter.RegisterPresenter
import com.bririvan.eshop.ui.widget.InviteDialog

class RegisterActivity : BaseActivity(), RegisterContract.RegisterView {

    /**
     * Shows a modal loading dialog; registerSuccess and registerFailed both close it through
     * LoadingDialogUtil.closeLoading.
     */
    override fun showLoading() {
        LoadingDialogUtil.showLoadingDialog(this, "正在请求...")
    }

    override fun <T> showContent(data: T) {
    }

    override fun showError() {
    }

    override fun showEmpty() {
    }

    /**
     * 1000 * 60 gives 60 000 ms in total with 1 000 ms ticks, so the code button stays blocked for
     * one minute after a successful send; it is created on first use.
     */
    private val mTimeCountDown: TimeCountDown by lazy {
        TimeCountDown(1000 * 60.toLong(), 1000)
    }
    private val mPresenter: RegisterPresenter by lazy {
        RegisterPresenter(this)
    }

    /**
     * Built once on the first tap of the invite link and reused after that.
     */
    private val mDialog: InviteDialog by lazy {
        InviteDialog(this)
    }


    companion object {
        /**
         * Launches the screen from any Context and passes no extras.
         */
        fun start(c: Context) {
            c.startActivity(Intent(c, RegisterActivity::class.java))
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_newregister

    override fun initViews() {
        // The presenter is attached before any click handler is set, so its callbacks can reach
        // this view from the first tap.
        mPresenter.attachView(this)
        // Keeps the keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val mNextBtn = findViewById<TextView>(R.id.next)
        // Starts disabled, and only setBcg(true) enables it, once every field is filled and the
        // checkbox is ticked.
        mNextBtn.isEnabled = false

        val mUserContract = findViewById<TextView>(R.id.user_contract)
        mUserContract.click {
            UserProtocalActivity.start(this,"http://203.0.113.20/default/html/userinfo.html","用户协议")
        }

        //当获取验证码
        val mGetCode = findViewById<TextView>(R.id.get_check_code)
        mGetCode.click {
            //发起请求
            getCode(findViewById<EditText>(R.id.edit_phone).text.toString())

        }

        val mGetInviteCode = findViewById<TextView>(R.id.get_invite)
        mGetInviteCode.click {
            mDialog.show()
        }

        findViewById<ImageView>(R.id.back).click { finish() }

        findViewById<TabLayout>(R.id.register_label).addTab(findViewById<TabLayout>(R.id.register_label).newTab().setText("新用户注册"))

      // All four watchers follow the same rule. A non-empty field sets its flag, and the button is
      // enabled only if the other three flags are set and the checkbox is ticked. An empty field
      // clears its flag and disables the button. For example, with phone, code and password filled
      // and the box ticked, typing one character into the invite field enables submit, and
      // deleting it disables submit again.
      findViewById<EditText>(R.id.edit_phone).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()){
                    phoneCompleted = true
                    if (codeCompleted&&pswCompleted&&inviteCodeComplete){
                        if (findViewById<CheckBox>(R.id.checkbox).isChecked){
                            setBcg(true)
                        }

                    }
                }else{
                    phoneCompleted = false
                    setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Same rule for the verification code field.
        findViewById<EditText>(R.id.check_code).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()){
                    codeCompleted = true
                    if (phoneCompleted&&pswCompleted&&inviteCodeComplete){
                        if (findViewById<CheckBox>(R.id.checkbox).isChecked){
                            setBcg(true)
                        }

                    }
                }else{
                    codeCompleted = false
                    setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

        })
        // Same rule for the password field.
        findViewById<EditText>(R.id.edit_psw).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()){
                    pswCompleted = true
                    if (phoneCompleted&&codeCompleted&&inviteCodeComplete){
                        if (findViewById<CheckBox>(R.id.checkbox).isChecked){
                            setBcg(true)
                        }

                    }
                }else{
                    pswCompleted = false
                    setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

        })
        // Same rule for the invite code field.
        findViewById<EditText>(R.id.edit_invite).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()){
                    inviteCodeComplete = true
                    if (phoneCompleted&&pswCompleted&&codeCompleted){
                        if (findViewById<CheckBox>(R.id.checkbox).isChecked){
                            setBcg(true)
                        }

                    }
                }else{
                    inviteCodeComplete = false
                    setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        var mRegister =  findViewById<TextView>(R.id.next)
        // The button is only clickable after setBcg(true), so this runs only while all four fields
        // are non-empty and the box is ticked.
        mRegister.click {
            mPresenter.register(
                    findViewById<EditText>(R.id.edit_phone).text.toString(),
                    findViewById<EditText>(R.id.edit_phone).text.toString(),
                    findViewById<EditText>(R.id.check_code).text.toString(),
                    findViewById<EditText>(R.id.edit_psw).text.toString(),
                    findViewById<EditText>(R.id.edit_invite).text.toString())
        }

        // Ticking the box re-checks all four flags, because the fields may have been filled before
        // the box was ticked. Unticking always disables submit.
        findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { compoundButton: CompoundButton, b: Boolean ->
            if (b&&phoneCompleted&&codeCompleted&&pswCompleted&&inviteCodeComplete){
                setBcg(true)
            }
            else{
                setBcg(false)
            }
        }

    }
    /**
     * Completion flags shared by the four watchers and the checkbox listener; each one is true
     * while its field is non-empty.
     */
    private var phoneCompleted = false
    private var codeCompleted = false
    private var pswCompleted = false
    private var inviteCodeComplete:Boolean = false

    /**
     * The countdown starts only in onSuccess, so a failed request leaves the code button enabled
     * for another try.
     */
    private fun getCode(phone:String){
        MMApi.sendCode(phone, object : RequestCallBack<String>(){
            override fun onSuccess(entity: String, message: String) {
                // Disabled here and re-enabled by TimeCountDown.onFinish, which blocks repeated
                // sends while the countdown runs.
                findViewById<TextView>(R.id.get_check_code).isEnabled = false
                T.show(this@RegisterActivity,message,1)
                mTimeCountDown.start()

            }

            override fun onError(exception: Throwable) {
                handleThrowable(exception,this@RegisterActivity)
            }

        })
    }

    /**
     * Keeps the submit button's look and clickability together: true gives the selected drawable
     * and an enabled button, false gives the normal drawable and a disabled button.
     */
    private fun setBcg(flag:Boolean){
        if (flag){
            findViewById<TextView>(R.id.next).setBackgroundResource(R.drawable.new_login_btn_selected)
        }else{
            findViewById<TextView>(R.id.next).setBackgroundResource(R.drawable.new_login_btn_normal)

        }
        findViewById<TextView>(R.id.next).isEnabled = flag
    }


    /**
     * An inner class, so its callbacks can reach the activity's views and resources.
     */
    inner class TimeCountDown(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Restores the pink label colour and re-enables the code button so a new code can be
         * requested.
         */
        override fun onFinish() {
            findViewById<TextView>(R.id.get_check_code).text = "重新获取"
            findViewById<TextView>(R.id.get_check_code).setTextColor(resources.getColor(R.color.normal_pink))
            findViewById<TextView>(R.id.get_check_code).isEnabled = true

        }

        /**
         * Shows whole seconds left, rounded down: 59 400 ms remaining displays as 59.
         */
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.get_check_code).setTextColor(Color.parseColor("#999999"))
            findViewById<TextView>(R.id.get_check_code).text = "重新获取(${millisUntilFinished / 1000})"
        }

    }

    /**
     * Stores the returned user under "user_entity" and sets "user_login" to true before calling
     * MMApi.resetEntity. It then calls AppManager.finishAllActivity and opens HomeActivity.
     */
    override fun registerSuccess(entity: LoginBean) {
        LoadingDialogUtil.closeLoading()
        CacheDiskUtils.getInstance().put("user_entity", entity)
        SPUtils.getInstance().put("user_login", true)
        MMApi.resetEntity()
        T.show(this,"注册成功",1)
        AppManager.finishAllActivity()

        HomeActivity.start(this)

    }

    /**
     * Only dismisses the loading dialog; the fields and the button state stay as they were.
     */
    override fun registerFailed() {
        LoadingDialogUtil.closeLoading()
    }

    /**
     * Cancelling the timer stops onTick and onFinish from touching views after the activity is
     * destroyed. The view is then detached from the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTimeCountDown.cancel()
        mPresenter.detachView()
    }
}
