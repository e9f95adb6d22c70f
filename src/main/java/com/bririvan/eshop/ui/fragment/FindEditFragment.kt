/*
 * Shows a near full-width, top-anchored dialog where a post is written with a title, a text body,
 * pictures (four at most from the picker) and an optional linked goods item, then publishes it.
 * The dialog opens with a circular reveal from the title bar's right button, and each close path
 * calls hideAnim, so dismiss happens only when that animation ends. Pictures sit in a
 * drag-and-swipe grid whose list normally ends with an add slot; picking, deleting and draft
 * restore each keep that slot in place. Publishing fetches an upload token, uploads the pictures
 * one after another, then posts their joined URLs. Drafts are kept per user in the disk cache,
 * written when closing and read back when the view is created.
 */
package com.bririvan.eshop.ui.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.bririvan.eshop.R
import com.bririvan.eshop.bean.CreateFindBean
import com.bririvan.eshop.bean.EditSavedBean
import com.bririvan.eshop.core.base.AppLike
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.MsgException
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.ALog
import com.bririvan.eshop.core.tools.AdaptScreenUtils
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.KeyboardUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.Utils
import com.bririvan.eshop.core.tools.addto
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadImage
import com.bririvan.eshop.core.ui.CircularRevealAnim
import com.bririvan.eshop.core.ui.TitleBar
import com.bririvan.eshop.ui.activity.MyShopActivity
import com.bririvan.eshop.ui.adapter.CreatFindAdapter
import com.bririvan.eshop.ui.widget.ActionSheetDialog
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_editfind.*

import org.json.JSONObject

/**
 * Runs the reveal animation callbacks, starts the reveal from a pre-draw listener and takes over
 * the back key so a draft can be offered before closing.
 */
class FindEditFragment : DialogFragment(), CircularRevealAnim.AnimListener,
        ViewTreeObserver.OnPreDrawListener, DialogInterface.OnKeyListener {

    /**
     * The style is set here because setStyle takes effect only if called before the dialog is
     * built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置样式
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onStart() {
        super.onStart()
        //设置窗口的动画、大小及位置
        dialog.window.setWindowAnimations(R.style.DialogEmptyAnimation)
        val dm = resources.displayMetrics
        //dm.widthPixels就是当前设备的宽度（单位：像素）,同理，高度为dm.heightPixels
        dialog.window.setLayout((dm.widthPixels * 0.98).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window.setGravity(Gravity.TOP)
        // The empty window animation is applied so that only the circular reveal is seen when the
        // dialog opens.
        dialog.window.setWindowAnimations(R.style.DialogEmptyAnimation)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_editfind, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back key presses reach onKey before the dialog's default handling, so they can open the
        // draft prompt instead of closing.
        dialog.setOnKeyListener(this)
        mCircularRevealAnim = CircularRevealAnim()
        mCircularRevealAnim.setAnimListener(this)
        titlebar.setOnLeftClickListener(object : TitleBar.OnLeftClickListener {
            override fun onClick(view: View) {
                // Asks whether to keep a draft only if there is text or at least one picture
                // (the add slot, even if swiped away, is none). Otherwise it closes straight away.
                if (edittext.text.length > 0 || mAdapter.data.any { (it as CreateFindBean).itemType == 1 }) {
                    saveEdit()
                } else
                    hideAnim()
            }

        })
        // The reveal needs the right button's position, so it waits until that view is about to be
        // drawn; onPreDraw then starts it once.
        titlebar.rightView.viewTreeObserver.addOnPreDrawListener(this)
        edit_layout.click {
            KeyboardUtils.showSoftInput(edittext)
        }
        recyclerview.layoutManager = GridLayoutManager(Utils.getApp(), 3)
        mAdapter = CreatFindAdapter(mPicList)
        // The subclass overrides nothing, so drag and swipe keep the library's default behaviour.
        val callback = object : ItemDragAndSwipeCallback(mAdapter) {

        }
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(recyclerview)
        mAdapter.enableDragItem(itemTouchHelper)
        mAdapter.enableSwipeItem()
        // Only the add slot sitting in the last position opens the picker; any other tapped item,
        // including an add slot dragged away from the end, opens the delete sheet.
        mAdapter.setOnItemClickListener { adapter, _, i ->
            if (i == adapter.itemCount - 1 && (mAdapter.data[i] as CreateFindBean).itemType == 2) {
                // The limit keeps the total at four pictures: with two pictures plus the slot,
                // itemCount is 3 and 5 - 3 = 2 more may be picked.
                picSelector.maxSelectNum(5 - adapter.itemCount)
                KeyboardUtils.hideSoftInput(edittext)
                // The picked images come back through onActivityResult under request code 555.
                picSelector.forResult(555)
            } else {
                ActionSheetDialog(activity)
                        .builder()
                        .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red, object : ActionSheetDialog.OnSheetItemClickListener {
                            override fun onClick(index: Int) {
                                mAdapter.remove(i)
                                // If no add slot is left (the list was full, or the slot was
                                // swiped away), the slot is put back at the end.
                                if (mAdapter.data.none { (it as CreateFindBean).itemType == 2 }){
                                    mAdapter.addData(CreateFindBean(2,""))
                                }
                            }

                        })
                        .setTitle("确定要删除图片吗?")
                        .show()
            }


        }
        titlebar.setOnRightClickListener(object : TitleBar.OnRightClickListener {
            override fun onClick(view: View) {
                request()
            }
        })
        val divider = RecyclerViewDivider.with(Utils.getApp())
                .asSpace()
                .size(AdaptScreenUtils.pt2Px(15f))
                .build()
        divider.addTo(recyclerview)
        recyclerview.adapter = mAdapter
        // The draft key is the cached user's user_id plus "_saved"; the same key is removed after
        // a publish or a "不保留" choice.
        val cacheDiskUtils = CacheDiskUtils.getInstance()
        val userinfo = cacheDiskUtils.getSerializable("user_entity") as LoginBean
        val editSavedBean = cacheDiskUtils.getSerializable(userinfo.user_id + "_saved") as EditSavedBean?
        if (editSavedBean != null) {
            edittext.setText(editSavedBean.content)
            edit_title.setText(editSavedBean.title)
            // A full draft of four paths removes the lone add slot first; e.g. with two paths the
            // list becomes [pic0, pic1, slot] because each index goes in before the slot.
            if (editSavedBean.path.size >= 4) {
                mAdapter.remove(0)
            }
            for ((index,path) in editSavedBean.path.withIndex()) {
                mAdapter.addData(index, CreateFindBean(1, path))
            }
            // The goods row is restored only when an ID was saved, so a goods item removed with
            // find_minus stays hidden.
            if (editSavedBean.chooseId.isNotEmpty()) {
                mChooseGoodID = editSavedBean.chooseId
                mChooseGoodImg = editSavedBean.chooseImg
                mChooseGoodTitle = editSavedBean.chooseTitle
                good_img.loadImage(mChooseGoodImg)
                good_title.text = mChooseGoodTitle
                goods_info.visibility = View.VISIBLE
            }
        }
        edittext.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length out of 200 and turns red only at exactly
                // 200.
                currentNum.text = s!!.length.toString() + "/200"
                if (s.length == 200) {
                    currentNum.setTextColor(Color.RED)
                } else {
                    currentNum.setTextColor(resources.getColor(R.color.actionsheet_gray))
                }
            }

        })
        find_minus.click {
            // Only the ID is cleared; the image and title fields stay set, but createFind sends
            // only the ID and restore checks only the ID.
            goods_info.visibility = View.GONE
            mChooseGoodID = ""
        }
        add_good.click {
            // The chosen goods come back through onActivityResult with result code 334.
            startActivityForResult(Intent(activity, MyShopActivity::class.java).setAction("result"), 333)
        }


    }

    private lateinit var mCircularRevealAnim: CircularRevealAnim

    private fun request() {
        // Title, content and at least one picture (the add slot, which may have been swiped away,
        // does not count) are required before the upload token is requested.
        if (edit_title.text.isEmpty()) {
            T.show(context!!,"标题不能为空!",2)
            return
        }
        if (edittext.text.isEmpty()) {
            T.show(context!!,"内容不能为空!",2)
            return
        }
        if (mAdapter.data.none { (it as CreateFindBean).itemType == 1 }) {
            T.show(context!!,"还没有上传素材!",2)
            return
        }
        // All checks passed, so the loading dialog and upload chain start from the token request.
        getQiniuToken()


    }

    /**
     * Holds the upload subscription so that onDismiss can cancel pictures still being uploaded.
     */
    val mCompositeDisposable = CompositeDisposable()


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Goods are matched on result code 334 alone and read from the title, img and goodid
        // extras.
        if (resultCode == 334) {
            mChooseGoodTitle = data!!.getStringExtra("title")
            mChooseGoodImg = data.getStringExtra("img")
            mChooseGoodID = data.getStringExtra("goodid")
            good_img.loadImage(mChooseGoodImg)
            good_title.text = mChooseGoodTitle
            goods_info.visibility = View.VISIBLE
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 555) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            for (it in selectList) {
                // Each picture goes in at mPicList.size - 1, just before the last item; starting
                // from [slot], picking A and B gives [A, B, slot].
                mAdapter.addData(mPicList.size - 1, CreateFindBean(1, it.compressPath))
                // Five items means four pictures plus the slot, so the slot at index 4 is dropped
                // and the picker can no longer be reached.
                if (mAdapter.itemCount == 5) {
                    mAdapter.remove(4)
                }
            }


        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun getQiniuToken() {
        // Cleared on each attempt so that a retry after a failed upload counts its URLs from zero.
        mQiniuUrlList.clear()
        MMApi.getQiniuToken(object : RequestCallBack<String>() {
            override fun onStart() {
                LoadingDialogUtil.showLoadingDialog(context!!, "请求中...")
            }

            // entity is the upload token, passed to every put call below.
            override fun onSuccess(entity: String?, message: String) {

                // The add slot has an empty path, so only picture paths are kept, in the grid's
                // current order.
                val mAllPicPathList = mutableListOf<String>()
                mAdapter.data.forEach {
                    if ((it as CreateFindBean).path.isNotEmpty()) {
                        mAllPicPathList.add(it.path)
                    }
                }

                // concatMap starts the next upload only after the previous one completes, so keys
                // arrive in picture order.
                val dis = Observable.fromIterable(mAllPicPathList)
                        .concatMap {
                            Observable.create(ObservableOnSubscribe<String> { e ->
                                val key = "createFind_" + System.currentTimeMillis() + ".jpg"
                                // A failed upload emits an error, which ends the whole chain and
                                // goes to the error handler below, so nothing is published.
                                AppLike.uploadManager.put(it, key, entity, UpCompletionHandler { key, info, _ ->
                                    if (info.isOK) {
                                        e.onNext(key)
                                        e.onComplete()
                                    } else
                                        e.onError(MsgException("555", "图片上传失败"))
                                }, null)


                            })
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    // Each uploaded key becomes a URL by prefixing the image host.
                                    mQiniuUrlList.add("http://img.cdn.example/" + it)
                                    // 所有图片都上传完成后才发布: one URL per picture, wherever
                                    // drag or swipe left the add slot
                                    val allUploaded = mQiniuUrlList.size == mAllPicPathList.size
                                    if (!allUploaded) {
                                        return@subscribe
                                    }
                                    val content = edittext.text.toString().trim()
                                    val title = edit_title.text.toString().trim()
                                    val pics = mQiniuUrlList.joinToString(",")
                                    // The loading dialog opened for the token request stays up;
                                    // onStart only changes its text and both outcomes close it.
                                    MMApi.createFind(content, title, pics, mChooseGoodID, object : RequestCallBack<String>() {
                                        override fun onSuccess(entity: String?, message: String) {
                                            LoadingDialogUtil.closeLoading()
                                            val cacheDiskUtils = CacheDiskUtils.getInstance()
                                            val userinfo = cacheDiskUtils.getSerializable("user_entity") as LoginBean
                                            // A published post no longer needs its draft, so the
                                            // user's saved entry is deleted before closing.
                                            cacheDiskUtils.remove(userinfo.user_id + "_saved")
                                            T.show(context!!, "发布成功", 1)
                                            hideAnim()
                                        }

                                        override fun onError(exception: Throwable) {
                                            exception.handleThrowable(context!!)
                                            LoadingDialogUtil.closeLoading()
                                        }

                                        override fun onStart() {
                                            LoadingDialogUtil.notifyContentChange("正在发布...")
                                        }
                                    })

                                },
                                {
                                    // Handles both a failed upload and any other error in the
                                    // chain, then closes the loading dialog.
                                    it.handleThrowable(context!!)
                                    LoadingDialogUtil.closeLoading()
                                })
                dis.addto(mCompositeDisposable)
            }

            override fun onError(exception: Throwable) {
                // The dialog is closed before the error is shown.
                LoadingDialogUtil.closeLoading()
                exception.handleThrowable(context!!)
            }

        })


    }

    private fun upLoadPic(path: String, name: String, token: String, e: ObservableEmitter<String>) {
        AppLike.uploadManager.put(path, name, token, object : UpCompletionHandler {
            override fun complete(key: String?, info: ResponseInfo, response: JSONObject?) {
                if (info.isOK) {

                    ALog.e("\"key == $key\"")
                } else {
                    e.onError(MsgException("333", "图片上传失败,请重试"))
                }
            }


        }, null)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Cancels an upload chain still running so its callbacks do not touch the dismissed views.
        mCompositeDisposable.dispose()
    }

    override fun onHideAnimationEnd() {
        // Dismissing only at the end of the hide animation lets the collapse finish on screen.
        dismiss()
    }

    override fun onShowAnimationEnd() {
        // isVisible guards against the animation ending after the fragment is no longer shown.
        if (isVisible) {
            // Focus goes to the title when it is empty, otherwise to the body with the cursor at
            // its end.
            if (edit_title.text.isEmpty()) {
                KeyboardUtils.showSoftInput(edit_title)
            } else {
                KeyboardUtils.showSoftInput(edittext)
                edittext.setSelection(edittext.text.length)
            }

        }
    }

    override fun onPreDraw(): Boolean {
        // Removing the listener first makes the reveal run once; returning true lets the frame
        // draw.
        titlebar.rightView.viewTreeObserver.removeOnPreDrawListener(this)
        //以右侧按钮为起点展开揭示动画
        mCircularRevealAnim.show(titlebar.rightView, rootview)


        return true
    }

    /**
     * Filled by the upload chain, one URL per uploaded picture, and joined with commas for
     * createFind.
     */
    val mQiniuUrlList = mutableListOf<String>()
    private lateinit var mAdapter: CreatFindAdapter
    /**
     * An empty ID means no goods item is linked to the post.
     */
    private var mChooseGoodID = ""
    private var mChooseGoodImg = ""
    private var mChooseGoodTitle = ""
    /**
     * The list starts with only the add slot (type 2, empty path); pictures are type 1 items
     * carrying a file path.
     */
    private val mPicList = mutableListOf<CreateFindBean>(CreateFindBean(2, ""))
    /**
     * Built on first use and reused; maxSelectNum is set again before each launch.
     */
    private val picSelector by lazy {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .withAspectRatio(1, 1)//比例 如16:9 3:2 3:4 1:1 可自定义
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .imageFormat(".png")// 拍照保存图片格式后缀,默认jpeg
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(false)
                .isGif(false)// 是否显示gif图片 true or false
                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false    true or false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-up of back is handled, and it is consumed so the dialog never closes
        // without the prompt or the hide animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
            // Same rule as the title bar's left button: prompt when there is text or a picture,
            // otherwise just close.
            if (edittext.text.length > 0 || mAdapter.data.any { (it as CreateFindBean).itemType == 1 }) {
                saveEdit()
            } else
                hideAnim()
            return true
        } else
            return false
    }

    /**
     * The prompt can't be cancelled by touch or back, so one of its two buttons must be chosen.
     */
    private fun saveEdit() {
        MaterialDialog.Builder(context!!)
                .content("将此次编辑保留")
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .negativeText("不保留")
                .negativeColor(resources.getColor(R.color.blue))
                .positiveColor(resources.getColor(R.color.blue))
                .positiveText("保留")
                .onNegative { dialog, which ->
                    val cacheDiskUtils = CacheDiskUtils.getInstance()
                    // Declining the draft deletes any earlier saved one for this user as well.
                    val userinfo = cacheDiskUtils.getSerializable("user_entity") as LoginBean
                    cacheDiskUtils.remove(userinfo.user_id + "_saved")
                    hideAnim()
                }
                .onPositive { dialog, which ->

                    val path = arrayListOf<String>()
                    // Only pictures are kept, so the add slot's empty path is never stored.
                    mAdapter.data.forEach {
                        if ((it as CreateFindBean).itemType == 1) {
                            path.add(it.path)
                        }
                    }
                    val editSavedBean = EditSavedBean(edit_title.text.toString(), edittext.text.toString(), path, mChooseGoodTitle, mChooseGoodImg, mChooseGoodID)
                    val cacheDiskUtils = CacheDiskUtils.getInstance()
                    val userinfo = cacheDiskUtils.getSerializable("user_entity") as LoginBean
                    // Saving under the same key overwrites any earlier draft for this user.
                    cacheDiskUtils.put(userinfo.user_id + "_saved", editSavedBean)
                    hideAnim()
                }
                .show()
    }

    fun hideAnim() {
        // Collapses the reveal back into the right button; onHideAnimationEnd then dismisses the
        // dialog.
        mCircularRevealAnim.hide(titlebar.rightView, rootview)
    }

}
