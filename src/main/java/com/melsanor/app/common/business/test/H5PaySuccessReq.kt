/*
 * Mutable holder of goods_id, order_num and order_type, which defaults to -1.
 */
package com.melsanor.app.common.business.test

data class H5PaySuccessReq(
    var goods_id: String,
    var order_num: String,
    var order_type: Int = -1,
)
