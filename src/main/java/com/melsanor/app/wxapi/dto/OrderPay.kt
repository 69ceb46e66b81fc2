package com.melsanor.app.wxapi.dto

/**
 * 订单支付
 */
data class OrderPay(var url : String,var orderNum: String, var price: String)
