/*
 * Installs the fake WeChat, then sends an authorization request and a text share through
 * WeChatManager.instance. Each request is read back from the intent FakeWeChat captures, using
 * fromBundle on the matching request type. The checks are that auth carries scope
 * "snsapi_userinfo" and its state, and that the share goes to the chat session scene with the same
 * text.
 */
package com.melsanor.app.wxapi

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeChatManagerTest {
    @Test
    fun authorizeAndShareTextReachWeChatAfterTheAppStarts() {
        FakeWeChat.install()
        WeChatManager.instance.authorize()
        val auth = SendAuth.Req().apply { fromBundle(FakeWeChat.nextRequest()) }
        assertEquals("snsapi_userinfo", auth.scope)
        assertEquals("demo_auth_state", auth.state)

        WeChatManager.instance.shareText("来一起练")
        val share = SendMessageToWX.Req().apply { fromBundle(FakeWeChat.nextRequest()) }
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene)
        assertEquals("来一起练", (share.message.mediaObject as WXTextObject).text)
    }
}
