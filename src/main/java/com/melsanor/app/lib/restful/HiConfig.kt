/*
 * Exposes a fixed base server URL from a singleton object.
 */
package com.melsanor.app.lib.restful

/**
 * 接口配置
 */
object HiConfig {
    /**
     * The getter returns the same trailing-slash URL on every read.
     */
    val serverUrl: String
        get() = "https://mall.example/"
}
