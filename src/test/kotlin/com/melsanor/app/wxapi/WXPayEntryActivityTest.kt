/*
 * FakeWeChat makes the app believe WeChat is installed, catches intents the app starts toward it,
 * and builds the pay-result intents it would send back. Each test uses BookingKit's ConfirmOrder
 * helpers to open a confirm screen for "G-yoga-d1", applies coupon UC3, taps pay, and waits until
 * the request reaches WeChat. It then launches WXPayEntryActivity with a result code. Success
 * opens the success page for that order. Cancel, signature error and other failures show a message
 * and leave the order status at "1". closeAll runs after every test.
 */
package com.melsanor.app.wxapi

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.melsanor.app.TestApi
import com.melsanor.app.business.home.main.ApmSuccessActivity
import com.melsanor.app.waitUntil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.tencent.mm.opensdk.channel.a.a as WxChecksum
import com.melsanor.app.wxapi.BookingKit.ConfirmOrder
import com.melsanor.app.wxapi.BookingKit.app
import com.melsanor.app.wxapi.BookingKit.closeAll
import com.melsanor.app.wxapi.BookingKit.launch
import com.melsanor.app.wxapi.BookingKit.nextStarted
import com.melsanor.app.wxapi.BookingKit.text

/** Plays WeChat: installed for the SDK, takes what the app sends it, answers with a pay result. */
internal object FakeWeChat {
    private const val PKG = "com.tencent.mm"

    /**
     * Registers the package with the shadow package manager, with meta-data naming a pay entry
     * class.
     */
    fun install() {
        val info = ApplicationInfo().apply {
            packageName = PKG
            metaData = Bundle().apply {
                putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI")
            }
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = PKG; applicationInfo = info })
    }

    /** The extras of the next request sent to WeChat (screens started meanwhile are skipped). */
    fun nextRequest(): Bundle {
        var sent: Intent? = null
        // waitUntil keeps pulling started intents and drops those for other packages. Screens
        // opened before the request therefore can't be read by a later nextStarted call.
        waitUntil { sent = nextStarted(); sent?.component?.packageName == PKG }
        return sent!!.extras!!
    }

    /** What WeChat starts WXPayEntryActivity with after a payment. */
    fun payResult(errCode: Int): Intent {
        // content, version and PKG are hashed together by the SDK's checksum function. The extras
        // must carry the same three values or the checksum will not match.
        val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        val version = 638058496
        val resp = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        return Intent(app, WXPayEntryActivity::class.java).putExtras(resp)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", version)
            .putExtra("_mmessage_appPackage", PKG)
            .putExtra("_mmessage_checksum", WxChecksum.a(content, version, PKG))
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
    }
}

@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest {
    @After
    fun tearDown() = closeAll()

    /** A confirm screen whose order waits in WeChat; returns the screen and the order. */
    private fun orderInWeChat(): Pair<ConfirmOrderActivity, String> {
        TestApi.fresh()
        FakeWeChat.install()
        val activity = ConfirmOrder.open("G-yoga-d1")
        ConfirmOrder.pickCoupon(activity, "UC3")
        // The pay button reads "¥54.00 立即支付" only once coupon UC3 has been applied. This wait
        // keeps tapPay from paying the undiscounted price.
        waitUntil { activity.text(com.melsanor.app.business.R.id.order_confirm_bottom_pay) == "¥54.00 立即支付" }
        ConfirmOrder.tapPay(activity)
        FakeWeChat.nextRequest()
        // The order number is read only after the request has reached WeChat, when the order
        // already exists for TestApi.PHONE.
        return activity to TestApi.server.lastOrderNum(TestApi.PHONE)!!
    }

    @Test
    fun paySuccessOpensTheSuccessPageForThatOrder() {
        val (confirm, order) = orderInWeChat()

        // Result code 0 finishes the entry screen and starts ApmSuccessActivity with this order's
        // number and orderType 1. The confirm screen is finished as well.
        val entry = launch(WXPayEntryActivity::class.java, FakeWeChat.payResult(0))
        assertTrue(entry.isFinishing)
        val next = nextStarted()!!
        assertEquals(ApmSuccessActivity::class.java.name, next.component?.className)
        assertEquals(order, next.getStringExtra("orderNum"))
        assertEquals(1, next.getIntExtra("orderType", -1))
        assertTrue(confirm.isFinishing)
    }

    @Test
    fun cancelSignatureErrorAndOtherFailuresShowTheirMessageAndStay() {
        val (confirm, order) = orderInWeChat()

        // Each code gets its own entry launch, and its toast is checked before the next launch.
        // The checks after the loop cover all three codes together.
        for ((code, message) in listOf(-2 to "已取消支付", -1 to "支付签名错误或appID未注册", -5 to "微信支付失败")) {
            launch(WXPayEntryActivity::class.java, FakeWeChat.payResult(code))
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // No screen was started and the confirm screen is still open, so the user can pay again.
        // The server keeps the order at status "1".
        assertNull(nextStarted())
        assertFalse(confirm.isFinishing)
        assertEquals("1", TestApi.server.orderStatus(order))
    }
}
