package com.melsanor.app.business.login.entity

//新增排号
data class WaitingInfoBean (
    /*用户等待中的排号信息*/
    var waiting_total: Int,  // 排队总人数
    var waiting_order: Int,    //当前排号顺序
    var waiting_dead_time: String,  //预计等待时间
    var waiting_long_time: String,  //从预约到现在的时间
    var tips: String //提示
)
