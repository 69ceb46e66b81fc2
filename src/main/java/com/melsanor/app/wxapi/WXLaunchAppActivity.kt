/*
 * Receives WeChat open SDK callbacks when WeChat launches or returns to the app. Both onCreate and
 * onNewIntent hand the current intent to the shared WeChatManager api, which then calls back onReq
 * or onResp on this activity. A response is only logged before the screen closes. A show-message
 * request routes through ARouter to the login launch page and closes this screen once navigation
 * arrives.
 */
package com.melsanor.app.wxapi

import android.os.Bundle
import android.content.Intent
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

class WXLaunchAppActivity : XesBaseActivity(), IWXAPIEventHandler {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx_entry)

        //在微信外部打开，这里捕获启动数据哟
        val api = WeChatManager.instance.api
        api.handleIntent(intent, this)
    }

    //当activity已经打开，微信从后台切换到前台立即调用，这里捕获启动数据哟
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the one just handed to the SDK.
        setIntent(intent)
        WeChatManager.instance.api.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        println(">>>wx onResp code:" + resp?.errCode)
        println(">>>wx onResp type:" + resp?.getType())
        finish()
    }

    override fun onReq(baseReq: BaseReq?) {
        println(">>>wx onReq " + baseReq?.getType())

        // Other request types are logged and ignored, so this screen stays open.
        when (baseReq?.getType()) {
            ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX -> showMessageFromWX()
            else -> {}
        }
    }

    private fun showMessageFromWX() {
        ARouter.getInstance()
                .build("/login/launch_activity")
                .navigation(this, object: NavigationCallback{
                    override fun onLost(postcard: Postcard?) {
                        Log.d(">>>wx", "launch 找不到了")
                    }

                    override fun onFound(postcard: Postcard?) {
                        Log.d(">>>wx", "launch 找到了")
                    }

                    override fun onInterrupt(postcard: Postcard?) {
                        Log.d(">>>wx", "launch 被拦截了")
                    }

                    override fun onArrival(postcard: Postcard?) {
                        Log.d(">>>wx", "launch 跳转完了")
                        // Finishing only on arrival keeps this screen alive if the route is lost
                        // or interrupted.
                        finish()
                    }
                })
        Log.d(">>>wx", "launch 开始跳转")
    }
}
