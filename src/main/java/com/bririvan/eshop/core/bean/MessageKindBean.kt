/*
 * Messages grouped into goods, orders and admin kinds, each with its read status and its entries.
 */
package com.bririvan.eshop.core.bean

data class MessageKindBean(
        val goods_message: MessageBean,
        val orders_message: MessageBean,
        val admin_message: MessageBean
) {
    data class MessageBean(val read_status: String, val message_info: List<MessageInfoBean>)

    data class MessageInfoBean(val send_time: String, val content: String)
}
