/*
 * Holds one order row as strings (order number, goods details, payment status, prices, creation
 * and completion times) together with a LessonInfoBean and a noMore flag; the companion object
 * builds a filler instance.
 */
package com.melsanor.app.business.login.entity

data class MyOrderListBean(
    var order_num: String,
    var goods_id: String,
    var goods_name: String,
    var goods_type: String,
    var goods_img: String,
    var goods_num: String,//商品数量
    var status: String,//是否支付
    var status_name: String,
    var real_price: String,//实付款金额
    var discount_price: String,
    var create_time: String,//创建时间（下单时间）
    var complete_time: String,//完成时间

    var lesson_info: LessonInfoBean,
    var noMore: Boolean,
) {
    companion object {
        /**
         * Builds a new filler object on each call, with every string field empty, a LessonInfoBean
         * made from two empty strings, and noMore set to true.
         */
        fun toEntity(): MyOrderListBean {
            return MyOrderListBean(
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                LessonInfoBean("", ""),
                true
            )
        }
    }
}
