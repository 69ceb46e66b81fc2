/*
 * Carries an original order's number, its price breakdown and a rebook price, all strings.
 */
package com.melsanor.app.business.login.entity

data class RebookInfo(
    var origin_order_num: String,
    var origin_order_price: String,
    var origin_order_discount_price: String,
    var origin_order_real_price: String,
    var origin_order_deduct_price: String,
    var rebook_price: String
)
