package com.bririvan.eshop.core.bean

data class MessageKindBean(
        var goods_message: MessageBean,
        var orders_message: MessageBean,
        var admin_message: MessageBean
) {
    data class MessageBean(var read_status: String, var message_info: List<MessageInfoBean>)

    data class MessageInfoBean(var send_time: String, var content: String)
}
