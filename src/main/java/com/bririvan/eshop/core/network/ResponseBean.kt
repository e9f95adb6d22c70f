package com.bririvan.eshop.core.network

/**
 * Response的数据
 *
 */
data class ResponseBean<T>(val data: T, val message: String, val status: String, val sign: String)
