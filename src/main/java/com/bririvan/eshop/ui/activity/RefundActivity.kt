/*
 * Shows one ordered item and collects a refund request for it, then sends that request to the
 * server. The screen is opened through start with the item and a status string, and initViews
 * reads both back, fills the item views and wires up the reason dialog, the image picker and the
 * submit button. Picked images return through onActivityResult, which adds a preview and appends
 * the file's Base64 text to mImgArray, the list the submit handler later sends. Status "2" or "8"
 * hides the question and upload areas and uses the shorter request, with no description or images.
 */
package com.bririvan.eshop.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.OrderListBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.FileIOUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadImage
import com.bririvan.eshop.ui.widget.RefundReasonDialog
import kotlinx.android.synthetic.main.activity_refund.*
import java.io.File

class RefundActivity : BaseActivity() {

    /**
     * Built on first use; choosing a reason writes it into the reason view, whose text the submit
     * handler both checks and sends.
     */
    private val mDialog: RefundReasonDialog by lazy {
        RefundReasonDialog(this).also {
            it.mSelectedListener = { str ->
                this.reason.text = str

            }
        }
    }
    companion object {
        fun start(c: Context, bean: OrderListBean.GoodsListBean, status: String) {
            // The item goes in as a Serializable extra under "data" and the status under "status",
            // the keys initViews reads back.
            c.startActivity(Intent(c, RefundActivity::class.java).putExtra("data", bean).putExtra("status", status))
        }
    }

    private lateinit var data: OrderListBean.GoodsListBean
    override fun getLayoutId(): Int = R.layout.activity_refund

    override fun initViews() {
        data = intent.getSerializableExtra("data") as OrderListBean.GoodsListBean
        mStatus = intent.getStringExtra("status")
        img.loadImage(data.goods_pic)
        describe.text = data.goods_name
        // Only the first attribute is shown, so attr must hold at least one entry or this line
        // throws.
        specifications.text = data.attr[0].attr + "/" + data.attr[0].attrvalue
        price.text = "¥" + data.goods_price
        sum.text = "x" + data.goods_number
        // The strikethrough span covers the whole text, so the price and its currency sign are
        // both crossed out.
        val spannable: SpannableString = SpannableString("¥ " + data.goods_price)
        spannable.setSpan(
            StrikethroughSpan(),
            0,
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        old_price.text = spannable
        reason_layout.click {
            mDialog.show()
        }
        if(mStatus == "2" || mStatus == "8"){
            question_layout.visibility = View.GONE
            upload_layout.visibility = View.GONE
        }
        commit.click {
            // While the reason view still holds its placeholder text, meaning no reason has been
            // picked, submitting is refused with a toast.
            if (reason.text != "请选择") {
                if (mStatus == "2" || mStatus == "8") {
                    // This request carries only the order id and the reason, and the loading
                    // dialog is shown from onStart.
                    MMApi.refundNoDispatch(
                        data.orders_id,
                        reason.text.toString(),
                        object : RequestCallBack<String>() {
                            override fun onStart() {
                                LoadingDialogUtil.showLoadingDialog(this@RefundActivity)
                            }

                            override fun onSuccess(entity: String, message: String) {
                                T.show(this@RefundActivity, "提交成功", 1)
                                // Both branches store a true flag under "refresh_refund" before
                                // finishing, and both close the loading dialog on success and on
                                // error.
                                SPUtils.getInstance().put("refresh_refund", true)
                                finish()
                                LoadingDialogUtil.closeLoading()
                            }

                            override fun onError(exception: Throwable) {
                                exception.handleThrowable(this@RefundActivity)
                                LoadingDialogUtil.closeLoading()
                            }
                        })
                } else {
                    // The loading dialog is shown before the call here, because this callback's
                    // onStart is empty.
                    LoadingDialogUtil.showLoadingDialog(this)
                    // Sends the typed description along with every Base64 image collected so far
                    // in mImgArray.
                    MMApi.refundDispatched(
                        data.orders_id,
                        reason.text.toString(),
                        edit_reason.text.toString(),
                        mImgArray,
                        object : RequestCallBack<String>() {
                            override fun onStart() {
                            }

                            override fun onSuccess(entity: String, message: String) {
                                LoadingDialogUtil.closeLoading()
                                SPUtils.getInstance().put("refresh_refund", true)
                                finish()
                                T.show(this@RefundActivity, "提交成功", 1)
                            }

                            override fun onError(exception: Throwable) {
                                exception.handleThrowable(this@RefundActivity)
                                LoadingDialogUtil.closeLoading()
                            }
                        })
                }
            } else {
                T.show(this, "请选择退款原因", 2)
            }
        }
        add_pic.click {
            // Opens the gallery, with the camera enabled, for one uncropped and uncompressed PNG
            // image; the result returns under request code 188.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .withAspectRatio(1, 1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .imageFormat(PictureMimeType.PNG)
                .enableCrop(false)
                .compress(false)
                .isGif(false)
                .circleDimmedLayer(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .previewEggs(true)
                .scaleEnabled(true)
                .forResult(188)
        }
    }


    /**
     * Holds one Base64 string per picked image, in the same order as the previews added to
     * img_layout.
     */
    val mImgArray = arrayListOf<String>()
    private var mStatus = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK &&
            requestCode == 188
        ) {
            // Only the first item of the result is used, which matches the single-selection
            // picker.
            val select = PictureSelector.obtainMultipleResult(data)[0]
            val f = File(select.path)
            val iv = ImageView(this)
            iv.layoutParams = LinearLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.x60),
                resources.getDimensionPixelSize(R.dimen.x60)
            ).also {
                it.marginStart = resources.getDimensionPixelSize(R.dimen.x10)
            }
            // Start padding on the add button keeps a gap between it and the previews placed
            // beside it.
            add_pic.setPadding(resources.getDimensionPixelSize(R.dimen.x10), 0, 0, 0)
            iv.setImageBitmap(BitmapFactory.decodeFile(f.path))
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            // Insert the preview before the add button, which stays last
            img_layout.addView(iv, img_layout.childCount - 1)
            // Base64 output is plain ASCII, so reading it as UTF-8 gives the same text; DEFAULT
            // flags add line breaks to it.
            val data: ByteArray = Base64.encode(FileIOUtils.readFile2BytesByStream(f), Base64.DEFAULT)
            val str = String(data, Charsets.UTF_8)
            mImgArray.add(str)
            // The count includes the add button. For example, if the button starts as the only
            // child, three previews make four children and the button is hidden.
            if (img_layout.childCount == 4) {
                add_pic.visibility = View.GONE
            }
        }
    }
}
