/*
 * Sets process-wide state once per process start: the H5 online key (with true), then the WeChat
 * manager, given the application context.
 */
package com.melsanor.app

import android.app.Application
import com.melsanor.app.lib.interfaces.route.GoOnlineKey
import com.melsanor.app.wxapi.WeChatManager

/**
 * 应用入口：启动时一次性初始化 H5 地址和微信 SDK。
 */
class MelsanorApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        GoOnlineKey.initGoOnlineKey(true)
        WeChatManager.instance.configure(this)
    }
}
