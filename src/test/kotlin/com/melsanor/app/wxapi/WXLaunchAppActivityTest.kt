/*
 * Checks how WXLaunchAppActivity and WXEntryActivity handle intents shaped like WeChat's.
 * weChatIntent builds them with the SDK's own checksum so that they pass its handleIntent. A
 * command 4 with a ShowMessageFromWX request makes both screens open LaunchActivity and finish. A
 * command 3 with a GetMessageFromWX request leaves the launch screen open without starting
 * anything. A command 1 with a SendAuth response makes the entry screen finish without starting
 * anything.
 */
package com.melsanor.app.wxapi

import android.content.Intent
import android.os.Bundle
import com.melsanor.app.business.login.view.LaunchActivity
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.tencent.mm.opensdk.channel.a.a as WxChecksum

/**
 * An intent as WeChat sends it to [target]: the request or response in its bundle, WeChat's token and
 * the checksum that the SDK's handleIntent checks.
 */
fun weChatIntent(target: Class<*>, command: Int, message: Bundle): Intent {
    // These three values are hashed into the checksum and also sent as extras. Changing one
    // without the other breaks the match.
    val content = "weixin://launch"
    val sdk = 0x28000000
    val pkg = "com.tencent.mm"
    return Intent(RuntimeEnvironment.getApplication(), target).putExtras(message)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", sdk)
        .putExtra("_mmessage_appPackage", pkg)
        .putExtra("_mmessage_checksum", WxChecksum.a(content, sdk, pkg))
        .putExtra("_wxapi_command_type", command)
}

@RunWith(RobolectricTestRunner::class)
class WXLaunchAppActivityTest {

    /**
     * toBundle writes the request's fields into b, so the activity receives them as plain extras.
     */
    private fun showMessage(): Bundle = Bundle().also { b ->
        ShowMessageFromWX.Req().apply {
            message = WXMediaMessage(WXAppExtendObject()).apply { messageExt = "from_wechat" }
        }.toBundle(b)
    }

    @Test
    fun aLaunchFromWeChatOpensTheLaunchScreen() {
        val launch = Robolectric.buildActivity(WXLaunchAppActivity::class.java,
            weChatIntent(WXLaunchAppActivity::class.java, 4, showMessage())).setup().get()
        // nextStartedActivity consumes the intent, so each screen is checked on its own shadow.
        assertEquals(LaunchActivity::class.java.name, shadowOf(launch).nextStartedActivity.component?.className)
        assertTrue(launch.isFinishing)

        val entry = Robolectric.buildActivity(WXEntryActivity::class.java,
            weChatIntent(WXEntryActivity::class.java, 4, showMessage())).setup().get()
        assertEquals(LaunchActivity::class.java.name, shadowOf(entry).nextStartedActivity.component?.className)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun otherRequestsOpenNothingAndAResponseOnlyClosesTheScreen() {
        // The request is written to the bundle with default fields; only its type and the command
        // number differ from the launch case.
        val request = Bundle().also { GetMessageFromWX.Req().toBundle(it) }
        val launch = Robolectric.buildActivity(WXLaunchAppActivity::class.java,
            weChatIntent(WXLaunchAppActivity::class.java, 3, request)).setup().get()
        assertNull(shadowOf(launch).nextStartedActivity)
        assertFalse(launch.isFinishing)

        // An auth response carrying errCode 0 and code "c1". The entry screen is expected to close
        // without opening a screen.
        val auth = Bundle().also { SendAuth.Resp().apply { errCode = 0; code = "c1" }.toBundle(it) }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java,
            weChatIntent(WXEntryActivity::class.java, 1, auth)).setup().get()
        assertNull(shadowOf(entry).nextStartedActivity)
        assertTrue(entry.isFinishing)
    }
}
