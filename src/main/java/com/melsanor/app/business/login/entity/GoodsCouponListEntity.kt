/*
 * Groups coupons into two separate lists of GoodsCouponBean entries.
 */
package com.melsanor.app.business.login.entity

import java.util.ArrayList

data class GoodsCouponListEntity(
    var list: ArrayList<GoodsCouponBean>,
    var disbaleList: ArrayList<GoodsCouponBean>

)
