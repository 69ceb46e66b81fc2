package com.melsanor.app.common.business.test

/**
 * Payload of the H5 page's pay request ("xxf_native_pay_req"): the goods to order and how many.
 */
data class H5PayReq(
    var goods_id: String,
    var goods_num: Int,
)
