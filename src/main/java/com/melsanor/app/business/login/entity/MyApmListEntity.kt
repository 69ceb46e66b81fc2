/*
 * Wraps a mutable list of MyApmListBean records with total and totalPage counts.
 */
package com.melsanor.app.business.login.entity

data class MyApmListEntity(
    var totalPage: Int,
    var total: Int,
    var list: ArrayList<MyApmListBean>
)
