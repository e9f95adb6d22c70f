/*
 * Shows a bottom sheet that lists four fixed refund reasons, with the first one marked selected at
 * the start. Choosing a row passes its label to mSelectedListener, moves the selection flag to
 * that row and closes the dialog. The title bar's right button closes the dialog without making a
 * choice. The selection flags are kept in mDataList, so they persist across dismissals of the same
 * instance.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.bean.RefundReasonBean
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.ui.TitleBar
import com.bririvan.eshop.ui.adapter.RefundReasonAdapter
import kotlinx.android.synthetic.main.dialog_refund_reason.*

class RefundReasonDialog(val c: Context) : BaseDialog(c) {

    var mSelectedListener: ((String) -> Unit)? = null
    private lateinit var mAdapter: RefundReasonAdapter
    private val mLabelList = mutableListOf("个人原因", "货物损坏", "未收到货", "质量原因")
    private val mDataList = mutableListOf<RefundReasonBean>()

    init {
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation)
        titlebar.setLeftBtnVisible(false)
        // Dismisses without calling mSelectedListener, so the previous selection stays as it was.
        titlebar.onRightClickListener = object : TitleBar.OnRightClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        }
        // Builds one bean per label in order, so each list index matches its label index, and only
        // index 0 starts selected.
        mLabelList.forEachIndexed { i, s ->
            if (i == 0)
                mDataList.add(RefundReasonBean(s, true))
            else
                mDataList.add(RefundReasonBean(s, false))
        }
        mAdapter = RefundReasonAdapter()
        mAdapter.setNewData(mDataList)
        recyclerview.layoutManager = LinearLayoutManager(context)
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 2, context.resources.getColor(R.color.line_color)))
        recyclerview.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, i ->
            mSelectedListener?.invoke(mAdapter.data[i].label)
            // Clears every other flag so that exactly one row stays selected.
            mDataList.forEachIndexed { index, t ->
                t.isSelected = index == i
            }
            mAdapter.notifyDataSetChanged()
            dismiss()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_refund_reason
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setWidth(): Int {
        return RecyclerView.LayoutParams.MATCH_PARENT
    }
}
