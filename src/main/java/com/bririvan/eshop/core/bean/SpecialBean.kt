package com.bririvan.eshop.core.bean

/** GoodsPublic/getOnSellGoodsListByGroupId (older form): no field is read. */
class SpecialBean
