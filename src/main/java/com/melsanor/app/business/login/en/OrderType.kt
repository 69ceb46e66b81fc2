package com.melsanor.app.business.login.en

/**
 * 订单类型 1普通单 2转让单 3原常单 4候补单
 */
enum class OrderType(val type:Int) {
    //普通单
    OrdinaryOrder(1),
    //转让单
    ChangeOrder(2),
    //原常单
    ChangeOriginalOrder(3),
    //候补
    WaitingOrder(4),
}
