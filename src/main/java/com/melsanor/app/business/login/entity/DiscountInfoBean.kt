/*
 * Groups a rights object and a coupon object, both mutable.
 */
package com.melsanor.app.business.login.entity

data class DiscountInfoBean(var rights: RightsBean, var coupon: CouponBean)
