/*
 * Drives the course page's buy button down two paths. The first compares a guest with a user on a
 * course that has free seats. The second takes a full course through a tips dialog to a waitlist
 * order. tapBuy launches the page, waits for the expected label and clicks it, and nextScreen
 * collects the intent that the click started. The checks read that intent's target class and
 * extras, not the next screen itself.
 */
package com.melsanor.app.business.home.main

import android.content.Intent
import android.view.View
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.business.login.view.NewLoginActivity
import com.melsanor.app.common.user.UserInfoBll
import com.melsanor.app.waitUntil
import com.melsanor.app.wxapi.ConfirmOrderActivity
import com.melsanor.app.wxapi.BookingKit.app
import com.melsanor.app.wxapi.BookingKit.closeAll
import com.melsanor.app.wxapi.BookingKit.launch
import com.melsanor.app.wxapi.BookingKit.nextStarted
import com.melsanor.app.wxapi.BookingKit.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The buy button of the course page; the page itself is CourseDetailActivityTest's. */
@RunWith(RobolectricTestRunner::class)
class CourseDetailActivityBuyTest {
    /**
     * Bound to JUnit's After, so closeAll runs after every test, whether it passed or failed.
     */
    @After
    fun tearDown() = closeAll()

    private fun tapBuy(lessonId: String, label: String): CourseDetailActivity {
        val activity = launch(CourseDetailActivity::class.java, Intent(app, CourseDetailActivity::class.java).putExtra("lesson_id", lessonId))
        // The label is set only once the course has loaded, and it tells the cases apart: 预约 for a
        // course with seats and 候补 for a full one. A click before it appears would hit a page that
        // has not loaded.
        waitUntil { activity.text(R.id.cd_content_tv_buy_click) == label }
        activity.findViewById<View>(R.id.cd_content_tv_buy_click).performClick()
        return activity
    }

    private fun nextScreen(): Intent {
        var next: Intent? = null
        // The intent is kept in next inside the wait, where it is fetched. The !! below relies on
        // waitUntil returning only after the lambda gave true.
        waitUntil { next = nextStarted(); next != null }
        return next!!
    }

    @Test
    fun aGuestGoesToLoginAndAUserWithFreeSeatsToTheOrderPage() {
        // With null, the test expects the login screen and the login flag on UserInfoBll before
        // any order page.
        TestApi.fresh(null)
        tapBuy("L-yoga-d1", "预约")
        assertEquals(NewLoginActivity::class.java.name, nextScreen().component?.className)
        assertTrue(UserInfoBll.getInstance().finishLoginValue)

        // A second fresh call with no argument starts the user half, on the same course L-yoga-d1.
        TestApi.fresh()
        tapBuy("L-yoga-d1", "预约")
        val order = nextScreen()
        assertEquals(ConfirmOrderActivity::class.java.name, order.component?.className)
        assertEquals("G-yoga-d1", order.getStringExtra("goods_id"))
        // order_type 1 is the plain order. The waitlist test below expects 4 in the same extra.
        assertEquals(1, order.getIntExtra("order_type", -1))
    }

    @Test
    fun aFullCourseAsksFirstThenOffersTheWaitlistOrder() {
        TestApi.fresh()
        tapBuy("L-box-d1", "候补")
        // The dialog comes after the click, so the test waits for it before reading its text.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val tips = ShadowDialog.getLatestDialog()
        assertTrue(tips.findViewById<android.widget.TextView>(R.id.tv_dialog_content).text.startsWith("该课程已满员"))

        tips.findViewById<View>(R.id.tv_tips_confirm).performClick()
        val order = nextScreen()
        assertEquals(ConfirmOrderActivity::class.java.name, order.component?.className)
        assertEquals("G-box-d1", order.getStringExtra("goods_id"))
        // 4 matches the order_type that StandIn.waitOn posts when it creates a waitlist entry.
        assertEquals(4, order.getIntExtra("order_type", -1))
    }
}
