/*
 * Collects a feedback title, contact and content, and sends them through MMApi.commitFeedBack only
 * when all three are non-empty and the content is no longer than maxNum characters. A loading
 * dialog opens in onStart and closes on both error and success, and the screen finishes only after
 * a successful submit. A TextWatcher on the content field keeps a live character count in
 * text_count. The telephone button offers a call in an action sheet and places it only after the
 * CALL_PHONE runtime permission is granted, and the history button opens FeedBackHistoryActivity.
 */
package com.bririvan.eshop.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.ui.widget.ActionSheetDialog
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import android.net.Uri
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {
    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, FeedbackActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initViews() {
        submit.click {
            // Checks run in a fixed order and stop at the first failure, so each click shows at
            // most one prompt.
            if (feedback_title.text.isEmpty()) {
                T.show(this@FeedbackActivity, "请输入标题", 2)
            } else if (feedback_contact.text.isEmpty()) {
                T.show(this@FeedbackActivity, "请输入联系方式", 2)
            } else if (feedback_content.text.isEmpty()) {
                T.show(this@FeedbackActivity, "请输入反馈内容", 2)
            } else if (feedback_content.text.length > maxNum) {
                T.show(this@FeedbackActivity, "只能输入120个字符", 2)
            } else {
                // Field values are read at click time, so the request sends whatever is in the
                // fields at the moment of submit.
                val title = feedback_title.text.toString()
                val content = feedback_content.text.toString()
                val contact = feedback_contact.text.toString()
                MMApi.commitFeedBack(title, content, contact, object : RequestCallBack<String>() {
                    override fun onStart() {
                        LoadingDialogUtil.showLoadingDialog(this@FeedbackActivity)
                    }

                    override fun onError(exception: Throwable) {
                        // Closes the dialog before handling the error so it does not stay on
                        // screen, and the inputs stay filled for a retry.
                        LoadingDialogUtil.closeLoading()
                        exception.handleThrowable(this@FeedbackActivity)
                    }

                    override fun onSuccess(entity: String?, message: String) {
                        LoadingDialogUtil.closeLoading()
                        T.show(this@FeedbackActivity, "反馈成功", 1)
                        // Only reached on success, so a failed request leaves the user on this
                        // screen.
                        finish()
                    }

                })
            }
        }

        feedback_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The non-null assertion relies on the framework passing a non-null Editable here.
                nowNum = s!!.length
                text_count.text = "已输入${nowNum}/${maxNum}"
                // The comparison is strict, so 120 of 120 stays gray and 121 turns red.
                if(nowNum>maxNum){
                    text_count.setTextColor(Color.RED)
                }else{
                    text_count.setTextColor(resources.getColor(R.color.normal_gray))
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        telephone.click {
            ActionSheetDialog(this).builder()
                    .addSheetItem("拨打电话:0100-55501234", ActionSheetDialog.SheetItemColor.Blue,ActionSheetDialog.OnSheetItemClickListener {
                        // The call intent is built only inside onGranted, so ACTION_CALL never
                        // starts without the permission.
                        AndPermission.with(this@FeedbackActivity)
                                .runtime()
                                .permission(Manifest.permission.CALL_PHONE)
                                .onGranted(Action<List<String>> { permissions -> //权限被允许
                                    val intent = Intent(Intent.ACTION_CALL)
                                    val data = Uri.parse("tel:" + "0100-55501234")
                                    intent.data = data
                                    startActivity(intent)
                                })
                                .onDenied(Action<List<String>> { permissions -> //权限被拒绝
                                    T.show(this@FeedbackActivity, "电话权限被拒绝,请到设置中手动打开.", 2)
                                })
                                .start()
                    }).show()

        }

        history.click {
            FeedBackHistoryActivity.start(this)
        }
    }

    // Only the content watcher updates this, so it stays 0 and text_count keeps its layout text
    // until the first edit.
    private var nowNum = 0
    val maxNum = 120
}
