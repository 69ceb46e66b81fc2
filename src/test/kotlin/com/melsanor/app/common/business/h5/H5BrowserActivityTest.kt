/*
 * Exercises H5BrowserActivity, a screen that hosts a DWebView, through course links,
 * JavaScript-to-native calls, login and load errors. Tests start the screen through
 * BookingKit.launch with an H5BrowserEntity carrying the URL. They call native methods the way the
 * page would, through callJsMethod, and collect each reply in an Answer. Results pushed back to
 * the page later, such as the pay result, are read from the web view's handlerCalls. Token checks
 * compare the token stored in ShareDataManager with the xxf_token_online cookie that CookieManager
 * holds for a page URL.
 */
package com.melsanor.app.common.business.h5

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.EditText
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.business.home.main.CourseDetailActivity
import com.melsanor.app.business.login.view.NewLoginActivity
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.lib.commui.dialog.bottom.ShareBottomDialog
import com.melsanor.app.lib.interfaces.route.GoOnlineKey
import com.melsanor.app.waitUntil
import com.melsanor.app.wxapi.BookingKit.ConfirmOrder
import com.melsanor.app.wxapi.FakeWeChat
import com.melsanor.app.wxapi.WXPayEntryActivity
import com.melsanor.app.wxapi.BookingKit.app
import com.melsanor.app.wxapi.BookingKit.closeAll
import com.melsanor.app.wxapi.BookingKit.freshEventBus
import com.melsanor.app.wxapi.BookingKit.launch
import com.melsanor.app.wxapi.BookingKit.nextStarted
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView

@RunWith(RobolectricTestRunner::class)
class H5BrowserActivityTest {
    @After
    fun tearDown() = closeAll()

    /** What the page's JS got back from a native call. */
    private class Answer : CompletionHandler<Any> {
        // Stays null until the native side completes with a value, so a pending call can be told
        // apart from an answered one; the value is parsed as a JSONObject, which throws on text
        // that is not JSON.
        var value: JSONObject? = null
        override fun complete(retValue: Any?) { value = JSONObject(retValue.toString()) }
        // A completion without a value and progress updates are ignored, so only a final value
        // sets value.
        override fun complete() {}
        override fun setProgressData(value: Any?) {}
    }

    /**
     * The URL travels inside the entity extra, which is what the screen reads.
     */
    private fun open(url: String): H5BrowserActivity =
        launch(H5BrowserActivity::class.java, Intent(app, H5BrowserActivity::class.java).putExtra("entity", H5BrowserEntity(url)))

    private fun H5BrowserActivity.page(): DWebView = findViewById(R.id.dwebview)

    private fun H5BrowserActivity.js(method: String, arg: String): Answer =
        Answer().also { assertTrue(page().callJsMethod(method, arg, it)) }

    /**
     * Reads the token from the user store, with an empty string when none is stored.
     */
    private fun token() = ShareDataManager.getInstance().getString("token", "", ShareDataManager.SHAREDATA_USER)

    @Test
    fun aCourseLinkOpensThePageWithTheTokenCookie() {
        TestApi.fresh()
        val course = launch(CourseDetailActivity::class.java)
        // Tapping share on the course detail starts the H5 screen; that intent is then launched so
        // the real screen loads it.
        course.findViewById<View>(R.id.cd_content_ll_share).performClick()
        val h5 = launch(H5BrowserActivity::class.java, nextStarted()!!)

        assertEquals("https://mall.store.example/cluster", shadowOf(h5.page()).lastLoadedUrl)
        // The cookie jar is read for the invite page's URL and must carry the current token under
        // xxf_token_online.
        assertTrue(CookieManager.getInstance().getCookie(GoOnlineKey.INVITE_FRIENDS_PAGE).contains("xxf_token_online=" + token()))
    }

    @Test
    fun aPagePayRequestOrdersOnTheServerAndHandsTheResultBackToThePage() {
        // A new default EventBus keeps screens left open by other tests from also receiving the
        // pay result.
        freshEventBus()
        TestApi.fresh()
        FakeWeChat.install()
        ConfirmOrder.open("G-box-d1", 4)
        val h5 = open(GoOnlineKey.PANDA_CARD)

        // The immediate reply to nativePay must carry status 1 before any payment result exists.
        assertEquals(1, h5.js("nativePay", """{"goods_id":"G-stretch-d1","goods_num":1}""").value!!.getInt("status"))
        // Takes the pay request sent to the fake WeChat; its contents are not checked here.
        FakeWeChat.nextRequest()
        val order = TestApi.server.lastOrderNum(TestApi.PHONE)!!
        assertEquals("9.90", TestApi.server.orderPrice(order))
        assertEquals("1", TestApi.server.orderStatus(order))

        // Launching the WeChat result screen with code 0 delivers the result, and the page's last
        // handler call must then be the success callback naming this order and goods.
        launch(WXPayEntryActivity::class.java, FakeWeChat.payResult(0))
        val call = h5.page().handlerCalls.last()
        assertEquals("XXF_H5_PAY_SUCCESS", call.method)
        val result = JSONObject(call.args[0].toString())
        assertEquals(order, result.getString("order_num"))
        assertEquals("G-stretch-d1", result.getString("goods_id"))
    }

    @Test
    fun aShareOnTheInvitePageOpensTheDialogAndSendsTheLinkToWeChat() {
        TestApi.fresh()
        FakeWeChat.install()
        val share = """{"title":"一起练","description":"送你一节课","image":"","webURL":"https://mall.store.example/cluster?from=10001"}"""
        // On this page the same share payload shows no dialog; of the two pages used here, only
        // the invite page opens one.
        open(GoOnlineKey.PANDA_CARD).js("nativeShare", share)
        assertNull(ShadowDialog.getLatestDialog())

        open(GoOnlineKey.INVITE_FRIENDS_PAGE).js("nativeShare", share)
        val dialog = ShadowDialog.getLatestDialog() as ShareBottomDialog
        dialog.findViewById<View>(R.id.share_ll_friend).performClick()
        // The fake WeChat hands over the request as a Bundle, and fromBundle rebuilds the SDK
        // request so its scene and message can be read.
        val req = SendMessageToWX.Req().apply { fromBundle(FakeWeChat.nextRequest()) }
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertEquals("一起练", req.message.title)
        assertEquals("https://mall.store.example/cluster?from=10001", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aLoginRequestOpensLoginAndLoggingInReloadsThePageAndAnswersIt() {
        // The test starts from fresh(null), and nativeLogin is expected to route to
        // NewLoginActivity before the page gets an answer.
        TestApi.fresh(null)
        val h5 = open(GoOnlineKey.PANDA_CARD)
        val answer = h5.js("nativeLogin", "{}")
        var next: Intent? = null
        // The login screen is started asynchronously, so this polls nextStarted until an intent
        // appears; each poll removes one started intent from Robolectric's queue.
        waitUntil { next = nextStarted(); next != null }
        assertEquals(NewLoginActivity::class.java.name, next!!.component?.className)
        // The page gets no answer while the login is still pending.
        assertNull(answer.value)

        val login = launch(NewLoginActivity::class.java, next!!)
        login.findViewById<EditText>(R.id.new_login_tv_phone).setText(TestApi.PHONE)
        login.findViewById<View>(R.id.new_login_tv_get_verification).performClick()
        waitUntil { TestApi.server.smsCode(TestApi.PHONE) != null }
        login.findViewById<EditText>(R.id.new_login_tv_verification_code).setText(TestApi.server.smsCode(TestApi.PHONE))
        login.findViewById<View>(R.id.new_login_tv_denglu).performClick()
        // Proceeds once the JS call has been answered; the checks below then require the login
        // screen to be finishing, a non-empty stored token equal to the msg field, and that token
        // in the page URL's cookie.
        waitUntil { answer.value != null }

        assertTrue(login.isFinishing)
        assertTrue(token().isNotEmpty())
        assertEquals(token(), answer.value!!.getString("msg"))
        assertTrue(CookieManager.getInstance().getCookie(GoOnlineKey.PANDA_CARD).contains("xxf_token_online=" + token()))
    }

    @Test
    fun onlyBackGoesBackInThePageAndOnlyTheFailedPageShowsTheErrorView() {
        TestApi.fresh()
        val h5 = open(GoOnlineKey.PANDA_CARD)
        // setCanGoBack(true) makes the WebView report history, so the back key has somewhere to
        // go.
        val web = shadowOf(h5.page()).apply { setCanGoBack(true) }
        // Volume-up must leave the WebView alone; only the back key calls goBack.
        h5.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals(0, web.goBackInvocations)
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, web.goBackInvocations)

        // Builds a request and error pair and hands them directly to the screen's WebViewClient,
        // as if loading url had failed with a refused connection.
        fun failed(url: String, mainFrame: Boolean) = shadowOf(h5.page()).webViewClient.onReceivedError(h5.page(), object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        })
        val error = h5.findViewById<View>(R.id.load_view_h5_browser)
        // A failed subresource that is not the main frame leaves the page visible and the error
        // view hidden.
        failed("https://img.example/a.png", false)
        assertEquals(View.VISIBLE, h5.page().visibility)
        assertEquals(View.GONE, error.visibility)
        // Only a main-frame failure brings up the error view.
        failed(GoOnlineKey.PANDA_CARD, true)
        assertEquals(View.VISIBLE, error.visibility)
    }
}
