/*
 * Carries what an order confirmation shows for one goods item: prices and counts as strings, plus
 * nested lesson, waiting, rebook and discount details and a tips text.
 */
package com.melsanor.app.business.login.entity

data class OrderConfirmEntity(
    var goods_id: String,
    var goods_name: String,
    var goods_type: String,
    var goods_num: String,
    var original_price: String,
    var present_price: String,
    var goods_img: String,
    var total_price: String,
    var pay_price: String,
    var lesson_info: ConfirmLessonInfoBean,
    var waiting_info: OrderWaitingInfoBean,
    var rebook_info: RebookInfoBean,
    var discount_info: DiscountInfoBean,
    var tips: String
)
