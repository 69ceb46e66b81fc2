/*
 * Drives the nickname editor with Robolectric against the TestApi server. `open()` starts
 * `EditNickActivity` with a preset `"nickname"` extra, and the `save` extension types into the
 * edit field and clicks save. The first test checks that a changed nickname reaches the server
 * trimmed, posts one `MessageEvent` and closes the screen. The second checks that a blank entry is
 * refused before any request, and that an empty token is reported as a lost login while the screen
 * stays open and the server keeps the old name.
 */
package com.melsanor.app.business.login.view

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.business.test.MessageEvent
import com.melsanor.app.waitUntil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditNickActivityTest {

    /**
     * Records the key of every `MessageEvent` delivered while it is registered on the default
     * EventBus; a test must unregister it in `finally`, or a later test's events would still be
     * added here.
     */
    class Events {
        val keys = mutableListOf<String>()
        @Subscribe
        fun on(e: MessageEvent) { keys.add(e.key) }
    }

    private fun open(): EditNickActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditNickActivity::class.java).putExtra("nickname", "晨跑的猫")
        // `setup()` runs create, start and resume, so the edit field already holds the extra's
        // value when the first assertion reads it.
        return Robolectric.buildActivity(EditNickActivity::class.java, intent).setup().get()
    }

    private fun EditNickActivity.save(nick: String) {
        findViewById<EditText>(R.id.nick_edit_txt).setText(nick)
        findViewById<android.view.View>(R.id.nick_save_btn).performClick()
    }

    @Test
    fun aNewNicknameIsSavedOnTheServerAndTheScreenCloses() {
        val server = TestApi.fresh()
        val events = Events().also { EventBus.getDefault().register(it) }
        try {
            val activity = open()
            assertEquals("晨跑的猫", activity.findViewById<EditText>(R.id.nick_edit_txt).text.toString())
            activity.save("  夜跑的狗 ")
            // The save request completes asynchronously, so the test polls until the activity
            // calls `finish()` rather than asserting right after the click.
            waitUntil { activity.isFinishing }
            assertEquals("夜跑的狗", server.nickname(TestApi.PHONE))
            assertEquals(listOf("main_click_me"), events.keys)
        } finally {
            EventBus.getDefault().unregister(events)
        }
    }

    @Test
    fun anEmptyNicknameIsNotSentAndAServerRefusalIsShown() {
        val server = TestApi.fresh()
        val activity = open()
        activity.save("   ")
        // Running the main looper for 500 ms lets posted work show the toast; the unchanged server
        // name then shows that no request was made for a blank nickname.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("输入昵称不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals("晨跑的猫", server.nickname(TestApi.PHONE))

        // Blanking the stored token makes the next save fail on the server side, which the screen
        // must report while staying open.
        ShareDataManager.getInstance().put("token", "", ShareDataManager.SHAREDATA_USER)
        activity.save("夜跑的狗")
        waitUntil { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertFalse(activity.isFinishing)
        assertEquals("晨跑的猫", server.nickname(TestApi.PHONE))
    }
}
