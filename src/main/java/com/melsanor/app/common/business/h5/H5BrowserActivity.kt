/*
 * Shows a web page in a DWebView, with the screen's own title bar, back button, loading indicator
 * and reload view. onCreate reads the H5BrowserEntity extra to get the URL. initView then sets the
 * cache mode, user agent and token cookie, loads the page and registers JsApi, and the
 * WebViewClient callbacks switch between page, spinner and error view while copying the page title
 * into the bar. EventBus messages handle the rest: a payment result is forwarded to the page's
 * JavaScript, a login success reruns initView, and a share click on the invite-friends page opens
 * a dialog that shares a link to WeChat. initView runs again on retry and after login, not only at
 * start.
 */
package com.melsanor.app.common.business.h5

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.melsanor.app.common.R
import com.melsanor.app.common.base.XesBaseActivity
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.business.test.JsApi
import com.melsanor.app.common.business.test.MessageEvent
import com.melsanor.app.common.business.test.ShareDetail
import com.melsanor.app.lib.commui.dialog.bottom.ShareBottomDialog
import com.melsanor.app.lib.interfaces.route.GoOnlineKey
import com.melsanor.app.lib.util.AppUtils
import com.melsanor.app.lib.util.GsonUtils
import com.melsanor.app.lib.utils.XesStatusBar
import com.melsanor.app.pay.wx.WXShareUtils
import com.melsanor.app.wxapi.WeChatManager

import kotlinx.android.synthetic.main.activity_h5_browser.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import wendu.dsbridge.DWebView
import wendu.dsbridge.OnReturnValue

class H5BrowserActivity : XesBaseActivity() {

    /**
     * Created on the first share click and reused afterwards.
     */
    private var shareDialog: ShareBottomDialog? = null
    private var entity: H5BrowserEntity? = null

    override fun useEvent(): Boolean = true
    /**
     * Set once by initBundle and read by loadUrl, the token cookie and the invite-page check in
     * onMessageEvent.
     */
    private var url: String = ""
    private lateinit var layoutView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutView = View.inflate(this, R.layout.activity_h5_browser, null)
        setContentView(layoutView)
        // initBundle must come before initView, because initView loads url and sets the cookie for
        // it.
        initBundle()
        initOther()
        initView()
        initListener()
    }

    private fun initOther() {
        XesStatusBar.setStatusBar(this, true, Color.parseColor("#ffededed"), false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initBundle() {
        // The nullable cast yields null when the extra is absent, and url then falls back to the
        // empty string.
        entity = intent.getSerializableExtra("entity") as H5BrowserEntity?
        url = entity?.url ?: ""
        println(">>>H5 访问的url地址为:$url")
    }

    /**
     * Each initView call replaces this with a new JsApi, so answerPendingLogin after a re-login
     * reaches the newly registered object.
     */
    var jsApi: JsApi? = null
    private fun initView() {
        // Cached resources are used whenever present, even if expired, and the network is used
        // only on a cache miss.
        dwebview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK // 优先使用缓存

        // userAgent
        setUserAgent()

        // 给页面设置登录token cookie
        setCookie()

        // The load comes after the user agent and cookie steps, so the first request already
        // carries both.
        dwebview.loadUrl(url)

        // 注册js
        jsApi = JsApi()
        // Registered with a null namespace, which exposes JsApi's methods to the page's JavaScript
        // through DSBridge.
        dwebview.addJavascriptObject(jsApi, null) // 原生的js调用
        dwebview.setWebViewClient(object : WebViewClient() {
            // Every new load, including a retry, hides the error view and shows the page and the
            // spinner again.
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                dwebview.visibility = View.VISIBLE
                showOrHideReloadView(false)
                dwebview_loading.visibility = View.VISIBLE
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // A failed image or script leaves the page as it is; only the page itself shows the error view.
                if (!request.isForMainFrame) return
                println(">>>H5 onReceivedError 执行了")
                dwebview.visibility = View.INVISIBLE
                showOrHideReloadView(true)
                dwebview_loading.visibility = View.GONE
                getWebViewTitleAndSet()
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                dwebview_loading.visibility = View.GONE
                println(">>>H5 onPageFinished 执行了")
                getWebViewTitleAndSet()
            }
        })
    }

    private fun getWebViewTitleAndSet() {
        val title = dwebview.title
        // While the reload view is visible the bar stays blank, so the title of a failed page is
        // not shown; otherwise the WebView's current title is copied.
        if (load_view_h5_browser.visibility == View.VISIBLE) {
            h5_tv_browser_title.text = ""
        } else {
            h5_tv_browser_title.text = title
        }
        println(">>>H5 访问的url-title为:$title")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // If the WebView has history, back navigates inside the page and the method returns false;
        // otherwise the activity's default handling applies.
        return if (keyCode == KeyEvent.KEYCODE_BACK && dwebview.canGoBack()) {
            println(">>>H5 onKeyDown webview.goBack()")
            dwebview.goBack()
            getWebViewTitleAndSet()
            false
        } else super.onKeyDown(keyCode, event)
    }

    private fun setUserAgent() {
        val ws = dwebview.settings
        // Appends to the WebView's default agent, giving "<default agent>/OXYGEN_PANDA/<app
        // version>".
        val userAgent = StringBuilder().let {
                it.append(ws.userAgentString)
                it.append("/OXYGEN_PANDA/")
                it.append(AppUtils.getAppVersionName())
                it.toString()
            }
        println(">>>H5 设置UA-userAgent:$userAgent")
        ws.userAgentString = userAgent
    }

    /**
     * 设置 cookie
     */
    private fun setCookie() {
        val cookieManager = CookieManager.getInstance()
        // Session cookies are cleared first, so the page starts without an old session. This is
        // flushed on Lollipop and later, and synced through CookieSyncManager on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null)
            cookieManager.flush()
        } else {
            cookieManager.removeSessionCookie()
            CookieSyncManager.getInstance().sync()
        }
        cookieManager.setAcceptCookie(true)

        val token = ShareDataManager.getInstance().getString("token", "", ShareDataManager.SHAREDATA_USER)
        val tokenCookie = GoOnlineKey.XXF_TOKEN_COOKIE_KEY + token
        println(">>>H5 设置cookie-xxf_token")
        // The cookie string is the key constant followed directly by the token, and it is bound to
        // url.
        cookieManager.setCookie(url, tokenCookie)
    }

    private fun initListener() {
        h5_iv_browser_title_back.setOnClickListener { finish() }
    }

    /**
     * EventBus delivers these on the main thread, so the WebView and the views can be touched
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event.key == "xxf_native_pay_response") {
            val data: String = event.data
            println(">>>H5 原生微信支付-支付成功 json:$data")

            // The payment JSON is the single argument to the page's XXF_H5_PAY_SUCCESS handler,
            // and the title is read again once the page returns a value.
            dwebview.callHandler("XXF_H5_PAY_SUCCESS", arrayOf(data), OnReturnValue<JSONObject> { value ->
                println(">>>H5 调用了js-XXF_H5_PAY_SUCCESS方法后 返回值-value:$value")
                getWebViewTitleAndSet()
            })
        }
        // 重新登录成功
        else if (event.key == "xxf_native_login_success") {
            println(">>>H5 原生重新登录-登录成功")

            // Rerunning initView reloads url with a cookie built from the stored token, and it
            // registers a new JsApi before the pending login is answered.
            initView()
            jsApi?.answerPendingLogin()
        }
        // 收到分享点击的通知
        if (event.key == "xxf_native_share_click") {
            // A separate if, so this check runs regardless of the two keys above; only the
            // invite-friends page parses the data into a ShareDetail and shows the dialog.
            if (url.contains(GoOnlineKey.INVITE_FRIENDS_PAGE)) {
                val data: String = event.data
                println(">>>H5 点击了邀请好友页面的立即邀请 json:$data")

                val shareDetail = GsonUtils.fromJson(data, ShareDetail::class.java)
                showShareBottomDialog(shareDetail)
            } else {
                println(">>>H5 点击了邀请好友页面的立即邀请 url:$url 无需弹出")
            }
        }
    }

    private fun showShareBottomDialog(bean: ShareDetail) {
        if (shareDialog?.isShowing == true) shareDialog?.dismiss()

        if (shareDialog == null) shareDialog = ShareBottomDialog(this)
        // The listener is replaced on every call, so the reused dialog always shares the latest
        // bean.
        shareDialog?.setOnShareClickLis(object : ShareBottomDialog.OnShareClickLis {
            override fun shareFriend() {
                // shareFriend passes 1 and shareCircleOfFriends passes 2, both unchanged to
                // WXShareUtils as the share type.
                loadShareImgBitmap(1, bean)
            }

            override fun shareCircleOfFriends() {
                loadShareImgBitmap(2, bean)
            }
        })
        shareDialog?.show()
    }

    private fun loadShareImgBitmap(type: Int, bean: ShareDetail) {
        // Both Glide callbacks dismiss this loading dialog before sharing.
        showDialogLoading("分享中")
        Glide.with(this).asBitmap().load(bean.image).into(object :
            SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                dismissDialogLoading()
                WXShareUtils.shareLinkToWeChat(
                    WeChatManager.instance.api,
                    resource,
                    bean.webURL,
                    bean.title,
                    bean.description,
                    type
                )
            }

            // A failed image load still shares the link, with null in place of the bitmap.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                dismissDialogLoading()
                WXShareUtils.shareLinkToWeChat(
                    WeChatManager.instance.api,
                    null,
                    bean.webURL,
                    bean.title,
                    bean.description,
                    type
                )
            }
        })
    }

    /**
     * 显示或隐藏加载失败重试控件
     */
    private fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        // msg falls back to the study_center_data_error string, and the retry action reruns
        // initView, which reloads url.
        if (showReloadView) {
            load_view_h5_browser.visibility = View.VISIBLE
            load_view_h5_browser.showErrorView(msg = msg
                    ?: getString(R.string.study_center_data_error)) {
                initView()
            }
        } else {
            load_view_h5_browser.visibility = View.GONE
        }
    }
}
