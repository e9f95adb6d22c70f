/*
 * Shows an address form made of four adapter rows plus the ID name, ID number and two ID-card
 * pictures. On save, the form goes to EditAddressPresenter as an update when a bean was passed in,
 * or as an insert otherwise. The view getters read the row EditTexts when called, so they return
 * what is typed at that moment. Picking a picture stores its local path, sets the changed flag and
 * sends the image for recognition. start then uploads each changed picture in turn and calls
 * itself again until no flag is set, and only then saves.
 */
package com.bririvan.eshop.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.InputType
import android.util.Base64
import android.view.View
import android.widget.EditText
import com.bigkoo.pickerview.OptionsPickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.bririvan.eshop.R
import com.bririvan.eshop.bean.CitysBean
import com.bririvan.eshop.core.base.AppLike
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.bean.AddressListBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadImage
import com.bririvan.eshop.mvp.EditAddressContract
import com.bririvan.eshop.mvp.presenter.EditAddressPresenter
import com.qiniu.android.storage.UpCompletionHandler
import kotlinx.android.synthetic.main.activity_editaddress.*
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Adds an address, or edits the one passed in; rows 0 to 3 are name, phone, region (picked) and
 * detail. Saving uploads newly chosen ID-card pictures first and ends with result 333.
 */
class EditAddressActivity : BaseActivity(), EditAddressContract.EditAddressView {
    companion object {
        /**
         * Both starters use request code 333, the same number that showContent sets as the result
         * code.
         */
        fun start(c: Activity, bean: AddressListBean, hasAddress: Boolean) {
            c.startActivityForResult(Intent(c, EditAddressActivity::class.java).putExtra("bean", bean).putExtra("hasAddress", hasAddress), 333)
        }

        fun start(c: Activity, hasAddress: Boolean) {
            c.startActivityForResult(Intent(c, EditAddressActivity::class.java).putExtra("hasAddress", hasAddress), 333)
        }
    }

    private val mPresenter by lazy { EditAddressPresenter(this) }
    /**
     * Null when the activity is started without a bean, which makes the save an insert rather than
     * an update.
     */
    private val mBean by lazy { intent.getSerializableExtra("bean") as AddressListBean? }
    /**
     * Region ids are set from the bean or the picker. The saved bean takes these ids, not the text
     * shown in row 2.
     */
    var provice_id = ""
    var city_id = ""
    var area_id = ""
    /** The ID-card pictures: a URL as saved, or the path of a newly chosen file while its flag is set. */
    var idcardFront = ""
    var idcardBack = ""
    /**
     * Set while the matching picture is a newly chosen local file that still needs uploading.
     * Cleared by delete or after a successful upload.
     */
    var picFrontChanged = false
    var picBackChanged = false

    /**
     * Rows are filled from mBean on bind and start blank with no bean. Row 2 cannot be focused and
     * opens the region picker instead.
     */
    val mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_delivery, mutableListOf("收货人", "手机号码", "所在地区", "详细地址")) {
        override fun convert(helper: BaseViewHolder, item: String) {
            val b = mBean
            val edit = helper.getView<EditText>(R.id.item_delivery_info)
            helper.setText(R.id.item_delivery_label, item)
            when (helper.layoutPosition) {
                0 -> edit.setText(b?.consignee)
                1 -> {
                    edit.setText(b?.cellphone)
                    edit.inputType = InputType.TYPE_CLASS_PHONE
                }
                2 -> {
                    edit.setText(if (b == null) "" else b.province_name + " " + b.city_name + " " + b.areas_name)
                    edit.isFocusable = false
                    edit.click { showPickerView() }
                }
                3 -> edit.setText(b?.addr)
            }
        }
    }

    /**
     * Reads the current text of a row's EditText straight from the RecyclerView, so no text
     * watcher is needed.
     */
    private fun row(position: Int) =
            (mAdapter.getViewByPosition(recyclerview, position, R.id.item_delivery_info) as EditText).text.toString()

    override val name get() = row(0)
    override val cellphone get() = row(1)
    override val address get() = row(2)
    override val addressDetail get() = row(3)

    override fun getIsDefult() = is_defult.isChecked

    override fun getLayoutId() = R.layout.activity_editaddress

    override fun initViews() {
        mPresenter.attachView(this)
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = mAdapter
        mBean?.let {
            provice_id = it.province
            city_id = it.city
            area_id = it.areas
            idcardFront = it.cn_id_front
            idcardBack = it.cn_id_bg
            edit_name.setText(it.cn_name)
            edit_idcard.setText(it.cn_id)
        }
        if (idcardFront.isNotEmpty()) img1.loadImage(idcardFront) else delete_1.visibility = View.GONE
        if (idcardBack.isNotEmpty()) img2.loadImage(idcardBack) else delete_2.visibility = View.GONE
        // When hasAddress is false the box is always checked, even for an edited address with
        // is_default "0". Otherwise it follows the bean.
        is_defult.isChecked = mBean?.is_default == "1" || !intent.getBooleanExtra("hasAddress", false)
        smart_submit.click(SmartParseClick(this))
        titlebar.setOnRightClickListener { mPresenter.check() }
        img1.click { pick(1) }
        img2.click { pick(2) }
        // Clearing both the path and the flag means a save neither uploads the picture nor keeps
        // the old URL, so the front picture is saved empty.
        delete_1.click {
            idcardFront = ""
            picFrontChanged = false
            img1.setImageResource(R.drawable.img_photo_up)
            delete_1.visibility = View.GONE
        }
        delete_2.click {
            idcardBack = ""
            picBackChanged = false
            img2.setImageResource(R.drawable.img_photo_down)
            delete_2.visibility = View.GONE
        }
    }

    /**
     * Region data is read once from the bundled citys.json asset, on first use of the picker.
     */
    private val citys: List<CitysBean> by lazy {
        Gson().fromJson<List<CitysBean>>(assets.open("citys.json").reader().readText(), object : TypeToken<List<CitysBean>>() {}.type)
    }

    private fun showPickerView() {
        // o1, o2 and o3 index provinces, that province's cities and that city's areas, matching
        // the three lists given to setPicker. A city without areas gives a null area and an empty
        // area id.
        val picker = OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener { o1, o2, o3, _ ->
            val p = citys[o1]
            val c = p.city[o2]
            val a = c.area.getOrNull(o3)
            provice_id = p.provinceid
            city_id = c.cityid
            area_id = a?.areaid ?: ""
            (mAdapter.getViewByPosition(recyclerview, 2, R.id.item_delivery_info) as EditText).setText(p.province + " " + c.city + " " + (a?.area ?: ""))
        }).setTitleText("选择地区").build<String>()
        picker.setPicker(citys.map { it.province }, citys.map { p -> p.city.map { it.city } }, citys.map { p -> p.city.map { c -> c.area.map { it.area } } })
        picker.show()
    }

    private fun pick(side: Int) {
        // The side (1 front, 2 back) is used as the request code, which is how onActivityResult
        // tells which picture came back.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE).compress(true).forResult(side)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only codes 1 and 2 come from pick. Other codes and cancelled picks are ignored.
        if (resultCode != Activity.RESULT_OK || requestCode !in 1..2) return
        val path = PictureSelector.obtainMultipleResult(data)[0].compressPath
        if (requestCode == 1) {
            idcardFront = path
            picFrontChanged = true
            img1.loadImage(path)
            delete_1.visibility = View.VISIBLE
        } else {
            idcardBack = path
            picBackChanged = true
            img2.loadImage(path)
            delete_2.visibility = View.VISIBLE
        }
        // ID-card recognition is an outside service; the reply fills the name and number or resets the picture.
        val side = if (requestCode == 1) "front" else "back"
        val body = FormBody.Builder().add("side", side)
                .add("image", Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)).build()
        OkHttpClient().newCall(Request.Builder().url(Constants.BASE_URL + "idcard").post(body).build())
                .enqueue(IdCardScanCallback(this, side))
    }

    override fun start() {
        when {
            // At most one upload runs at a time. Each upload swaps the path for the URL, clears
            // its flag and calls start again. For example, with both pictures changed: upload
            // front, restart, upload back, restart, then save the address.
            picFrontChanged -> upload(idcardFront) { idcardFront = it; picFrontChanged = false; start() }
            picBackChanged -> upload(idcardBack) { idcardBack = it; picBackChanged = false; start() }
            else -> {
                // auto_id is blank for a new address. The ID number, picture URLs and ID name come
                // from views outside the row list.
                val bean = AddressListBean(mBean?.auto_id ?: "", name, cellphone, provice_id, "", city_id, "", area_id, "",
                        addressDetail, if (getIsDefult()) "1" else "0", edit_idcard.text.toString(), idcardFront, idcardBack,
                        edit_name.text.toString())
                if (mBean != null) mPresenter.updateAddress(bean) else mPresenter.insertAddress(bean)
            }
        }
    }

    /** Uploads one picture to Qiniu as UserInfoActivity does the avatar and hands back its URL. */
    private fun upload(path: String, done: (String) -> Unit) {
        MMApi.getQiniuToken(object : RequestCallBack<String>() {
            override fun onStart() {
                LoadingDialogUtil.showLoadingDialog(this@EditAddressActivity, "正在上传...")
            }

            override fun onSuccess(entity: String?, message: String) {
                val user = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
                // The key joins the cached user id with the current time, so two uploads by one
                // user get different keys.
                val key = user.user_id + "_" + System.currentTimeMillis() + "_idcard.jpg"
                AppLike.uploadManager.put(path, key, entity, UpCompletionHandler { _, info, _ ->
                    LoadingDialogUtil.closeLoading()
                    // On failure done is not called, so the flag stays set and the next save tries
                    // the upload again.
                    if (info.isOK) done("http://img.shop.example/" + key) else T.show(this@EditAddressActivity, "身份证照片上传失败", 3)
                }, null)
            }

            override fun onError(exception: Throwable) {
                LoadingDialogUtil.closeLoading()
                T.show(this@EditAddressActivity, "身份证照片上传失败,token获取失败", 3)
            }
        })
    }

    override fun showNotComplete(str: String) {
        T.show(this, str, 2)
    }

    override fun <T> showContent(data: T) {
        // A successful save ends here with result code 333 for the caller.
        setResult(333)
        finish()
    }

    override fun showLoading() {
    }

    override fun showError() {
    }

    override fun showEmpty() {
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
