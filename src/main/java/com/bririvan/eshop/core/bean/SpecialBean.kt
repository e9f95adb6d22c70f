package com.bririvan.eshop.core.bean

/** GoodsPublic/getOnSellGoodsListByGroupId (older form): the same goods list of a group as SpeciaBean. */
typealias SpecialBean = SpeciaBean
