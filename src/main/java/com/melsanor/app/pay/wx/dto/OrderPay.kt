/*
 * Carries the url, order number and price text returned by orderPay.
 */
package com.melsanor.app.pay.wx.dto

data class OrderPay(
    var url: String,
    var orderNum: String,
    var price: String
)
