/*
 * One shared Gson instance serves both methods, which pass their arguments straight to it.
 */
package com.melsanor.app.lib.util

import com.google.gson.Gson

/**
 * Gson 序列化工具
 */
object GsonUtils {

    private val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String?, cls: Class<T>): T = gson.fromJson(json, cls)

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)
}
