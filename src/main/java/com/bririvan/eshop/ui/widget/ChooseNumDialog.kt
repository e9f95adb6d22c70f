/*
 * A bottom-anchored dialog for picking a goods variant and a purchase quantity, then handing the
 * choice to a caller-supplied callback. show() seeds the state from a variant list, the list's
 * item clicks swap the selected variant, the plus and minus views change buyNum, and the two buy
 * views pass buyNum and goodsId to mCommitListener. The handlers share buyNum, goodsId, mTotla,
 * mSaveMoney, mLv and the limit flag. Both show() and the item-click path recompute stock, the
 * enabled state of the buy views and the savings label. show() must run before any item click,
 * because it fills the adapter and sets mLv and the flag.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.GoodsDetailsBean
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadImage
import com.bririvan.eshop.ui.adapter.GoodsAttrAdapter

class ChooseNumDialog(val c: Context) :
    BaseDialog(c) {

    /**
     * Quantity to buy. The minus view never takes it below 1, but clamping to stock sets it to 0
     * when the selected variant has no stock.
     */
    private var buyNum = 1
    private var goodsId: String = ""
    /**
     * Limit flag passed to show(). A value of "1" blocks raising the quantity, and "2" disables
     * both buy views.
     */
    private var mNewcomers_exclusive_limited: String = "0"

    /**
     * Per-unit difference between shoppe and user_price of the selected variant. It is multiplied
     * by buyNum for the savings label.
     */
    private var mSaveMoney: Float = 0f
    /**
     * Stock of the selected variant. The plus view caps buyNum below it.
     */
    private var mTotla: Int = 0
    /**
     * Level parsed in show(). The savings label is shown only when the user is logged in and this
     * is above 1.
     */
    private var mLv: Int = 1

    private val mAdapter by lazy {
        GoodsAttrAdapter()
    }

    override fun getGravity(): Int
        = Gravity.BOTTOM
    override fun getLayoutRes(): Int
        = R.layout.dialog_choose_num

    override fun setHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun setWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * Called after an item click with a label built from the variant's first attribute and its
     * position.
     */
    var mSelectedListener: ((String, Int) -> Unit)? = null
    /**
     * Receives the current quantity, the variant id and whether the add-to-car view (true) or the
     * buy layout (false) was tapped.
     */
    var mCommitListener: ((buyNum: Int, goodsId: String, addToCar: Boolean) -> Unit)? = null

    init {
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation)


        // Both commit views read buyNum and goodsId at tap time, so they send whatever the last
        // show() or item click left.
        findViewById<ConstraintLayout>(R.id.buy_layout).click {
            mCommitListener?.invoke(buyNum, goodsId, false)
        }

        findViewById<TextView>(R.id.add_to_car).click {
            mCommitListener?.invoke(buyNum, goodsId, true)
        }

        findViewById<TextView>(R.id.add).setOnClickListener {
            // Raises the quantity only while it is under both 100 and the stock. With stock 3 and
            // buyNum 3 the else branch shows the toast instead.
            if (buyNum < 100 && buyNum < mTotla) {
                // Under flag "1" the count stays where it is even when stock allows more.
                if (mNewcomers_exclusive_limited == "1") {
                    T.show(context, "仅限购一件", 3)
                    return@setOnClickListener
                }
                buyNum++
                findViewById<TextView>(R.id.count).text = "$buyNum"
                // Recomputes the savings from the stored per-unit value. For example, 10.0 × 3
                // shows 30.00.
                if (SPUtils.getInstance().getBoolean("user_login") && mLv > 1) {
                    findViewById<TextView>(R.id.buy_earn).text = "省 ¥ ${"%.2f".format(mSaveMoney * buyNum)}"
                    findViewById<TextView>(R.id.buy_earn).visibility = View.VISIBLE
                }
            } else {
                T.show(context, "商品数量不足", 3)
            }

        }

        findViewById<TextView>(R.id.min).setOnClickListener {
            // Lower bound of 1, so the minus view never produces 0.
            if (buyNum > 1) {
                buyNum--
                findViewById<TextView>(R.id.count).text = "$buyNum"
                if (SPUtils.getInstance().getBoolean("user_login") && mLv > 1) {
                    findViewById<TextView>(R.id.buy_earn).text = "省 ¥ ${"%.2f".format(mSaveMoney * buyNum)}"
                    findViewById<TextView>(R.id.buy_earn).visibility = View.VISIBLE
                }
            }
        }

        val layoutManager = FlexboxLayoutManager(context)
        //方向 主轴为水平方向，起点在左端。
        layoutManager.flexDirection = FlexDirection.ROW
        //自动换行
        layoutManager.flexWrap = FlexWrap.WRAP
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter

        // Marks only the tapped item as selected, then reloads all per-variant state from it. The
        // notifyDataSetChanged at the end redraws the new selection.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.data.forEachIndexed { index, childGoodsListBean ->
                (childGoodsListBean as GoodsDetailsBean.ChildGoodsListBean).selected = index == position
            }
            // Null prices count as "0". For example, shoppe 59.9 and user_price 49.9 give 10.0 per
            // unit.
            mSaveMoney = ((mAdapter.data[position] as GoodsDetailsBean.ChildGoodsListBean).shoppe ?: "0").toFloat() -
                    ((mAdapter.data[position] as GoodsDetailsBean.ChildGoodsListBean).user_price ?: "0").toFloat()
            findViewById<TextView>(R.id.title).text = (mAdapter.data[position] as GoodsDetailsBean.ChildGoodsListBean).goods_name
            findViewById<TextView>(R.id.price).text = "¥" + (mAdapter.data[position] as GoodsDetailsBean.ChildGoodsListBean).user_price
            goodsId = (mAdapter.data[position] as GoodsDetailsBean.ChildGoodsListBean).auto_id
            mTotla = (mAdapter.data[position] as GoodsDetailsBean.ChildGoodsListBean).total_store.toInt()
            // With stock below 1, both buy views are disabled and the sold-out views are shown.
            // Otherwise they are re-enabled and hidden, which undoes an earlier sold-out variant.
            if (mTotla < 1) {
                findViewById<ConstraintLayout>(R.id.buy_layout).isEnabled = false
                findViewById<TextView>(R.id.add_to_car).isEnabled = false
                findViewById<TextView>(R.id.selled_tv1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.selled_tv2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_selled).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.buy_layout).isEnabled = true
                findViewById<TextView>(R.id.add_to_car).isEnabled = true
                findViewById<TextView>(R.id.selled_tv1).visibility = View.GONE
                findViewById<TextView>(R.id.selled_tv2).visibility = View.GONE
                findViewById<ImageView>(R.id.img_selled).visibility = View.GONE
            }
            when {
                // Clamps the displayed count to the new stock. For example, count 5 with stock 3
                // sets buyNum to 3. Coming back from a stock-0 variant, buyNum 0 with stock 4
                // becomes 1.
                findViewById<TextView>(R.id.count).text.toString().toInt() > mTotla -> {
                    buyNum = mTotla
                    findViewById<TextView>(R.id.count).text = "${mTotla}"
                }
                buyNum == 0 && mTotla != 0 -> {
                    buyNum = 1
                    findViewById<TextView>(R.id.count).text = "${buyNum}"
                }
            }

            // When the user is not logged in, the label's visibility is left untouched.
            if (SPUtils.getInstance().getBoolean("user_login")) {
                if (mLv > 1) {
                    findViewById<TextView>(R.id.buy_earn).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.buy_earn).text = "省 ¥ ${"%.2f".format(mSaveMoney * buyNum)}"
                    findViewById<TextView>(R.id.buy_earn).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.buy_earn).visibility = View.GONE
                }
            }

            // Runs after the stock branch, so flag "2" disables buying even for a variant that has
            // stock.
            if (mNewcomers_exclusive_limited == "2") {

                findViewById<ConstraintLayout>(R.id.buy_layout).isEnabled = false
                findViewById<TextView>(R.id.add_to_car).isEnabled = false
                findViewById<TextView>(R.id.selled_tv1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.selled_tv1).text = "已购买"
                findViewById<TextView>(R.id.selled_tv2).setBackgroundColor(Color.parseColor("#F8A2BE"))
                findViewById<TextView>(R.id.selled_tv2).text = "每个用户只能购买一件，您已经购买过了哦~"
                findViewById<TextView>(R.id.selled_tv2).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.sum).text = "库存:${mTotla}"
            // Reads attr[0] and value[0], so each variant needs at least one attribute with one
            // value.
            mSelectedListener?.invoke("已选 ${(mAdapter.data[position] as GoodsDetailsBean.ChildGoodsListBean).attr[0].attrname}/${
                (mAdapter.data[position] as GoodsDetailsBean.ChildGoodsListBean).attr[0].value[0].content
            }", position)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * data must be non-empty, because data[0] may be read. level must parse as an Int.
     */
    fun show(data: List<GoodsDetailsBean.ChildGoodsListBean>, url: String, level: String, newcomers_exclusive_limited: String) {
        mNewcomers_exclusive_limited = newcomers_exclusive_limited
        mLv = level.toInt()

        // Keeps the last index whose item is already selected, or 0 if none is.
        var i = 0

        data.forEachIndexed { index, _ ->
            if (data[index].selected) {
                i = index
            }
        }

        // Marks item 0 as selected when nothing was pre-selected or when item 0 already was, so
        // the list shows a selection.
        if (i == 0) {
            data[i].selected = true
        }


        // mSaveMoney is updated only on this branch. Otherwise it keeps its value from an earlier
        // selection.
        if (SPUtils.getInstance().getBoolean("user_login")) {
            if (mLv > 1) {
                findViewById<TextView>(R.id.buy_earn).visibility = View.VISIBLE
                mSaveMoney = (data[i].shoppe ?: "0").toFloat() - (data[i].user_price ?: "0").toFloat()
                findViewById<TextView>(R.id.buy_earn).text = "省 ¥ ${"%.2f".format(mSaveMoney * buyNum)}"
                findViewById<TextView>(R.id.buy_earn).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.buy_earn).visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.title).text = data[i].goods_name
        mTotla = data[i].total_store.toInt()
        if (mTotla < 1) {
            findViewById<ConstraintLayout>(R.id.buy_layout).isEnabled = false
            findViewById<TextView>(R.id.selled_tv1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.selled_tv2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.add_to_car).isEnabled = false
            findViewById<ImageView>(R.id.img_selled).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.buy_layout).isEnabled = true
            findViewById<TextView>(R.id.add_to_car).isEnabled = true
            findViewById<TextView>(R.id.selled_tv1).visibility = View.GONE
            findViewById<TextView>(R.id.selled_tv2).visibility = View.GONE
            findViewById<ImageView>(R.id.img_selled).visibility = View.GONE
        }
        // Applied after the stock branch, as in the item-click path, so it overrides the enable
        // state that branch set.
        if (mNewcomers_exclusive_limited == "2") {

            findViewById<ConstraintLayout>(R.id.buy_layout).isEnabled = false
            findViewById<TextView>(R.id.add_to_car).isEnabled = false
            findViewById<TextView>(R.id.selled_tv1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.selled_tv1).text = "已购买"
            findViewById<TextView>(R.id.selled_tv2).setBackgroundColor(Color.parseColor("#F8A2BE"))
            findViewById<TextView>(R.id.selled_tv2).text = "每个用户只能购买一件，您已经购买过了哦~"
            findViewById<TextView>(R.id.selled_tv2).visibility = View.VISIBLE
        }
        // Same clamp as in the item-click path. It compares the count text left from an earlier
        // showing with the new stock.
        if (findViewById<TextView>(R.id.count).text.toString().toInt() > mTotla) {
            buyNum = mTotla
            findViewById<TextView>(R.id.count).text = "${mTotla}"
        } else if (buyNum == 0 && mTotla != 0) {
            buyNum = 1
            findViewById<TextView>(R.id.count).text = "${buyNum}"
        }
        findViewById<TextView>(R.id.sum).text = "库存:${mTotla}"
        findViewById<TextView>(R.id.price).text = "¥${data[i].user_price}"
        findViewById<ImageView>(R.id.img).loadImage(url)
        goodsId = data[i].auto_id

        // Hands the list over to the adapter before the dialog is shown, so item clicks index into
        // this same list.
        mAdapter.setNewData(data)
        super.show()
    }
}
