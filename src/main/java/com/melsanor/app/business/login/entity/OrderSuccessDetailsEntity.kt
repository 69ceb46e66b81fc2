/*
 * Holds an order's success result: order number, goods fields and nested lesson, rights and
 * waiting sections.
 */
package com.melsanor.app.business.login.entity

/**
 * Fields are var, so they can be changed after construction; lesson_info is non-null, while
 * rights_info and waiting_info may be null.
 */
data class OrderSuccessDetailsEntity(
        var order_num: String,
        var goods_id: String,
        var goods_type: String,
        var goods_name: String,
        var goods_img: String,
        var goods_num: String,
        var lesson_info: OSDLessonInfoBean,//{...课程信息},
        var rights_info: OSDRightsInfoBean?,//{...权益卡信息},
        var waiting_info: WaitingInfoBean?//{...候补信息}
)
