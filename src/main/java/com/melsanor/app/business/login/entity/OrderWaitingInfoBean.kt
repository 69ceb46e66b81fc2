/*
 * Holds a waiting count, tip text and two lists of waiting details.
 */
package com.melsanor.app.business.login.entity

data class OrderWaitingInfoBean(
    var waiting_num: Int,
    var tips: String,
    var waiting_book_num: ArrayList<WaitingBookNumBean>,
    var waiting_time_long: ArrayList<WaitingTimeLongBean>,
)
