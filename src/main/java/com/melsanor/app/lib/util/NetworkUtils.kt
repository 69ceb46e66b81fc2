/*
 * Reads connectivity through the ConnectivityManager of the Application found by AppGlobals,
 * giving false whenever a step yields nothing.
 */
package com.melsanor.app.lib.util

import android.content.Context
import android.net.ConnectivityManager
import com.melsanor.app.lib.utils.AppGlobals

/**
 * 网络状态工具
 */
object NetworkUtils {

    /**
     * 当前是否有可用连接；取不到 Context 时返回 false
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isConnected(): Boolean {
        val context = AppGlobals.get() ?: return false
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // A missing active network also counts as not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
