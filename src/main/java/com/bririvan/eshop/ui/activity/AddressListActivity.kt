/*
 * Shows the user's address list page by page and lets them add, edit, delete or set a default
 * address, or, when opened for a result, pick one to hand back. The activity asks AddressPresenter
 * for pages, and the presenter answers through the view callbacks here, which fill the adapter and
 * switch the StateView. Whenever a default address is found, changed or deleted, the cached
 * LoginBean under "user_entity" is updated, rewritten to disk and MMApi.resetEntity is called.
 * mPage advances only after a successful load and is reset to 1 when the editor returns result
 * code 333.
 */
package com.bririvan.eshop.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.AddressListBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.mvp.AddressListContract
import com.bririvan.eshop.mvp.presenter.AddressPresenter
import com.bririvan.eshop.ui.adapter.AddressListAdapter
import kotlinx.android.synthetic.main.activity_addresslist.*

class AddressListActivity : BaseActivity(), AddressListContract.AddressListView {


    // Next page to request: starts at 1, goes up by one after each successful load, and goes back
    // to 1 on a reload.
    private var mPage = 1
    // When true, tapping a row returns that address to the caller instead of doing nothing.
    private var needResult = false
    // Set once any loaded or newly chosen row is the default, and passed to EditAddressActivity on
    // add and edit.
    var hasAddress = false
    private val mPresenter by lazy {
        AddressPresenter(this)
    }

    // Runs at construction, which forces the lazy presenter to be created here; onDestroy detaches
    // it again.
    init {
        mPresenter.attachView(this)
    }

    // Cast without a null check, so it needs a LoginBean already cached under "user_entity" the
    // first time it is read.
    private  val mEntity by lazy {
        CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
    }
    lateinit var mAdapter : AddressListAdapter

    override fun getLayoutId() = R.layout.activity_addresslist

    override fun initViews() {
        // The "flag" extra comes from startForresult; a plain start leaves needResult false.
        if (intent.hasExtra("flag")) {
            needResult = intent.getBooleanExtra("flag",false)
        }
        // The first page is requested as a normal load (false); the load-more listener below asks
        // for later pages with true.
        mPresenter.getAddress(mPage,false)
        recyclerview.layoutManager = LinearLayoutManager(this)
        mAdapter = AddressListAdapter(this)
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            mPresenter.getAddress(mPage,true)
        },recyclerview)
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, resources.getDimensionPixelOffset(R.dimen.y20), Color.parseColor("#e0e0e0")))
        recyclerview.adapter = mAdapter
        // The callback receives the row index; the presenter sends that row's auto_id and answers
        // through setDefultSuccess or setDefultFailed.
        mAdapter.onDefultChecked = {
            mPresenter.setDefultAddress(mAdapter.data[it].auto_id,it)
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.delete -> {
                    // Deletion only starts after the user confirms; the presenter then calls
                    // deleteSuccess or deleteFailed with the same position.
                    MaterialDialog.Builder(this)
                            .content("确定删除该地址吗?")
                            .contentColor(Color.parseColor("#333333"))
                            .canceledOnTouchOutside(false)
                            .negativeText("否")
                            .negativeColor(Color.parseColor("#333333"))
                            .onNegative { dialog, _ ->
                                dialog.dismiss()
                            }
                            .positiveText("是")
                            .positiveColor(Color.parseColor("#333333"))
                            .onPositive { _, _ ->
                                mPresenter.deleteAddress((mAdapter.data[position]).auto_id,position)
                            }
                            .show()
                }
                R.id.edit -> {
                    EditAddressActivity.start(this,mAdapter.data[position],hasAddress)
                }
            }
        }

        add_btn.click {
            EditAddressActivity.start(this,hasAddress)
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            if (needResult) {
                val intent = Intent()
                intent.putExtra("data",mAdapter.data[position])
                // Result code 999 with the chosen address under "data" is what the caller gets
                // back after startForresult's request code 997.
                setResult(999,intent)
                finish()
            }
        }
    }

    override fun showContents(data: List<*>) {
        // Unchecked cast: every element is assumed to be an AddressListBean.
        data as List<AddressListBean>
        data.forEach {
            // A default address is stored as "1"; its fields are copied into the cached user
            // entity so other screens see the same consignee.
            if (it.is_default == "1") {
                mEntity.address_consignee = LoginBean.AddressBean(it.auto_id,it.addr,it.province_name,it.city_name,it.areas_name,it.consignee,it.cellphone)
                CacheDiskUtils.getInstance().put("user_entity",mEntity)
                MMApi.resetEntity()
                hasAddress = true
            }
        }
        mAdapter.setNewData(data)
        state_view.showContent()
        // For example, after page 1 loads mPage becomes 2, so the next load-more asks for page 2.
        mPage++
    }

    override fun deleteSuccess(position: Int) {
        // If the deleted address was the default, the cached consignee is cleared so the user
        // entity no longer refers to it.
        if (mAdapter.data[position].is_default == "1") {
            mEntity.address_consignee = null
            CacheDiskUtils.getInstance().put("user_entity",mEntity)
            MMApi.resetEntity()
        }
        // When this was the last row, the row stays in the adapter and only the empty state is
        // shown.
        if (mAdapter.data.size != 1) {
            mAdapter.data.removeAt(position)
            mAdapter.notifyItemRemoved(position)
        } else {
            state_view.showEmpty()
        }
    }

    override fun deleteFailed() {

    }

    // Same default-address sync as showContents, but rows are appended to the adapter instead of
    // replacing it.
    override fun loadmoreComplete(data: List<*>) {
        data as List<AddressListBean>
        data.forEach {
            if (it.is_default == "1") {
                mEntity.address_consignee = LoginBean.AddressBean(it.auto_id,it.addr,it.province_name,it.city_name,it.areas_name,it.consignee,it.cellphone)
                CacheDiskUtils.getInstance().put("user_entity",mEntity)
                MMApi.resetEntity()
                hasAddress = true
            }
        }
        mAdapter.addData(data)
        mAdapter.loadMoreComplete()
        mPage++
    }

    override fun setDefultSuccess(position: Int) {
        val bean = mAdapter.data[position]
        mEntity.address_consignee = LoginBean.AddressBean(bean.auto_id,bean.addr,bean.province_name,bean.city_name,bean.areas_name,bean.consignee,
                bean.cellphone)
        CacheDiskUtils.getInstance().put("user_entity",mEntity)
        MMApi.resetEntity()
        // Only the chosen row keeps "1" and all others get "0", so a single default shows, and the
        // whole list is redrawn.
        mAdapter.data.forEachIndexed { index, addressListBean ->
            if (index == position) {
                addressListBean.is_default = "1"
            } else {
                addressListBean.is_default = "0"
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun setDefultFailed(position: Int) {
        // Resets the tapped row's flag and redraws just that row.
        mAdapter.data[position].is_default = "0"
        mAdapter.notifyItemChanged(position)
        T.show(this,"设置失败",3)
    }

    override fun showLoading() {
        state_view.showLoading()
    }

    override fun refresh() {

    }

    override fun refreshSuccess(data: List<*>) {

    }

    override fun <T> showContent(data: T) {
        TODO("not implemented")
    }

    override fun refreshError() {

    }

    override fun showError() {
        state_view.showRetry()
    }

    override fun showEmpty() {
        state_view.showEmpty()
    }

    override fun loadmoreEnd() {
        // Passing true asks the adapter to hide its load-more end view.
        mAdapter.loadMoreEnd(true)
    }

    override fun loadmoreFiled() {
        mAdapter.loadMoreFail()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c,AddressListActivity::class.java))
        }

        fun startForresult(c: Activity,flag: Boolean) {
            c.startActivityForResult(Intent(c,AddressListActivity::class.java).putExtra("flag",flag),997)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 333 from the editor reloads from page 1, which replaces the adapter data through
        // showContents.
        if (resultCode == 333) {
            mPage = 1
            mPresenter.getAddress(mPage,false)
        }
    }
}
