/*
 * Shows the logged-in user's shopping cart, keeps a running selection and total price as rows are
 * checked, counted up or down, removed or select-all is toggled, and turns the selected rows into
 * a temporary order. The presenter fetches the cart and calls back into showLoading, showContents,
 * showEmpty or showError. showContents loads the adapter and then simulates a click on the
 * select-all box. selectedCount holds adapter positions and, with totalPrice, is state that each
 * listener updates together with the sum text and button label, so changing one without the others
 * leaves them out of step. attachView in initViews is paired with detachView in onDestroy.
 */
package com.bririvan.eshop.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.CheckBox

import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.bean.PreOrderBean
import com.bririvan.eshop.core.bean.ShopcarBean
import com.bririvan.eshop.core.bean.TempOrderBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.mvp.ShoppingCarContract
import com.bririvan.eshop.mvp.presenter.ShopCarPresenter
import com.bririvan.eshop.ui.activity.GoodsDetailsActivity
import com.bririvan.eshop.ui.activity.HomeActivity
import com.bririvan.eshop.ui.activity.NewLoginActivity
import com.bririvan.eshop.ui.activity.OrderConfirmActivity
import com.bririvan.eshop.ui.adapter.CarAdapter
import kotlinx.android.synthetic.main.fragment_shopcar.*

class CarFragment : BaseFragment(), ShoppingCarContract.ShoppingCarView {
    // Built on first use, once mContext is available; initViews attaches this fragment as the
    // presenter's view.
    private val mPresenter: ShopCarPresenter by lazy {
        ShopCarPresenter(mContext)
    }
    // Assigned in initViews, and the callbacks registered there read it, so initViews has to run
    // before any cart data arrives.
    private lateinit var mAdapter: CarAdapter
    //当前选择购物车下标
    private val selectedCount = HashSet<Int>()
    //总价
    private var totalPrice = 0f

    override fun getBundle(bundle: Bundle?) {

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_shopcar
    }
    // When the login flag is false, no request is made and only the login prompt is shown.
    override fun lazyLoad() {
        if (SPUtils.getInstance().getBoolean("user_login")){
            mPresenter.request()
        }else{
            login_layout.visibility = View.VISIBLE
        }
    }

    companion object {
        fun newInstance(): CarFragment {
            val args = Bundle()
            val fragment = CarFragment()
            fragment.arguments = args
            return fragment
        }


    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }


    override fun onResume() {
        super.onResume()
        // Reloads only when the refresh_car flag is set and the user is logged in. Selection and
        // total are reset because the reload replaces the rows that the positions in selectedCount
        // point to.
        if (SPUtils.getInstance().getBoolean("refresh_car") && SPUtils.getInstance().getBoolean("user_login") ) {
            mPresenter.request()
            //重置全选、总价格等数据
            selectedCount.clear()
            totalPrice = 0f
            sum.text = "\u00A5${String.format("%.2f", totalPrice)}"
            sum_btn.text = "结算"
            // The flag is cleared only when hosted by HomeActivity, so under another host each
            // resume with the flag set reloads again.
            if (activity is HomeActivity){
                SPUtils.getInstance().put("refresh_car",false)
            }
        }
        // Runs on every resume, so the login prompt follows a login state that changed on another
        // screen.
        if (!SPUtils.getInstance().getBoolean("user_login") ) {
            login_layout.visibility = View.VISIBLE
        }else{
            login_layout.visibility = View.GONE
        }

    }

    override fun initViews(rootView: View) {
        mPresenter.attachView(this)
        mAdapter = CarAdapter(mContext)
        login_btn.click { NewLoginActivity.start(mContext) }
        refresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            //单个商品选中
            if (view.id == R.id.checkbox) {
                // The checkbox has already toggled when this fires, so isChecked is the new state.
                // Example: a unit price of 12.5 and quantity 2 adds 25.00 to the total.
                if ((view as CheckBox).isChecked) {
                    selectedCount.add(position)
                    totalPrice += (mAdapter.data[position] as ShopcarBean).user_price.toFloat() * (mAdapter.data[position] as ShopcarBean).goods_number.toFloat()
                    sum.text = "\u00A5${String.format("%.2f", totalPrice)}"
                    // Checking the last unchecked row also ticks select-all; setting isChecked in
                    // code does not fire the click listener, so the total is not recomputed here.
                    if (selectedCount.size == mAdapter.data.size) {
                        checkbox.isChecked = true
                    }
                    (mAdapter.data[position] as ShopcarBean).isChecked = true
                } else {
                    // countAdd and countLow move the total one unit at a time, so price × current
                    // quantity here matches what this row contributed.
                    totalPrice -= (mAdapter.data[position] as ShopcarBean).user_price.toFloat() * (mAdapter.data[position] as ShopcarBean).goods_number.toFloat()
                    sum.text = "\u00A5${String.format("%.2f", totalPrice)}"
                    if (checkbox.isChecked) {
                        checkbox.isChecked = false
                    }
                    selectedCount.remove(position)
                    (mAdapter.data[position] as ShopcarBean).isChecked = false
                }
                // The button label shows the number of selected rows, or the plain label when none
                // are selected.
                if (selectedCount.size > 0) {
                    sum_btn.text = "结算(${selectedCount.size})"
                } else {
                    sum_btn.text = "结算"
                }
            }
            // Tapping the thumbnail opens that row's goods details by goods_id.
            if (view.id == R.id.goods_thumb) {
                GoodsDetailsActivity.start(mContext, (mAdapter.data[position] as ShopcarBean).goods_id)

            }
        }
        //数量增加

        mAdapter.countAdd = { position, num ->
            if (selectedCount.contains(position)) {
                // Only selected rows affect the total, and each step changes it by one unit price:
                // going from 3 to 4 at 12.5 adds 12.50.
                totalPrice += ((mAdapter.data[position] as ShopcarBean).user_price).toFloat()
                sum.text = "\u00A5${String.format("%.2f", totalPrice)}"
            }
        }
        //数量减少
        mAdapter.countLow = { position, num ->
            if (selectedCount.contains(position)) {
                // The mirror of countAdd: a selected row loses one unit price per decrement.
                totalPrice -= (mAdapter.data[position] as ShopcarBean).user_price.toFloat()
                sum.text = "\u00A5${String.format("%.2f", totalPrice)}"
            }
        }
        //商品删除
        mAdapter.itemRemoved = { position ->
            val view: View? = mAdapter.getViewByPosition(recyclerview, position, R.id.checkbox)
            if ((view as CheckBox).isChecked) {
                //在选中的状态下删除该购物车商品后，需要减去价格
                totalPrice -= (mAdapter.data[position] as ShopcarBean).user_price.toFloat() * (mAdapter.data[position] as ShopcarBean).goods_number.toFloat()
                // Only a checked row's price × quantity is taken off the total, read by position
                // before the position leaves the set.
                selectedCount.remove(position)
                sum.text = "\u00A5${String.format("%.2f", totalPrice)}"
                // With no selection left, the select-all box is also unticked.
                if (selectedCount.size > 0) {
                    sum_btn.text = "结算(${selectedCount.size})"
                } else {
                    sum_btn.text = "结算"
                    if (checkbox.isChecked) {
                        checkbox.isChecked = false
                    }
                }
            }
            // The rows after the removed one move up by one, and so do their selected positions.
            val shifted = selectedCount.map { if (it > position) it - 1 else it }
            selectedCount.clear()
            selectedCount.addAll(shifted)
            if (mAdapter.data.size == 1) {
                // Comparing against 1 counts the row being removed as still in data, so the empty
                // state appears when it was the only row.
                showEmpty()
            }
        }
        recyclerview.layoutManager = LinearLayoutManager(mContext)
        recyclerview.addItemDecoration(
            DividerItemDecoration(
                LinearLayoutManager.VERTICAL,
                1,
                mContext.resources.getColor(R.color.line_color)
            )
        )
        recyclerview.adapter = mAdapter
        //全选
        checkbox.click {
            // isChecked is the state after the click. Checking rebuilds the total from zero over
            // all rows and adds every index, so the result is the full cart sum whatever was
            // selected before. Unchecking zeroes the total and clears the set.
            if (checkbox.isChecked) {

                mAdapter.data.forEach {
                    (it as ShopcarBean).isChecked = true
                    totalPrice = 0f
                    mAdapter.data.forEachIndexed { index, any ->
                        totalPrice += (any as ShopcarBean).user_price.toFloat() * any.goods_number.toFloat()
                        selectedCount.add(index)
                    }

                    //总价格
                    sum.text = "\u00A5${String.format("%.2f", totalPrice)}"
                    //购买数量
                    sum_btn.text = "结算(${mAdapter.data.size})"

                    // Redraws the rows so their checkboxes follow the isChecked flags just set on
                    // the beans.
                    mAdapter.notifyDataSetChanged()
                }
            } else {
                mAdapter.data.forEach {
                    (it as ShopcarBean).isChecked = false

                    //总价格
                    totalPrice = 0f
                    sum.text = "\u00A5${String.format("%.2f", totalPrice)}"
                    //购买数量
                    sum_btn.text = "结算"
                    selectedCount.clear()
                    mAdapter.notifyDataSetChanged()

                }

            }
        }
        //提交
        sum_btn.click {
            // Checkout needs at least one selected row; otherwise only a toast is shown.
            if (selectedCount.isEmpty()) {
                T.show(mContext, "你还没有选中商品", 2)
            } else {
                LoadingDialogUtil.showLoadingDialog(mContext, "正在生成订单...")

                // Each selected position becomes a goods id and quantity pair. selectedCount is a
                // HashSet, so the order list need not follow cart order.
                val orders = arrayListOf<TempOrderBean>()
                //转换为临时订单
                selectedCount.forEach {
                    orders.add(
                        TempOrderBean(
                            (mAdapter.data[it] as ShopcarBean).goods_id,
                            (mAdapter.data[it] as ShopcarBean).goods_number
                        )
                    )

                }
                // The loading dialog is closed on both the success and the error path before
                // moving on.
                MMApi.createTempOrder(orders, object : RequestCallBack<PreOrderBean>() {
                    override fun onSuccess(response: PreOrderBean?, msg: String) {
                        LoadingDialogUtil.closeLoading()
                        OrderConfirmActivity.start(mContext, response as PreOrderBean, "", false)
                    }

                    override fun onError(throwable: Throwable) {
                        LoadingDialogUtil.closeLoading()
                        throwable.handleThrowable(mContext)
                    }

                })
            }
        }

        // Retry and pull-to-refresh both re-run the same cart request.
        stateview.setOnRetryClickListener { mPresenter.request() }
        refresh.setOnRefreshListener { mPresenter.request() }

    }


    override fun showLoading() {
        // During a pull-to-refresh the swipe spinner already shows progress, so the full-page
        // loading view is skipped.
        if (!refresh.isRefreshing) {
            stateview.showLoading()
        }
    }

    override fun <T : Any?> showContent(data: T) {
        TODO("not implemented")
    }

    override fun changeNum(position: Int, num: Int) {
    }

    override fun showError() {
        // Stops a running pull-to-refresh spinner before showing the retry view.
        if (refresh.isRefreshing) {
            refresh.isRefreshing = false
        }
        stateview.showRetry()
    }

    override fun showEmpty() {
        // Stops a running pull-to-refresh spinner before showing the empty view.
        if (refresh.isRefreshing) {
            refresh.isRefreshing = false
        }
        stateview.showEmpty()
    }

    override fun showContents(data: List<*>) {
        // After a pull-to-refresh only the spinner is stopped; stateview.showContent is called
        // only when the load did not come from a refresh.
        if (refresh.isRefreshing) {
            refresh.isRefreshing = false
        } else {
            stateview.showContent()
        }
        // Unticked first so the delayed performClick below toggles select-all on rather than off.
        checkbox.isChecked = false
        mAdapter.setNewData(data as MutableList<ShopcarBean>?)
        //默认全选
        checkbox.postDelayed({
            (mContext as Activity).let {
                // mContext is cast to Activity, and the simulated select-all click is skipped if
                // that activity is finishing when the 500 ms delay ends.
                if (!it.isFinishing) {
                    checkbox.performClick()
                }
            }
        }, 500)

    }

    override fun loadmoreComplete(data: List<*>) {
        TODO("not implemented")
    }

    override fun loadmoreEnd() {
        TODO("not implemented")
    }

    override fun loadmoreFiled() {
        TODO("not implemented")
    }

    override fun refresh() {
        TODO("not implemented")
    }

    override fun refreshSuccess(data: List<*>) {
        TODO("not implemented")
    }

    override fun refreshError() {
        TODO("not implemented")
    }

    override fun onDestroy() {
        // Detaches before super so the presenter no longer delivers results to this view.
        mPresenter.detachView()
        super.onDestroy()
    }


}
