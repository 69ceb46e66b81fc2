/*
 * Wraps one page of coupon entries with page and item totals.
 */
package com.melsanor.app.business.login.entity

import java.util.ArrayList

data class MyCouponsListEntity(
    var totalPage: Int,
    var total: Int,
    var list: ArrayList<MyCouponsListBean>
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it.
     */
    var type = -1
}
