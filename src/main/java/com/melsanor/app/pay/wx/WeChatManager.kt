/*
 * Wraps the WeChat SDK IWXAPI handle as a lazily created singleton. configure creates the handle
 * for an app id, registers that id and logs the registration result. isWeChatAppInstalled queries
 * the handle, so configure must run first, because reading the lateinit api before that throws.
 */
package com.melsanor.app.pay.wx

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatManager {

    lateinit var api: IWXAPI

    companion object {

        val instance: WeChatManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            WeChatManager()
        }

    }

    fun configure(context: Context) {
        // The same app id string is used both to create the handle and to register it.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
        println(">>>wx configure sucess:${api.registerApp("YOUR_WECHAT_APP_ID")}")
    }

    fun isWeChatAppInstalled(): Boolean {
        return api.isWXAppInstalled
    }

}
