/*
 * Receives callbacks from the WeChat open SDK. Each intent delivered to the activity goes to the
 * shared API's handleIntent, which calls back onReq or onResp. A response is logged and closes the
 * activity at once. A show-message request from WeChat opens the launch route through ARouter, and
 * the activity closes only when that navigation arrives.
 */
package com.melsanor.app.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.melsanor.app.common.R
import com.melsanor.app.common.base.XesBaseActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : XesBaseActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx_entry)
        WeChatManager.instance.api.handleIntent(intent, this)
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Replaces the stored intent so later reads of intent see the newest delivery, not the one
        // that created the activity.
        setIntent(newIntent)
        WeChatManager.instance.api.handleIntent(newIntent, this)
    }

    /**
     * Every response type ends here, and finish runs whatever the error code is.
     */
    override fun onResp(baseResp: BaseResp?) {
        println(">>>wx onResp code:" + baseResp?.errCode)
        println(">>>wx onResp type:" + baseResp?.type)
        finish()
    }

    override fun onReq(baseReq: BaseReq?) {
        println(">>>wx onReq " + baseReq?.type)
        // Request types other than show-message are only logged and leave the activity open.
        if (baseReq?.type != null) {
            if (baseReq.type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
                showMessageFromWX()
            }
        }
    }

    private fun showMessageFromWX() {
        ARouter.getInstance().build("/login/launch_activity").navigation(this,
            object : NavigationCallback {
                override fun onFound(postcard: Postcard) {
                    Log.d(">>>wx", "launch 找到了")
                }

                override fun onLost(postcard: Postcard) {
                    Log.d(">>>wx", "launch 找不到了")
                }

                // Only arrival finishes the activity; if the route is lost or interrupted, it
                // stays on screen.
                override fun onArrival(postcard: Postcard) {
                    Log.d(">>>wx", "launch 跳转完了")
                    finish();
                }

                override fun onInterrupt(postcard: Postcard) {
                    Log.d(">>>wx", "launch 被拦截了")
                }
            }
        )
        // Logged after navigation has been started, so it can appear after the callbacks' own
        // messages.
        Log.d(">>>wx", "launch 开始跳转")
    }

}
