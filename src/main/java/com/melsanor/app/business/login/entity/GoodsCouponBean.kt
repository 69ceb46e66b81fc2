/*
 * Holds one coupon's fields, a selection flag and a factory for a blank placeholder.
 */
package com.melsanor.app.business.login.entity

data class GoodsCouponBean(
    var userCouponId: String,
    var code: String,
    var name: String,
    var type: String,
    var validType: String,
    var description: String,
    var orderFull: String,
    var faceValue: String,
    var faceValueCount: String,
    var is_overdue: Int,
    var is_overdue_describe: String,
    var startAt: Long,
    var endAt: Long,
    var status: Int,
    var nowTime: Long,
    var noMore: Boolean
) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var check = false

    companion object {
        /**
         * Every string is empty, every number is zero, and noMore is true.
         */
        fun toEntity(): GoodsCouponBean {
            return GoodsCouponBean(
                "", "", "", "", "", "", "", "", "", 0, "", 0L, 0L, 0, 0L, true
            )
        }
    }
}
