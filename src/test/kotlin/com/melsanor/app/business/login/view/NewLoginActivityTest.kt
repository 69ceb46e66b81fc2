/*
 * Tests the SMS login screen against the TestApi server. The test user's phone is fixed, and
 * `getCode()` types it, requests a code and reads the code the server recorded back into the code
 * field. The tests cover a normal login that opens home, a login asked for by another screen that
 * posts events and returns, local phone validation, the privacy link, and the login button's
 * length rule with a wrong code. `UserInfoBll` is a singleton shared across tests, so tests that
 * change its finish-login flag set it explicitly or restore it in `finally`.
 */
package com.melsanor.app.business.login.view

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.business.home.main.MainActivity
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.business.browser.view.BrowserActivity
import com.melsanor.app.common.business.test.MessageEvent
import com.melsanor.app.common.user.UserInfoBll
import com.melsanor.app.waitUntil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewLoginActivityTest {
    /**
     * A well-formed number that the valid-code tests and the trimming check in
     * `aWrongPhoneShowsTheInlineErrorAndSendsNothing` both use.
     */
    private val phone = "13700000001"

    class Events {
        val keys = mutableListOf<String>()
        @Subscribe
        fun on(e: MessageEvent) { keys.add(e.key) }
    }

    /**
     * `setup()` brings the activity to resumed, so the views and their listeners exist when the
     * test types into them.
     */
    private fun open() = Robolectric.buildActivity(NewLoginActivity::class.java).setup().get()
    private fun NewLoginActivity.text(id: Int) = findViewById<TextView>(id)
    private fun NewLoginActivity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)

    /** Types the phone, asks for a code and types the code the server sent. */
    private fun NewLoginActivity.getCode() {
        type(R.id.new_login_tv_phone, phone)
        text(R.id.new_login_tv_get_verification).performClick()
        // Any toast means the code request has finished. The server's `smsCode` is then read, and
        // `!!` fails if the server recorded no code for this phone.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        type(R.id.new_login_tv_verification_code, TestApi.server.smsCode(phone)!!)
    }

    @Test
    fun codeFromTheServerLogsInStoresTheUserAndOpensHome() {
        TestApi.fresh(null)
        UserInfoBll.getInstance().setFinishLogin(false) // a guest gate in another test may have set it
        val activity = open()
        activity.getCode()
        // This is the sent-code toast checked by the test.
        assertEquals("短信已发送，请注意查收", ShadowToast.getTextOfLatestToast())
        val getCode = activity.text(R.id.new_login_tv_get_verification)
        assertEquals("60s后重新获取", getCode.text.toString())
        assertFalse(getCode.isEnabled)
        // Advancing the main looper by 60 seconds runs the countdown out, which enables the button
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(getCode.isEnabled)

        activity.text(R.id.new_login_tv_denglu).performClick()
        // Login runs asynchronously and ends with `finish()`, so the test waits for that before
        // reading the stored user.
        waitUntil { activity.isFinishing }
        val user = UserInfoBll.getInstance().getUserInfoEntity()!!
        assertEquals(phone, user.phone)
        assertFalse(UserInfoBll.getInstance().isGuest)
        // The token the app stores for requests must be the same one held in the logged-in user.
        assertEquals(user.token, ShareDataManager.getInstance().getString("token", "", ShareDataManager.SHAREDATA_USER))
        assertEquals(MainActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }

    @Test
    fun loginAskedFromAnotherScreenNotifiesAndReturnsInsteadOfOpeningHome() {
        TestApi.fresh(null)
        val events = Events().also { EventBus.getDefault().register(it) }
        // Setting the flag to true makes this login return to its caller. The `finally` sets it
        // back to false, because the singleton would otherwise change the next test's result.
        UserInfoBll.getInstance().setFinishLogin(true)
        try {
            val activity = open()
            activity.getCode()
            activity.text(R.id.new_login_tv_denglu).performClick()
            waitUntil { activity.isFinishing }
            // Exactly these two keys are posted, in this order, and no other event.
            assertEquals(listOf("relogin_success", "xxf_native_login_success"), events.keys)
            assertFalse(UserInfoBll.getInstance().isGuest)
            // Null means nothing was started; in particular, home was not opened.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        } finally {
            UserInfoBll.getInstance().setFinishLogin(false)
            EventBus.getDefault().unregister(events)
        }
    }

    @Test
    fun aWrongPhoneShowsTheInlineErrorAndSendsNothing() {
        val server = TestApi.fresh(null)
        val activity = open()
        val error = activity.text(R.id.new_login_tv_phone_error)
        // A 10-digit number and an 11-digit number starting with 2 are both rejected, each showing
        // the inline error without the server recording a code.
        for (wrong in listOf("1370000000", "23700000001")) {
            activity.type(R.id.new_login_tv_phone, wrong)
            activity.text(R.id.new_login_tv_get_verification).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(View.VISIBLE, error.visibility)
            assertNull(server.smsCode(wrong))
        }
        // No toast at all shows that no code request ran for either number.
        assertNull(ShadowToast.getTextOfLatestToast())
        // spaces are dropped and the field keeps 11 characters
        activity.type(R.id.new_login_tv_phone, "137 0000 0001 9")
        // "137 0000 0001 9" loses its spaces to give "137000000019", and the 11-character limit
        // trims it to "13700000001".
        assertEquals(phone, activity.text(R.id.new_login_tv_phone).text.toString())
        activity.text(R.id.new_login_tv_get_verification).performClick()
        // A valid number hides the error with `INVISIBLE`, not `GONE`.
        assertEquals(View.INVISIBLE, error.visibility)
        waitUntil { server.smsCode(phone) != null }
    }

    @Test
    fun privacyLinkOpensTheBrowserWithItsUrl() {
        val activity = open()
        val tips = activity.text(R.id.new_login_agreement_tips)
        val text = tips.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        // After sorting by position, the second link is expected to cover exactly "隐私政策", so
        // `links[1]` is the privacy link.
        assertEquals("隐私政策", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString())
        links[1].onClick(tips)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, intent.component?.className)
        assertEquals("http://www.agreement-site.example/agreements/privacy.html", intent.getStringExtra("jump key"))
    }

    @Test
    fun loginIsEnabledOnlyWithSixCharactersAndAWrongCodeIsRefused() {
        TestApi.fresh(null)
        val activity = open()
        val login = activity.text(R.id.new_login_tv_denglu)
        activity.getCode()
        val right = TestApi.server.smsCode(phone)!!
        // Dropping the first character leaves 5 characters, which keeps login disabled.
        activity.type(R.id.new_login_tv_verification_code, right.substring(1))
        assertFalse(login.isEnabled)
        // A six-character code that is sure to differ from the real one enables the button, so the
        // refusal must come from the server.
        val wrong = if (right == "000000") "111111" else "000000"
        activity.type(R.id.new_login_tv_verification_code, wrong)
        assertTrue(login.isEnabled)

        login.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "登录失败，请检查后重新输入" }
        assertFalse(activity.isFinishing)
        // A refused code leaves the user a guest, and the screen stays open.
        assertTrue(UserInfoBll.getInstance().isGuest)
    }
}
