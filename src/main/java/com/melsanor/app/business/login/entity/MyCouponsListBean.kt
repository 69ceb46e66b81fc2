/*
 * Holds one coupon entry of a user's coupon list, with every field mutable; toEntity builds a
 * placeholder entry with empty strings, zero numbers and noMore set to true.
 */
package com.melsanor.app.business.login.entity

data class MyCouponsListBean(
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
    var startAt: Long,//	开始时间
    var endAt: Long,//	结束时间
    var status: Int,//	状态
    var nowTime: Long,
    var noMore: Boolean
) {
    companion object {

        /**
         * Arguments are positional, so their order must follow the constructor's: is_overdue is
         * the tenth (0), and the last is noMore (true).
         */
        fun toEntity(): MyCouponsListBean {
            return MyCouponsListBean(
                "", "", "", "",
                "", "", "", "",
                "", 0, "", 0,
                0, 0, 0, true
            )
        }
    }
}
