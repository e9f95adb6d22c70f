/*
 * Shows paged search results for a keyword passed in the launching Intent, laid out in a
 * two-column grid. search() loads the current page and switches the state view between loading,
 * content, empty and retry. Each non-empty page advances mPage, so loadmore(), which the adapter
 * calls on scroll, fetches the next page and appends it. Tapping an item opens its goods details;
 * tapping a child view inside an item sends the user to log in, adds the goods to their shop, or
 * offers an upgrade, depending on the cached login level.
 */
package com.bririvan.eshop.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.afollestad.materialdialogs.MaterialDialog
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.SearchResultBean
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.ui.adapter.NewSpecialAdapter
import kotlinx.android.synthetic.main.activity_searchresult.*

class SearchResultActivity : BaseActivity() {
    lateinit var mAdapter: NewSpecialAdapter
    private var mTitleView: View? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_searchresult
    }
    private var keyword: String = ""

    override fun initViews() {
        titlebar.setRightBtnVisable(false)
        mTitleView = View.inflate(this, R.layout.share_header,null)
        // Reads the same "keywork" key that start() writes, so the activity expects to be launched
        // through start().
        keyword = intent.getStringExtra("keywork")


        var layoutManager = LinearLayoutManager(this)
        recyclerview.layoutManager = layoutManager
        mAdapter = NewSpecialAdapter()

        // This grid manager replaces the linear one set just above, so results show in two
        // columns.
        recyclerview.layoutManager = GridLayoutManager(this, 2)


        // Vertical and horizontal decorations of the same width and grey separate cells along both
        // grid axes.
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 18, Color.parseColor("#f8f8f8")))
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.HORIZONTAL, 18, Color.parseColor("#f8f8f8")))

        recyclerview.adapter = mAdapter

        // loadmore() only reaches the next page because search() and loadmore() both advance mPage
        // after every non-empty page.
        mAdapter.setOnLoadMoreListener({ loadmore() }, recyclerview)

        // Retry reruns search() with whatever mPage currently holds.
        stateview.setOnRetryClickListener(StateView.OnRetryClickListener { search() })
        // position indexes mAdapter.data directly, so it must fall within the loaded list.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            var item = mAdapter.data[position] as SpeciaBean.DataBean
            GoodsDetailsActivity.start(this, item.auto_id)
        }
        mAdapter!!.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Reads the cached login entity; with none cached (not logged in) the login screen
                // opens instead of the level check.
                val user_entity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
                        ?: return NewLoginActivity.start(this@SearchResultActivity, 1)
                val level = user_entity.level
                // Only members above level 2 may add goods to their own shop
                if (level.toInt() > 2) {
                    MMApi.addShop(mAdapter.data[position].auto_id,object : RequestCallBack<String>() {
                        override fun onSuccess(entity: String?, message: String) {
                            T.show(this@SearchResultActivity, message, 1)
                            // Marking ismygoods and redrawing only this row updates the item
                            // without reloading the list.
                            mAdapter.data[position].ismygoods = 1
                            mAdapter!!.notifyItemChanged(position)
                        }

                        override fun onError(exception: Throwable) {
                            handleThrowable(exception,this@SearchResultActivity)
                        }

                    })
                } else {
                    MaterialDialog.Builder(this@SearchResultActivity)
                            .content("需要升级店员会员才能开启店铺功能")
                            .positiveText("去升级")
                            .onPositive(MaterialDialog.SingleButtonCallback { dialog, which -> GiftBagActivity.start(this@SearchResultActivity) })
                            .negativeText("取消")
                            .show()
                }
            }
        })

        // The first load runs with mPage at its initial value of 1.
        search()
    }

    // Next page to request. Example: the first search fetches page 1 and leaves mPage at 2, so the
    // first load-more asks for page 2.
    private var mPage = 1
    private var mAddPrice: Int = 0

    private fun setKeyword(kw: String) {
        newKeyword = kw
    }

    private fun search() {

        MMApi.search(keyword,mPage,object : RequestCallBack<SearchResultBean>() {
            override fun onStart() {
                super.onStart()
                stateview.showLoading()
            }

            override fun onSuccess(entity: SearchResultBean?, message: String) {
                // A null entity and an empty data list are both treated as no results and show the
                // empty state.
                if (entity != null && !entity.data.isEmpty()) {

                    // setNewData replaces the adapter's items instead of appending them.
                    mAdapter.setNewData(entity.data)

                    stateview.showContent()
                    mPage++
                } else {

                    stateview.showEmpty()
                }
            }

            override fun onError(exception: Throwable) {
                // On failure the retry view is shown and the title bar's right button is kept
                // hidden.
                stateview.showRetry()
                titlebar.setRightBtnVisable(false)
                handleThrowable(exception,this@SearchResultActivity)
            }
        })
    }
    private val clipManager: ClipboardManager by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    private var newKeyword: String = ""

    companion object {
        /**
         * Stores the keyword under "keywork", the key that initViews() reads back.
         */
        fun start(c: Context, keywork: String) {
            c.startActivity(Intent(c, SearchResultActivity::class.java).putExtra("keywork", keywork))
        }
    }
    private fun loadmore() {
        MMApi.search(keyword,mPage,object : RequestCallBack<SearchResultBean>() {
            override fun onSuccess(entity: SearchResultBean?, message: String) {
                // Unlike search(), the state view is left alone here; the adapter's load-more
                // footer reports progress instead.
                if (entity != null && !entity.data.isEmpty()) {

                    mAdapter.addData(entity.data)
                    mAdapter.loadMoreComplete()
                    mPage++
                } else {

                    // A null or empty page marks loading as ended, so the adapter stops asking for
                    // more pages.
                    mAdapter.loadMoreEnd()
                }
            }

            override fun onError(exception: Throwable) {
                // mPage is left unchanged on failure, so a retry from the footer requests the same
                // page again.
                mAdapter.loadMoreFail()
                handleThrowable(exception,this@SearchResultActivity)
            }
        })
    }
}
