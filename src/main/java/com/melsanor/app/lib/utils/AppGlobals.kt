package com.melsanor.app.lib.utils

import android.annotation.SuppressLint
import android.app.Application

/**
 * 全局 Application：反射 ActivityThread.currentApplication() 获取，取到后缓存。
 */
object AppGlobals {

    @Volatile
    private var application: Application? = null

    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    @JvmStatic
    fun get(): Application? {
        application?.let { return it }
        val app = try {
            Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication")
                .invoke(null) as? Application
        } catch (e: Exception) {
            null
        }
        if (app != null) application = app
        return app
    }
}
