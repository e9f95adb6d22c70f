package com.bririvan.eshop.core.bean

data class SearchResultBean(var data: List<SpeciaBean.DataBean>)
