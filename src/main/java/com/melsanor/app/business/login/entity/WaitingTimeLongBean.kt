package com.melsanor.app.business.login.entity

//排号预约时间长
data class WaitingTimeLongBean (
    var id: Int,  // 时长ID
    var long_time: Long, //时长
    var words: String //时长文案
)
