/*
 * Wraps one shared WeChat API handle for login authorization, checking whether the app is
 * installed, and sharing text to a chat. configure must run first. Until then, api is an
 * uninitialized lateinit property, and authorize, isWeChatAppInstalled and shareText would throw.
 */
package com.melsanor.app.wxapi

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.LazyThreadSafetyMode

class WeChatManager {
    lateinit var api: IWXAPI


    companion object {
        val instance: WeChatManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WeChatManager()
        }
        /**
         * state 用于防止伪造请求
         */
        private const val STATE = "demo_auth_state"

        /**
         * 仅进行登录授权，只能填写 snsapi_userinfo
         */
        private const val SCOPE = "snsapi_userinfo"

        /**
         * 邀请好友
         */
        const val TRANSACTION_INVITATION_FRIEND = "transaction_invitation_friend"
    }

    /**
     * 配置微信相关服务
     */
    fun configure(context: Context) {
        //注册到微信
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
        // The registration result is only printed, and the handle is kept even if registration
        // fails.
        val registered = api.registerApp("YOUR_WECHAT_APP_ID")
        println(">>>wx configure sucess:" + registered)
    }


    /**
     * 进行授权
     */
    fun authorize() {
        // Every request carries the same fixed STATE value.
        val req = SendAuth.Req()
        req.scope = SCOPE
        req.state = STATE
        api.sendReq(req)
    }


    fun isWeChatAppInstalled(): Boolean {
        return api.isWXAppInstalled
    }

    /**
     * 邀请好友
     */
    fun shareText(text: String) {
        val textObject = WXTextObject()
        textObject.text = text

        val msg = WXMediaMessage()
        msg.mediaObject = textObject
        // The same text fills both the message body and the description.
        msg.description = text

        val req = SendMessageToWX.Req()
        // This constant is public, so code outside this class can compare a response's transaction
        // against it.
        req.transaction = TRANSACTION_INVITATION_FRIEND
        req.message = msg
        // Sends to a chat session rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }

}
