/*
 * One seckill session: its id, start and end time, and is_book.
 */
package com.bririvan.eshop.core.bean

data class SeckillIdBean(val auto_id: String, val start_time: String, val end_time: String, val is_book: String)
