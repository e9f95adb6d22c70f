/*
 * Shows and edits the logged-in user's profile: avatar, nickname, birthday, gender and region. The
 * user object is read from the disk cache under "user_entity" when the activity is built.
 * mUserData turns it into one single-entry map per row for UserInfoAdapter, and the avatar sits in
 * a header view above the rows. Each edit opens a dialog or picker and calls an MMApi method. Only
 * in onSuccess does it update userEntity, the matching row, the cache, then call MMApi.resetEntity
 * and send a local "update" broadcast. The avatar runs through the image selector,
 * onActivityResult, a Qiniu token, the upload and updateAvatar, in that order.
 */
package com.bririvan.eshop.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.bririvan.eshop.R
import com.bririvan.eshop.bean.CitysBean
import com.bririvan.eshop.core.base.AppLike
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.TimeUtils
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadHead
import com.bririvan.eshop.ui.adapter.UserInfoAdapter
import com.bririvan.eshop.ui.widget.ActionSheetDialog
import com.qiniu.android.storage.UpCompletionHandler

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_userinfo.*

import org.json.JSONArray
import org.json.JSONObject

class UserInfoActivity : BaseActivity() {
    /**
     * Assigned in initViews. Because headerView takes adapter position 0, every notifyItemChanged
     * call below uses the data index plus one.
     */
    lateinit var mAdapter: UserInfoAdapter
    /**
     * Kept as a field so onActivityResult can find the head image view again after an upload.
     */
    lateinit var headerView: View

    /**
     * Read once when the activity object is created. The as cast throws if nothing is cached under
     * that key, so a user must be cached before this screen starts. Every edit changes this same
     * object and writes it back under the same key.
     */
    internal val userEntity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
    /**
     * Built on first use in initViews. The index order is fixed, and the click listener and every
     * onSuccess rely on it: 0 nickname, 1 birthday, 2 gender, 3 region. Each row maps one label to
     * the shown value, and callbacks overwrite the value in place under that label.
     */
    internal val mUserData by lazy {
        val data: MutableList<HashMap<String, String>> = ArrayList()
        val add = userEntity.address
        // Shown when the user has no address object.
        var addressStr = "未知"
        if (add != null) {
            addressStr = add.province_name + " " + add.city_name + "  " + add.areas_name
        }
        // Only indexes 0 to 3 match a branch, so the list ends up with four rows.
        for (i in 0..5) {
            when (i) {
                0 -> data.add(hashMapOf("昵称" to userEntity.nickname))

                1 -> {
                    var birthStr = ""
                    userEntity.birth?.let {
                        // birth holds seconds as a string, and times 1000 gives milliseconds:
                        // "86400" becomes 86400000, one day after the epoch. A null birth leaves
                        // the row blank.
                        birthStr = TimeUtils.millis2StringSimple(it.toLong() * 1000)
                    }
                    data.add(hashMapOf("生日" to birthStr))
                }
                2 -> data.add(hashMapOf("性别" to userEntity.sex))
                3 -> data.add(hashMapOf("地区" to addressStr))
            }
        }
        data
    }

    override fun getLayoutId(): Int = R.layout.activity_userinfo

    override fun initViews() {
        mAdapter = UserInfoAdapter(mUserData)
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 1, Color.parseColor("#e1e2e3")))
        recyclerview.adapter = mAdapter
        headerView = View.inflate(this, R.layout.item_userheader, null)
        // Draws the cached photo into the header's head view.
        loadHead(headerView.findViewById(R.id.head), userEntity.photo)
        // Opens a single-image gallery with camera, square crop and compression. The result comes
        // back to onActivityResult with request code 188.
        headerView.click {
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).maxSelectNum(1)
                    .withAspectRatio(1, 1).imageSpanCount(4).selectionMode(PictureConfig.SINGLE)
                    .previewImage(true).isCamera(true).isZoomAnim(true).imageFormat(PictureMimeType.PNG)
                    .enableCrop(true).compress(true).isGif(false).circleDimmedLayer(true).showCropFrame(false)
                    .showCropGrid(false).previewEggs(true).scaleEnabled(true).forResult(188)
        }
        mAdapter.addHeaderView(headerView)
        // position here is the data index, so 0 to 3 map straight to the rows of mUserData.
        mAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                // The input is prefilled with the current nickname, and the false argument does
                // not allow an empty entry.
                0 -> MaterialDialog.Builder(this)
                        .input("请输入昵称", userEntity.nickname, false, { _, input ->
                            MMApi.changeUsername(input.toString(), object : RequestCallBack<String>() {
                                override fun onStart() {
                                    super.onStart()
                                    LoadingDialogUtil.showLoadingDialog(this@UserInfoActivity, "正在请求网络...")
                                }

                                override fun onSuccess(entity: String, message: String) {
                                    T.show(this@UserInfoActivity, message, 1)
                                    LoadingDialogUtil.closeLoading()
                                    // The local copy changes only after the server accepts the new
                                    // name. Data row 0 is adapter row 1 because of the header.
                                    userEntity.nickname = input.toString()
                                    mUserData[0]["昵称"] = userEntity.nickname
                                    mAdapter.notifyItemChanged(1)
                                    // Saving to the cache, resetting MMApi's entity and
                                    // broadcasting "update" repeat in every edit path below, so
                                    // other screens that listen can reload.
                                    CacheDiskUtils.getInstance().put("user_entity", userEntity)
                                    mLocaManager.sendBroadcast(Intent("update"))
                                    MMApi.resetEntity()
                                }

                                override fun onError(exception: Throwable) {
                                    exception.handleThrowable(this@UserInfoActivity)
                                    LoadingDialogUtil.closeLoading()
                                }
                            })
                        })
                        .negativeText("取消")
                        .onNegative { dialog, _ -> dialog.dismiss() }
                        .show()
                1 -> showTimePicker()
                // The two choices send "1" or "2". changeGender drops a choice that equals the
                // current value.
                2 -> ActionSheetDialog(this).builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setTitle("修改性别")
                        .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, ActionSheetDialog.OnSheetItemClickListener {
                            changeGender("1")
                        })
                        .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, ActionSheetDialog.OnSheetItemClickListener {
                            changeGender("2")
                        })
                        .show()

                // Region picker; the call does nothing while one is already open.
                3 -> showPickerView()
            }
        }
    }

    internal fun changeGender(gender: String) {
        // No request is made when the choice matches the stored sex, for example picking "1" when
        // sex is already "1".
        if (gender == userEntity.sex) return
        MMApi.changeGender(gender, object : RequestCallBack<String>() {
            override fun onStart() {
                LoadingDialogUtil.showLoadingDialog(this@UserInfoActivity, "正在请求网络...")
            }

            override fun onSuccess(entity: String, message: String) {
                LoadingDialogUtil.closeLoading()
                T.show(this@UserInfoActivity, message, 1)
                userEntity.sex = gender
                // Data row 2 is adapter position 3.
                mUserData[2]["性别"] = userEntity.sex
                mAdapter.notifyItemChanged(3)
                CacheDiskUtils.getInstance().put("user_entity", userEntity)
                MMApi.resetEntity()
                mLocaManager.sendBroadcast(Intent("update"))
            }

            override fun onError(exception: Throwable) {
                LoadingDialogUtil.closeLoading()
                exception.handleThrowable(this@UserInfoActivity)
            }
        })
    }

    internal fun showTimePicker() {
        // The picker starts on the stored birthday if there is one, otherwise on the current time.
        val cal = Calendar.getInstance()
        userEntity.birth?.let {
            cal.timeInMillis = it.toLong() * 1000
        }
        // setType enables only the year, month and day columns; the hour, minute and second flags
        // are off.
        TimePickerView.Builder(this, {
            date, _ ->
            MMApi.changeBirthday((date.time / 1000).toString(), object : RequestCallBack<String>() {
                override fun onStart() {
                    LoadingDialogUtil.showLoadingDialog(this@UserInfoActivity, "正在请求网络...")
                }

                override fun onSuccess(entity: String, message: String) {
                    T.show(this@UserInfoActivity, message, 1)
                    LoadingDialogUtil.closeLoading()
                    userEntity.birth = (date.time / 1000).toString()
                    // Rebuilt from the seconds just stored, so the row uses the same format as at
                    // startup.
                    mUserData[1]["生日"] = TimeUtils.millis2StringSimple(userEntity.birth.toLong() * 1000)
                    mAdapter.notifyItemChanged(2)
                    CacheDiskUtils.getInstance().put("user_entity", userEntity)
                    MMApi.resetEntity()
                    mLocaManager.sendBroadcast(Intent("update"))
                }

                override fun onError(exception: Throwable) {
                    exception.handleThrowable(this@UserInfoActivity)
                    LoadingDialogUtil.closeLoading()
                }
            })
        }).setType(booleanArrayOf(true, true, true, false, false, false))
                .setDate(cal)
                .build()
                .show()
    }

    /**
     * These five lists are parallel and filled by initPicker. options1Items[i] is a province,
     * options2Items[i][j] and opt2IDlist[i][j] are a city name and id, and options3Items[i][j][k]
     * and opt3IDlist[i][j][k] are an area name and id. The same indexes always reach a name and
     * its id.
     */
    var options1Items = ArrayList<CitysBean>()
    var options2Items = ArrayList<ArrayList<String>>()
    var options3Items = ArrayList<ArrayList<ArrayList<String>>>()
    val opt2IDlist: MutableList<MutableList<String>> = ArrayList()
    val opt3IDlist: MutableList<MutableList<MutableList<String>>> = ArrayList()

    /**
     * Each array element is taken back out as a JSON string and mapped by Gson to a CitysBean.
     * Malformed input throws here, and initPicker catches it.
     */
    private fun paserJson(strResult: String): ArrayList<CitysBean> {
        val citysBeens = ArrayList<CitysBean>()
        val jsonArray = JSONArray(strResult)
        for (i in 0 until jsonArray.length()) {
            citysBeens.add(Gson().fromJson(jsonArray.optString(i).toString(), CitysBean::class.java))
        }
        return citysBeens
    }

    /**
     * The last confirmed picker indexes. setSelectOptions reopens the picker on them, and they
     * start at 0, 0, 0.
     */
    internal var opt1 = 0
    internal var opt2 = 0
    internal var opt3 = 0

    /**
     * Stops a second picker from opening while one is visible; the dismiss listener clears it.
     */
    private var isLocationDialogShow: Boolean = false  // 默认显示为false
    internal fun showPickerView() {
        if (isLocationDialogShow) return
        // The region data is read from assets again each time this method gets past the guard.
        initPicker()
        val pvOptions = OptionsPickerView.Builder(this,
                OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, _ ->
                    opt1 = options1
                    opt2 = option2
                    opt3 = options3
                    val json = JSONObject()
                    json.put("province_id", options1Items.get(opt1).provinceid.toString())
                    json.put("city_id", opt2IDlist.get(opt1)[opt2])
                    json.put("area_id", opt3IDlist.get(opt1).get(opt2)[opt3])
                    json.put("detail", "")

                    // The ids come from the id lists at the same indexes as the chosen names.
                    // Choosing 2, 0, 3 sends the province id of options1Items[2], opt2IDlist[2][0]
                    // and opt3IDlist[2][0][3].
                    MMApi.changeAddress("", options1Items.get(opt1).provinceid.toString(),
                            opt2IDlist.get(opt1)[opt2], opt3IDlist.get(opt1).get(opt2)[opt3],
                            object : RequestCallBack<String>() {
                                override fun onStart() {
                                    LoadingDialogUtil.showLoadingDialog(this@UserInfoActivity, "正在请求网络...")
                                }

                                override fun onSuccess(entity: String, message: String) {
                                    LoadingDialogUtil.closeLoading()
                                    // A user with no address gets a new AddressBean attached
                                    // before its fields are set.
                                    val add = userEntity.address ?: LoginBean.AddressBean().also { userEntity.address = it }
                                    add.province = options1Items[options1].provinceid
                                    add.province_name = options1Items[options1].province
                                    add.city = opt2IDlist.get(options1)[option2]
                                    add.city_name = options2Items.get(options1)[option2]
                                    add.areas_name = options3Items.get(options1).get(option2)[options3]
                                    add.areas = opt3IDlist.get(options1).get(option2)[options3]
                                    // Data row 3 is adapter position 4.
                                    mUserData[3]["地区"] = add.province_name + " " + add.city_name + " " + add.areas_name
                                    mAdapter.notifyItemChanged(4)
                                    T.show(this@UserInfoActivity, message, 1)
                                    CacheDiskUtils.getInstance().put("user_entity", userEntity)
                                    MMApi.resetEntity()
                                    mLocaManager.sendBroadcast(Intent("update"))
                                }

                                override fun onError(exception: Throwable) {
                                    exception.handleThrowable(this@UserInfoActivity)
                                    LoadingDialogUtil.closeLoading()
                                }
                            })
                })
                .setTitleText("选择城市")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<Any>()
        // The casts only satisfy setPicker's generic signature. Generics are erased at run time,
        // so no element check happens.
        pvOptions.setPicker(options1Items as List<Nothing>, options2Items as MutableList<MutableList<Any>>, options3Items as List<List<List<Any>>>)
        pvOptions.setSelectOptions(opt1, opt2, opt3)
        pvOptions.show()
        // Set after show and cleared on dismiss, so closing the picker in any way lets it open
        // again.
        isLocationDialogShow = true
        pvOptions.setOnDismissListener { isLocationDialogShow = false }
    }

    private fun initPicker() {
        try {
            val stringBuilder = StringBuilder()
            // Lines are joined without separators, which JSON parsing tolerates. use closes the
            // reader even when reading throws.
            BufferedReader(InputStreamReader(assets.open("citys.json"))).use { reader ->
                while (true) {
                    val line = reader.readLine() ?: break
                    stringBuilder.append(line)
                }
            }
            options1Items = paserJson(stringBuilder.toString())
            var i = 0
            val len = options1Items.size
            while (i < len) {    //遍历省
                val options2Items_01 = ArrayList<String>()  // 该省的城市列表（第二级）
                val options2ID_01 = ArrayList<String>()  // 该省的城市ID列表（第二级）
                val options3Items_01 = ArrayList<ArrayList<String>>() // 该 城市 的所有区域列表（第三级）
                val options4Items_01 = ArrayList<MutableList<String>>() // 该 城市 的所有区域ID列表（第三级）
                var j = 0 //遍历市
                val jlen = options1Items.get(i).city.size
                while (j < jlen) {
                    options2Items_01.add(options1Items.get(i).city.get(j).city)
                    options2ID_01.add(options1Items.get(i).city.get(j).cityid)
                    val options3Items_02 = ArrayList<String>()   // 该城市的所有地区列表
                    val options4Items_02 = ArrayList<String>()
                    if (options1Items.get(i).city.get(j).area == null || options1Items.get(i).city.get(j).area.size == 0) {
                        // A city with no areas gets one blank name so the third column is never
                        // empty, and one blank id beside it, so picking that entry sends no area.
                        options3Items_02.add("")  // 无地区数据时添加一个空项
                        options4Items_02.add("")
                    } else {
                        var k = 0   // 遍历所有地区
                        val klen = options1Items.get(i).city.get(j).area.size
                        while (k < klen) {
                            options3Items_02.add(options1Items.get(i).city.get(j).area.get(k).area)
                            options4Items_02.add(options1Items.get(i).city.get(j).area.get(k).areaid)
                            k++
                        }
                    }
                    options3Items_01.add(options3Items_02)
                    options4Items_01.add(options4Items_02)
                    j++
                }
                // Adding at index i keeps the city and area lists aligned with the province at the
                // same index in options1Items.
                options2Items.add(options2Items_01)
                opt2IDlist.add(options2ID_01)
                options3Items.add(options3Items_01)
                opt3IDlist.add(options4Items_01)
                i++
            }
        } catch (e: Exception) {
            // Any read or parse error ends here with a toast. Entries added to the lists before
            // the error stay in them.
            T.show(this, "地址解析失败,请重试", 2)
        }

    }

    /**
     * Created on first use. It delivers the "update" broadcasts only inside this app's process.
     */
    val mLocaManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    companion object {
        /**
         * No extras are passed, because the screen reads everything from the cache.
         */
        fun start(c: Context) {
            c.startActivity(Intent(c, UserInfoActivity::class.java))
        }
    }

    /**
     * Handles the crop result from the header click. It runs only for RESULT_OK with request code
     * 188, so a cancelled pick does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188: 选择头像时的请求码
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            // maxSelectNum(1) means list[0] is the one chosen image. Its compressPath is the file
            // that gets uploaded and shown.
            val list = PictureSelector.obtainMultipleResult(data)
            // The token comes first: the entity from this call is the upload token passed to
            // uploadManager.put.
            MMApi.getQiniuToken(object : RequestCallBack<String>() {
                override fun onStart() {
                    LoadingDialogUtil.showLoadingDialog(this@UserInfoActivity, "正在上传...")
                }

                override fun onSuccess(entity: String, message: String) {
                    // The key is the user id, the current millis and a fixed suffix, so user "7"
                    // at 1234 ms gives "7_1234_head.jpg", and each upload gets a new key.
                    val photoKey = userEntity.user_id + "_" + System.currentTimeMillis() + "_head.jpg"
                    AppLike.uploadManager.put(list[0].compressPath, photoKey, entity, UpCompletionHandler
                    { key, info, _ ->
                        if (info.isOK) {
                            // The server is told the new key only after the storage upload reports
                            // OK.
                            MMApi.updateAvatar(photoKey, object : RequestCallBack<String>() {
                                override fun onSuccess(entity: String, message: String) {
                                    // The header shows the local compressed file right away
                                    // instead of downloading it. photo stores the remote address
                                    // built from a fixed host prefix plus the key.
                                    loadHead(headerView.findViewById(R.id.head), list[0].compressPath)
                                    userEntity.photo = "http://img.shop.example/" + photoKey
                                    T.show(this@UserInfoActivity, "头像上传成功", 1)
                                    CacheDiskUtils.getInstance().put("user_entity", userEntity)
                                    mLocaManager.sendBroadcast(Intent("update"))
                                    MMApi.resetEntity()
                                    LoadingDialogUtil.closeLoading()
                                }

                                override fun onError(exception: Throwable) {
                                    exception.handleThrowable(this@UserInfoActivity)
                                    LoadingDialogUtil.closeLoading()
                                }
                            })
                        } else {
                            // On upload failure the user's avatar, the cache and the header stay
                            // as they were.
                            T.show(this@UserInfoActivity, "头像上传到服务器失败", 3)
                            LoadingDialogUtil.closeLoading()
                        }
                    }, null)
                }

                override fun onError(exception: Throwable) {
                    // A token failure shows a fixed message instead of going through
                    // handleThrowable.
                    T.show(this@UserInfoActivity, "头像上传失败,token获取失败", 3)
                    LoadingDialogUtil.closeLoading()
                }
            })

        }
    }
}
