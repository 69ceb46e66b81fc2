/*
 * Pairs a coupon count with one recommended coupon, nested as CouponRecommendBean.
 */
package com.melsanor.app.business.login.entity

data class CouponBean(
    var able_number: Int,
    var recommend: CouponRecommendBean
)
