package com.melsanor.app.business.login.entity

//新增排号数量bean
data class WaitingBookNumBean (
    var id: Int,   // 预约ID
    var num: Int  //预约数
)
