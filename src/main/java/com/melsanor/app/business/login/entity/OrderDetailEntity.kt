/*
 * Holds one order's details as a data class with read-only fields: number, status, prices, times,
 * goods data, refund text and nested address, lesson, rights and rebook sections.
 */
package com.melsanor.app.business.login.entity

/**
 * Every price, count and time field is a String, so callers must parse them; user_address is
 * non-null, while lesson_info, rights_info and rebook_info may be null.
 */
data class OrderDetailEntity(
        val phone: String,
        val card_tips: String,
        val order_num: String,
        val status: String,
        val price: String,
        val real_price: String,
        val discount_price:String,
        val create_time: String,
        val complete_time: String,
        val goods_id: String,
        val goods_type: String,
        val goods_name: String,
        val goods_img: String,
        val goods_num: String,

        val service_current_time:String,//: "当前时间",
        val pay_continue_time:String,

        val user_address: UserAddressBean,
        val lesson_info: OLessonInfoBean?,
        val rights_info: RightsInfoBean?,
        val refund_price:String,//: "退款金额" ,
        val refund_tips:String,//: "退款文案",
        val status_desc: String,
        val status_name: String,
        val rebook_info: RebookInfo?
)
