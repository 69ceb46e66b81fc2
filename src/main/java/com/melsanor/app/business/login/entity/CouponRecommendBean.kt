/*
 * Describes the recommended coupon nested in CouponBean, with face value kept as a string.
 */
package com.melsanor.app.business.login.entity

data class CouponRecommendBean(
    var user_coupon_id: String,
    var coupon_code: String,
    var name: String,
    var face_value_count: String,
)
