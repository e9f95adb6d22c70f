/*
 * Search results reuse the goods items of SpeciaBean.
 */
package com.bririvan.eshop.core.bean

data class SearchResultBean(val data: List<SpeciaBean.DataBean>)
