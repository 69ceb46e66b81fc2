/*
 * Tests the path a tapped notification takes from the JPush receiver through JPushClickActivity
 * and LaunchActivity to MainActivity, plus JPush registration and the prompt to enable
 * notifications. Before each test the server is reset, JPushManager.extraEntity is cleared and the
 * privacy flag is stored, so the launch screen proceeds past consent. tapped returns what the
 * receiver starts for a notification. throughLaunch replays that intent through each screen in
 * order, advancing the main looper so that the launch screen goes on to MainActivity. Tests read
 * and reset fields on JPushInterface and JPushUPSManager to see what the app asked of JPush.
 */
package com.melsanor.app.push

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.ups.JPushUPSManager
import com.melsanor.app.TestApi
import com.melsanor.app.business.home.main.MainActivity
import com.melsanor.app.business.login.view.LaunchActivity
import com.melsanor.app.business.study.study.PlanListActivity
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.business.browser.view.BrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JPushClickActivityTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun consentGiven() {
        TestApi.fresh()
        // Each test starts with no pending notification entity, which lets the tests assert it is
        // null afterwards.
        JPushManager.extraEntity = null
        // Written to the SHAREDATA_NOT_CLEAR store, kept apart from user data.
        ShareDataManager.getInstance().put("sp_has_privacy_show_click_2", 2, ShareDataManager.SHAREDATA_NOT_CLEAR)
    }

    /** What the receiver starts when the user taps a notification carrying [extras]. */
    private fun tapped(msgId: String?, extras: String): Intent {
        JMyPushMessageReceiver().onNotifyMessageOpened(app, NotificationMessage().apply {
            this.msgId = msgId
            notificationExtras = extras
        })
        // nextStartedActivity removes the intent from Robolectric's queue, so each call sees only
        // the start that this tap caused.
        return shadowOf(app).nextStartedActivity
    }

    /** Opens JPushClickActivity as the receiver asked; returns the MainActivity the launch screen then opens. */
    private fun throughLaunch(msgId: String, extras: String): MainActivity {
        // The click screen starts LaunchActivity and finishes itself.
        val click = Robolectric.buildActivity(JPushClickActivity::class.java, tapped(msgId, extras)).setup().get()
        val launch = shadowOf(click).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, launch.component?.className)
        assertTrue(click.isFinishing)
        Robolectric.buildActivity(LaunchActivity::class.java, launch).setup()
        // Advancing the main looper by 1000 ms runs the work the launch screen posted, which must
        // include starting MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        return Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun aCourseNotificationGoesThroughLaunchAndMainToThePlanList() {
        val main = throughLaunch("m1", """{"course_detail":"L-stretch-d1"}""")
        val plan = shadowOf(main).nextStartedActivity
        assertEquals(PlanListActivity::class.java.name, plan.component?.className)
        assertEquals("L-stretch-d1", plan.getStringExtra("lesson_id"))
        // The tap is reported to JPush with its message id.
        assertEquals(listOf("m1"), JPushInterface.openedReports.takeLast(1))
        // Once MainActivity has routed the notification, no pending entity remains.
        assertNull(JPushManager.extraEntity)
    }

    @Test
    fun browserNotificationsOpenTheirUrlAndNoMessageIdOpensNothing() {
        val inner = shadowOf(throughLaunch("m2", """{"internal_browser":"https://mall.store.example/cluster"}""")).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, inner.component?.className)
        // The URL is passed under the extra key "jump key", space included.
        assertEquals("https://mall.store.example/cluster", inner.getStringExtra("jump key"))

        val outer = shadowOf(throughLaunch("m3", """{"external_browser":"https://www.example.com/a"}""")).nextStartedActivity
        // An external link leaves the app as an ACTION_VIEW intent carrying the URL.
        assertEquals(Intent.ACTION_VIEW, outer.action)
        assertEquals(Uri.parse("https://www.example.com/a"), outer.data)

        val reports = JPushInterface.openedReports.size
        // With an empty message id, the click screen starts nothing, stays open, reports nothing
        // to JPush and leaves no entity.
        val none = Robolectric.buildActivity(JPushClickActivity::class.java, tapped("", """{"course_detail":"L-core-d1"}""")).setup().get()
        assertNull(shadowOf(none).nextStartedActivity)
        assertFalse(none.isFinishing)
        assertEquals(reports, JPushInterface.openedReports.size)
        assertNull(JPushManager.extraEntity)
    }

    @Test
    fun consentRegistersWithJPushOnce() {
        // Resetting these flags makes the launch screen behave as if registering for the first
        // time.
        JPushManager.instance.configured = false
        JPushInterface.initialized = false
        JPushUPSManager.registeredToken = null
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(JPushInterface.initialized)
        assertNotNull(JPushUPSManager.registeredToken)

        JPushUPSManager.registeredToken = null
        // A second launch leaves registeredToken null, so registration is not repeated.
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertNull(JPushUPSManager.registeredToken)
    }

    @Test
    fun mainAsksToTurnNotificationsOnUntilTheUserCancels() {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val cleared = JPushInterface.clearedNotificationsCount
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Opening MainActivity clears notifications once.
        assertEquals(cleared + 1, JPushInterface.clearedNotificationsCount)
        val first = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(first.isShowing)
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the prompt opens the app's notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)

        Robolectric.buildActivity(MainActivity::class.java).setup()
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        // A new MainActivity shows a new prompt, since the user has not cancelled yet.
        assertTrue(second !== first && second.isShowing)
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(second.isShowing)

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // After a cancel, a third MainActivity shows no new prompt, so the latest dialog is still
        // the cancelled one.
        assertTrue(ShadowDialog.getLatestDialog() === second)
    }
}
