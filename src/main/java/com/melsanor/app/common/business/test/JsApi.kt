package com.melsanor.app.common.business.test

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.user.UserInfoBll
import com.melsanor.app.lib.route.XesRoute
import com.melsanor.app.lib.util.GsonUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler

/**
 * H5 页面通过 DSBridge 调用的原生方法（默认命名空间，addJavascriptObject(JsApi(), null)）。
 * The argument is the page's JSON object (or its JSON text). Every answer is H5Response JSON:
 * status 1 = accepted, 0 = refused with the reason in msg; the login answer carries the token in msg.
 */
class JsApi {

    /**
     * 原生微信支付 {goods_id, goods_num (default 1)}: posts "xxf_native_pay_req" with H5PayReq JSON.
     * The pay result reaches the page later through the XXF_H5_PAY_SUCCESS handler.
     */
    @JavascriptInterface
    fun nativePay(msg: Any?, handler: CompletionHandler<String>) {
        val json = toJsonObject(msg)
        val goodsId = if (json == null) "" else text(json, "goods_id")
        val goodsNum = json?.optInt("goods_num", 1) ?: 0
        if (json == null || goodsId.isEmpty() || goodsNum < 1) {
            handler.complete(answer(0, "goods_id and goods_num (>= 1) are required"))
            return
        }
        val req = H5PayReq(goods_id = goodsId, goods_num = goodsNum)
        EventBus.getDefault().post(MessageEvent("xxf_native_pay_req", GsonUtils.toJson(req)))
        handler.complete(answer(1, "ok"))
    }

    /**
     * 分享 {title, description, image, webURL}: posts "xxf_native_share_click" with ShareDetail JSON.
     */
    @JavascriptInterface
    fun nativeShare(msg: Any?, handler: CompletionHandler<String>) {
        val json = toJsonObject(msg)
        if (json == null || text(json, "webURL").isEmpty()) {
            handler.complete(answer(0, "webURL is required"))
            return
        }
        val detail = ShareDetail(
            text(json, "title"),
            text(json, "description"),
            text(json, "image"),
            text(json, "webURL")
        )
        EventBus.getDefault().post(MessageEvent("xxf_native_share_click", GsonUtils.toJson(detail)))
        handler.complete(answer(1, "ok"))
    }

    /**
     * 页面需要登录：已登录时立即回答 token；游客则保留 handler 并打开登录页，
     * 登录成功后 H5BrowserActivity 调用 [answerPendingLogin] 回答。
     */
    @JavascriptInterface
    fun nativeLogin(msg: Any?, handler: CompletionHandler<String>) {
        if (!UserInfoBll.getInstance().isGuest) {
            handler.complete(tokenAnswer())
            return
        }
        pendingLogin = handler
        Handler(Looper.getMainLooper()).post {
            UserInfoBll.getInstance().setFinishLogin(true)
            XesRoute.getInstance().navigation("/new_login/new_login_activity")
        }
    }

    /**
     * Answers the page that waited for a login with the token. The waiting handler is shared by
     * all JsApi instances, because H5BrowserActivity registers a new JsApi before calling this.
     */
    fun answerPendingLogin() {
        val handler = pendingLogin ?: return
        pendingLogin = null
        handler.complete(tokenAnswer())
    }

    private fun tokenAnswer(): String {
        val token = ShareDataManager.getInstance().getString("token", "", ShareDataManager.SHAREDATA_USER)
        return answer(1, token)
    }

    private fun answer(status: Int, msg: String): String = GsonUtils.toJson(H5Response(status, msg))

    /** A missing or null field reads as "". */
    private fun text(json: JSONObject, key: String): String =
        if (json.isNull(key)) "" else json.optString(key)

    private fun toJsonObject(msg: Any?): JSONObject? = when (msg) {
        is JSONObject -> msg
        is String -> try {
            JSONObject(msg)
        } catch (e: JSONException) {
            null
        }
        else -> null
    }

    companion object {
        @Volatile
        private var pendingLogin: CompletionHandler<String>? = null
    }
}
