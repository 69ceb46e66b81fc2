/*
 * Enum naming each order-flow module and pairing it with a string value.
 */
package com.melsanor.app.business.login.en

/**
 * 订单流程模块
 */
enum class OrderModule(val value: String) {
    WaitingModule("waiting"), //候补模块
}
