/*
 * Wraps one mutable orderNum string; the data class supplies equality and copy.
 */
package com.melsanor.app.wxapi.dto

data class OrderNum(var orderNum: String)
