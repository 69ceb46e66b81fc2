/*
 * Holds a single mutable order number value and nothing else.
 */
package com.melsanor.app.pay.wx.dto

data class OrderNum(
    var orderNum: String,
)
