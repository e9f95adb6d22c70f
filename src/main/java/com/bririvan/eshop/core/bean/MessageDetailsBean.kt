/*
 * One message as shown in full: its title, content and send time.
 */
package com.bririvan.eshop.core.bean

data class MessageDetailsBean(val send_time: String, val title: String, val content: String)
