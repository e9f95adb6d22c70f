/*
 * A Find tab post that also keeps the expand or collapse state that the expandable text view asks
 * for.
 */
package com.bririvan.eshop.core.bean

import com.ctetin.expandabletextviewlibrary.app.StatusType
import com.ctetin.expandabletextviewlibrary.model.ExpandableStatusFix
import java.io.Serializable

/** Posts of the Find tab: articles and user posts share it, hence the two names of some fields. */
data class FindBean(
        val auto_id: String,
        val id: String,
        val title: String?,
        val article_name: String?,
        val content: String,
        val article_content: String,
        val create_time: String,
        val article_time: String,
        var lookCount: String,
        val lookcount: String,
        val user_headimg: String?,
        val pic_url: List<String>,
        val goods_id: String,
        val goods_url: String,
        val goods_name: String,
        val price: String
) : Serializable, ExpandableStatusFix {
    /**
     * The state that ExpandableStatusFix stores and returns; it is null until setStatus is called.
     * It is declared outside the constructor, so equals, hashCode and copy leave it out, and a
     * copy starts at null.
     */
    private var mStatus: StatusType? = null
    override fun setStatus(status: StatusType?) { mStatus = status }
    override fun getStatus() = mStatus
}
