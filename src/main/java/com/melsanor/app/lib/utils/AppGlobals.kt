/*
 * Nothing is cached: each call repeats the reflective lookup and returns whatever Application is
 * current then.
 */
package com.melsanor.app.lib.utils

import android.annotation.SuppressLint
import android.app.Application

/**
 * 全局 Application：反射 ActivityThread.currentApplication() 获取。
 */
object AppGlobals {

    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    @JvmStatic
    fun get(): Application? = try {
        Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication")
            .invoke(null) as? Application
    } catch (e: Exception) {
        // Any reflection failure yields null rather than an exception.
        null
    }
}
