package com.bririvan.eshop.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.CommentBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.loadHead

class CommentAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_comment) {
    override fun convert(helper: BaseViewHolder, item: CommentBean?) {
        // item and its photo must be non-null, or this throws NullPointerException.
        loadHead(helper.getView<ImageView>(R.id.head), item?.photo!!, placeholder = null)
        // With no LoginBean cached under "user_entity" (a guest) every comment shows its nickname;
        // comments by the current user show "我" instead.
        if ((CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?)?.user_id == item.user_id) {
            helper.setText(R.id.name, "我")
        } else {
            helper.setText(R.id.name, item.nickname)
        }

        helper.setText(R.id.time, item.add_time)
            .setText(R.id.content, item.content)
    }
}
