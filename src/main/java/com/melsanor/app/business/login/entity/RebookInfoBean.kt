/*
 * Pairs an order number with a rebook price and original-order amounts, as strings.
 */
package com.melsanor.app.business.login.entity

data class RebookInfoBean(
    var order_num: String,
    var rebook_price: String,
    var origin_order_price: String,
    var origin_order_discount_price: String,
    var origin_order_deduct_price: String
)
