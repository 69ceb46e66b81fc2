/*
 * Tests the splash screen's two-step privacy consent. `privacyChoice()` reads the stored decision
 * from the not-cleared share data, where these tests expect 0 before any choice, 2 after agreeing
 * and 1 after refusing twice. `nextStarted()` takes the next activity started from the
 * application. The first test agrees, waits for home to open, then launches again to confirm the
 * dialog is skipped. The second walks through the cancel and reconsider path. The third clicks the
 * first clickable span in the message and checks the browser intent's URL.
 */
package com.melsanor.app.business.login.view

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.melsanor.app.business.R
import com.melsanor.app.business.home.main.MainActivity
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.business.browser.view.BrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    private fun privacyChoice() = ShareDataManager.getInstance()
        .getInt("sp_has_privacy_show_click_2", 0, ShareDataManager.SHAREDATA_NOT_CLEAR)

    /**
     * `nextStartedActivity` removes the intent it returns from the shadow's queue, so each call
     * sees the next start; the second launch in the first test relies on this to see its own
     * `MainActivity` intent.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun firstLaunchAsksConsentThenOpensHomeAndLaterLaunchesSkipIt() {
        val first = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.fl_splash_privacy_policy).visibility)

        first.findViewById<View>(R.id.rl_splash_privacy_verify).performClick()
        assertEquals(2, privacyChoice())
        // Home is opened after a delay, so the main looper is advanced by one second before the
        // started intent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(MainActivity::class.java.name, nextStarted().component?.className)
        assertTrue(first.isFinishing)

        // A second `LaunchActivity` in the same test reads the stored choice 2, so the consent
        // frame starts hidden.
        val later = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(View.GONE, later.findViewById<View>(R.id.fl_splash_privacy_policy).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(MainActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun decliningTwiceStoresTheRefusalAndReconsideringReturnsToTheDialog() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val first = activity.findViewById<View>(R.id.fl_splash_privacy_policy)
        val second = activity.findViewById<View>(R.id.fl_splash_privacy_second_policy)

        // The first cancel swaps to the second dialog, and verifying there brings the first dialog
        // back, with nothing stored yet.
        activity.findViewById<View>(R.id.rl_splash_privacy_cancel).performClick()
        assertEquals(View.GONE, first.visibility)
        assertEquals(View.VISIBLE, second.visibility)
        activity.findViewById<View>(R.id.rl_splash_seconde_privacy_verify).performClick()
        assertEquals(View.VISIBLE, first.visibility)
        assertEquals(View.GONE, second.visibility)

        // Cancelling on both dialogs stores 1 and finishes the activity, so the app closes instead
        // of going home.
        activity.findViewById<View>(R.id.rl_splash_privacy_cancel).performClick()
        activity.findViewById<View>(R.id.rl_splash_second_privacy_cancel).performClick()
        assertEquals(1, privacyChoice())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun userAgreementLinkOpensTheBrowserWithItsUrl() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val message = activity.findViewById<TextView>(R.id.tv_spash_privacy_message)
        val text = message.text as Spanned
        // Spans come back in no guaranteed order, so they are sorted by start offset; `links[0]`
        // is then the first link in the text.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString())

        links[0].onClick(message)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, intent.component?.className)
        // The browser reads its URL from the extra named `"jump key"`, space included.
        assertEquals("http://www.app-agreements.example/agreements/user.html", intent.getStringExtra("jump key"))
    }
}
