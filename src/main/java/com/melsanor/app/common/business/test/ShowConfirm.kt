/*
 * Mutable holder of goods_id, order_type, appointment_id and rest_num, all required.
 */
package com.melsanor.app.common.business.test

data class ShowConfirm(
    var goods_id: String,
    var order_type: Int,
    var appointment_id: String,
    var rest_num: Int
)
