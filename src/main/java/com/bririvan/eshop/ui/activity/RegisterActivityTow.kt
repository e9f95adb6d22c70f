/*
 * Second registration step: it collects an invitation code and an agreement checkbox, then submits
 * them with the details passed in from the earlier step through RegisterPresenter. The companion
 * start puts nickname, phone, code and psw into intent extras, and initViews reads them back. The
 * register button is enabled only while the invite field is non-empty and the checkbox is ticked.
 * registerSuccess and registerFailed close the loading dialog that showLoading opens. The
 * presenter is attached in initViews and detached in onDestroy.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.mvp.RegisterContract
import com.bririvan.eshop.mvp.presenter.RegisterPresenter
import com.bririvan.eshop.ui.widget.InviteDialog
import kotlinx.android.synthetic.main.activity_newregister_tow.*

class RegisterActivityTow : BaseActivity(),RegisterContract.RegisterView {
    override fun showLoading() {
        LoadingDialogUtil.showLoadingDialog(this,"正在请求...")
    }

    override fun showEmpty() {
    }

    override fun showError() {
    }

    override fun <T : Any?> showContent(data: T) {
    }

    private val mPresenter by lazy { RegisterPresenter(this) }

    private val mDialog by lazy { InviteDialog(this) }

    override fun getLayoutId(): Int = R.layout.activity_newregister_tow

    // Records whether the invite field is non-empty, so the checkbox listener can decide without
    // reading the text again.
    private var inviteCodeComplete = false

    override fun initViews() {
        mPresenter.attachView(this)
        // The button starts disabled because the field is empty and the box is unticked.
        register_btn.isEnabled = false
        get_invite.click {
            mDialog.show()
        }
        edit_invite.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()){
                    inviteCodeComplete = true
                    // Typing enables the button only if the box is already ticked; with the box
                    // unticked the button keeps its current disabled state.
                    if (inviteCodeComplete && checkbox.isChecked){
                        setBcg(true)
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
        checkbox.setOnCheckedChangeListener { _, b ->
            if (b && inviteCodeComplete) {
                setBcg(true)
            }else{
                setBcg(false)
            }

        }
        // The extras are read once here and captured by the click lambda below, so every tap
        // resends the same values.
        val nickname = intent.getStringExtra("nickname")
        val phone = intent.getStringExtra("phone")
        val code = intent.getStringExtra("code")
        val psw = intent.getStringExtra("psw")
        register_btn.click {
            mPresenter.register(nickname,phone,code,psw,edit_invite.text.toString())
        }
    }

    // Keeps the button's background and its enabled state in step.
    private fun setBcg(flag:Boolean){
        if (flag){
            register_btn.setBackgroundResource(R.drawable.new_login_btn_selected)
        }else{
            register_btn.setBackgroundResource(R.drawable.new_login_btn_normal)
        }
        register_btn.isEnabled = flag
    }

    override fun registerSuccess(entity: LoginBean) {
        LoadingDialogUtil.closeLoading()
        // Stores the returned LoginBean under "user_entity" before the login flag is set in SP.
        CacheDiskUtils.getInstance().put("user_entity", entity)
        SPUtils.getInstance().put("user_login", true)// 保存登录状态在SP里
        MMApi.resetEntity()
        T.show(this,"注册成功",1)
        // Finishes the activities that AppManager tracks, then opens HomeActivity from this
        // context.
        AppManager.finishAllActivity()
        HomeActivity.start(this)
    }

    // Only the dialog is closed, and the button state is unchanged, so the user can tap again.
    override fun registerFailed() {
        LoadingDialogUtil.closeLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    companion object {

        /**
         * These extra keys must match the ones initViews reads, or it gets nulls.
         */
        fun start(c: Context,nickname: String,phone:String,code:String,psw:String) {
            c.startActivity(Intent(c, RegisterActivityTow::class.java).putExtra("nickname",nickname).putExtra("phone",phone).putExtra("code",code).putExtra("psw",psw))
        }
    }
}
