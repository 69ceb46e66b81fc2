/*
 * Carries one order line's calculated pricing; every amount and count is held as a string.
 */
package com.melsanor.app.business.login.entity

data class OrderCalculateEntity(
    var goods_id: String,
    var goods_name: String,
    var present_price: String,
    var goods_num: String,
    var total_price: String,
    var discount_info: DiscountInfoBean,
    var pay_price: String,
)
