/*
 * Wraps a list of MyOrderListBean rows with the integer counts totalPage and total.
 */
package com.melsanor.app.business.login.entity

data class MyOrderListEntity(
    var totalPage: Int,
    var total: Int,
    var list: ArrayList<MyOrderListBean>
)
