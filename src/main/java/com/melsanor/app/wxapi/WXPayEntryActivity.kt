/*
 * Receives WeChat pay results from the open SDK and forwards them over EventBus to the page that
 * started the payment. onCreate and onNewIntent both pass the intent to the shared WeChatManager
 * api, which calls back onResp. For a pay response, the shared WXConstants.mWXPayType flag picks
 * which EventBus key the result is posted under. Requests are only logged, and process does
 * nothing.
 */
package com.melsanor.app.wxapi

import android.content.Intent
import android.os.Bundle

import com.melsanor.app.common.base.XesBaseActivity
import com.melsanor.app.common.business.browser.agent.WebAgent
import com.melsanor.app.common.business.browser.helper.FragmentListener
import com.melsanor.app.common.business.test.MessageEvent
import com.melsanor.app.lib.interfaces.route.EventBusKey
import com.melsanor.app.pay.wx.common.WXConstants
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : XesBaseActivity(), IWXAPIEventHandler, FragmentListener{

    /**
     * Set by initWX from onCreate; onNewIntent reads it, and reading it before that assignment
     * would throw.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWX()
    }

    private fun initWX() {
        api = WeChatManager.instance.api
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A result delivered while this activity is already open arrives here, so the new intent
        // is handled as well.
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
        println(">>>ww WXPayEntryActivity onReq baseReq:$baseReq")

    }

    override fun onResp(resp: BaseResp) {
        println(">>>ww  WXPayEntryActivity onResp code:" + resp.errCode)
        println(">>>ww  WXPayEntryActivity onResp type:" + resp.type)
        // Non-pay responses are only logged and leave the screen open.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                // Forward the pay result to the page that started the payment
                if (WXConstants.mWXPayType == WXConstants.WXPayType.MY_ORDER) {
                    // Each branch posts errCode as a decimal string under the key matching the
                    // current pay type; for example, errCode 0 with MY_ORDER posts "0" under
                    // WX_PAY_MY_ORDER.
                    EventBus.getDefault().post(MessageEvent(EventBusKey.WX_PAY_MY_ORDER, String.format("%s", resp.errCode)))
                } else if (WXConstants.mWXPayType == WXConstants.WXPayType.ORDER_DETAIL) {
                    EventBus.getDefault().post(MessageEvent(EventBusKey.WX_PAY_ORDER_DETAIL, String.format("%s", resp.errCode)))
                } else if (WXConstants.mWXPayType == WXConstants.WXPayType.CONFIRM_ORDER) {
                    EventBus.getDefault().post(MessageEvent(EventBusKey.WX_PAY_CONFIRM_ORDER, String.format("%s", resp.errCode)))
                } else if (WXConstants.mWXPayType == WXConstants.WXPayType.REBOOK_ORDER){
                    EventBus.getDefault().post(MessageEvent(EventBusKey.WX_PAY_REBOOK_ORDER, String.format("%s", resp.errCode)))
                } else if (WXConstants.mWXPayType == WXConstants.WXPayType.ME_ORDER){
                    EventBus.getDefault().post(MessageEvent(EventBusKey.WX_PAY_ME_ORDER, String.format("%s", resp.errCode)))
                } else if (WXConstants.mWXPayType == WXConstants.WXPayType.APM_SUCCESS){
                    EventBus.getDefault().post(MessageEvent(EventBusKey.WX_PAY_APM_SUCCESSR, String.format("%s", resp.errCode)))
                } else if (WXConstants.mWXPayType == WXConstants.WXPayType.VENUE_BANNER1){
                    EventBus.getDefault().post(MessageEvent(EventBusKey.WX_PAY_VENUE_BANNER1, String.format("%s", resp.errCode)))
                }

            // If mWXPayType matches none of the branches, nothing is posted, but the screen still
            // finishes.
            finish()
        }
    }

    override fun process(webAgent: WebAgent) {

    }

}
