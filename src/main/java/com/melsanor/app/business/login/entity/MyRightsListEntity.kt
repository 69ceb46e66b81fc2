/*
 * Data class holding a list of MyRightsListBean items together with two integer counts, totalPage
 * and total.
 */
package com.melsanor.app.business.login.entity

data class MyRightsListEntity(
    var totalPage: Int,
    var total: Int,
    var list: ArrayList<MyRightsListBean>
)
