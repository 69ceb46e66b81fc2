/*
 * Robolectric tests of the booking result screen: each test seeds the server, books through
 * ConfirmOrder to get the screen's intent, launches it and runs the looper until the course title
 * appears. It then checks the titles and texts, and the intents that the bottom buttons start.
 */
package com.melsanor.app.business.home.main

import android.view.View
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.business.login.view.MyApmActivity
import com.melsanor.app.lib.commui.widget.bar.TitleBar
import com.melsanor.app.waitUntil
import com.melsanor.app.wxapi.BookingKit.ConfirmOrder
import com.melsanor.app.wxapi.BookingKit.closeAll
import com.melsanor.app.wxapi.BookingKit.launch
import com.melsanor.app.wxapi.BookingKit.nextStarted
import com.melsanor.app.wxapi.BookingKit.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApmSuccessActivityTest {
    @After
    fun tearDown() = closeAll()

    @Test
    fun showsTheBookedCourseAndLinksToMyAppointmentsAndHome() {
        TestApi.fresh()
        // Books course G-yoga-d1 and returns the intent for the result screen, which carries the
        // order number.
        val intent = ConfirmOrder.bookFree("G-yoga-d1")
        // The server must already hold an appointment for that order before the screen opens.
        assertNotNull(TestApi.server.appointmentOf(intent.getStringExtra("orderNum")!!))

        val activity = launch(ApmSuccessActivity::class.java, intent)
        // Runs the main looper until the title is filled, since the server's data comes back on
        // other threads.
        waitUntil { activity.text(R.id.apm_success_content_tv_title) == "流瑜伽" }
        assertEquals("预约成功", activity.findViewById<TitleBar>(R.id.apm_success_tb_title).title.toString())
        assertEquals("示例运动·望京馆", activity.text(R.id.order_confirm_tv_location))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.apm_success_cl_middle_top).visibility)
        assertEquals("6", activity.text(R.id.apm_success_middle_tv_surplus_v))

        activity.findViewById<View>(R.id.apm_success_bottom_see).performClick()
        val mine = nextStarted()!!
        assertEquals(MyApmActivity::class.java.name, mine.component?.className)
        // pos is 0 here, while the waitlist test expects 1 from the same button.
        assertEquals(0, mine.getIntExtra("pos", -1))

        activity.findViewById<View>(R.id.apm_success_bottom_continue).performClick()
        val home = nextStarted()!!
        assertEquals(MainActivity::class.java.name, home.component?.className)
        assertEquals(0, home.getIntExtra("index", -1))
        assertTrue(home.getBooleanExtra("isShowVenue", false))
    }

    @Test
    fun aWaitlistOrderShowsItsPlaceAndLinksToMyWaitlist() {
        TestApi.fresh()
        // Booked with the extra argument 4, this order is then asserted as a waitlist one.
        val activity = launch(ApmSuccessActivity::class.java, ConfirmOrder.bookFree("G-box-d1", 4))
        waitUntil { activity.text(R.id.apm_success_content_tv_title) == "拳击基础" }
        assertEquals("候补成功", activity.findViewById<TitleBar>(R.id.apm_success_tb_title).title.toString())
        assertEquals("查看我的候补", activity.text(R.id.apm_success_bottom_see))
        // Only the prefix is compared, since the deadline time follows it.
        assertTrue(activity.text(R.id.apm_success_top_tips).startsWith("当前候补1位，您是第1位\n候补截止时间为："))

        activity.findViewById<View>(R.id.apm_success_bottom_see).performClick()
        assertEquals(1, nextStarted()!!.getIntExtra("pos", -1))
    }
}
