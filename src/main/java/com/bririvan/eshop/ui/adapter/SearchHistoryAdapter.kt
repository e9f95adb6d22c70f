/*
 * Binds each search word, as given, into the tv text view of its row layout.
 */
package com.bririvan.eshop.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R

/** One chip per past search word. */
class SearchHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv, item)
    }
}
