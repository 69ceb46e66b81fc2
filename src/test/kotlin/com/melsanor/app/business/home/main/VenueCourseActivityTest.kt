/*
 * Tests the venue appointment page: what it shows, cancelling it, rebooking it onto another day,
 * and the finished, unknown and already cancelled cases. Appointments come from StandIn, so each
 * test starts from one that the test user really holds on the server. Robolectric does not open
 * the pages an activity starts, so each flow captures every intent with nextStarted and starts the
 * next page from it. Server state, meaning seats, the appointment's lesson and the order link, is
 * checked alongside what the screens show.
 */
package com.melsanor.app.business.home.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.business.login.adapter.MyApmAdapter
import com.melsanor.app.business.login.view.MyApmActivity
import com.melsanor.app.business.login.view.MyApmListFragment
import com.melsanor.app.lib.commui.dialog.bottom.ChangeBottomDialog
import com.melsanor.app.wxapi.RebookOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VenueCourseActivityTest : ScreenKit() {
    /**
     * Waits for either the title or the load view, so the same helper serves a page that loads and
     * one that fails.
     */
    private fun open(appointmentId: String) = start(VenueCourseActivity::class.java, Intent().putExtra("appointment_id", appointmentId))
            .apply { until { findViewById<TextView>(R.id.vc_content_tv_title).text.isNotEmpty() || findViewById<View>(R.id.load_view_venue_course).visibility == View.VISIBLE } }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun confirmSheet() {
        // The sheet opens after the tap, so the latest dialog is awaited until it is a
        // ChangeBottomDialog that is showing.
        val sheet = waitFor { (ShadowDialog.getLatestDialog() as? ChangeBottomDialog)?.takeIf { it.isShowing } }
        sheet.findViewById<View>(R.id.dialog_bottom_change_drop_tv_click).performClick()
    }

    /**
     * Gathers course ids from all list pages of MyApmActivity. A page with no view or adapter adds
     * none, so the result can be empty before loading.
     */
    private fun MyApmActivity.lessons() = fragments().filterIsInstance<MyApmListFragment>().flatMap {
        (it.view?.findViewById<RecyclerView>(R.id.rv_my_apm_list)?.adapter as? MyApmAdapter)?.data.orEmpty().map { b -> b.lesson_id } }

    @Test
    fun aVenueAppointmentShowsItsCourseTimeAndPlace() {
        TestApi.fresh()
        // The decor view is the root for the checks, so text below searches the whole window.
        val page = open(StandIn.appointmentOn("L-yoga-d2")).window.decorView
        assertEquals("流瑜伽", page.text(R.id.vc_content_tv_title))
        assertEquals("1号教室", page.text(R.id.vc_content_tv_classroom))
        assertEquals("示例运动·望京馆", page.text(R.id.vc_content_tv_store))
        assertEquals("北京市朝阳区望京街10号望京SOHO T1 3层", page.text(R.id.vc_content_tv_address))
        assertTrue(page.text(R.id.vc_content_tv_time).endsWith("19:00-20:00"))
        // Both buttons must show for an appointment that is still to come.
        assertTrue(page.findViewById<View>(R.id.vc_bottom_tv_drop_out).isShown && page.findViewById<View>(R.id.vc_bottom_tv_rebook).isShown)
    }

    @Test
    fun cancellingFreesTheSeatAndTheAppointmentLeavesMyListAndTheHomeDay() {
        val server = TestApi.fresh()
        val apm = StandIn.appointmentOn("L-yoga-d2")
        // Read before the cancel, so the check after it can expect exactly one more seat.
        val seats = server.seatsLeft("L-yoga-d2")
        val mine = start(MyApmActivity::class.java, Intent().putExtra("pos", 0))
        // My list and the home day are opened first and left running. The test then expects both
        // to refresh after the cancel without any action of its own.
        until { "L-yoga-d2" in mine.lessons() }
        val main = start(MainActivity::class.java, Intent().putExtra("isShowVenue", true))
        val strip = waitFor { main.findViewById<RecyclerView>(R.id.home_page_rv_time).takeIf { it.adapter?.itemCount == 7 } }
        strip.itemAt(2).performClick()
        fun yogaOnDay2() = main.day<HomeVenueFragment>(server.ymd(2))?.venues()?.first()?.courseInfo?.first()?.button_desc
        until { yogaOnDay2() == "已预约" }

        val course = open(apm)
        course.findViewById<View>(R.id.vc_bottom_tv_drop_out).performClick()
        confirmSheet()
        // A successful cancel closes the page.
        until { course.isFinishing }
        assertEquals("退课成功", ShadowToast.getTextOfLatestToast())
        assertFalse(server.hasAppointment(apm))
        assertEquals(seats + 1, server.seatsLeft("L-yoga-d2"))
        until { "L-yoga-d2" !in mine.lessons() }
        until { yogaOnDay2() == "预约" }
    }

    @Test
    fun rebookingMovesTheAppointmentToAnotherDaysCourseAndShowsSuccess() {
        val server = TestApi.fresh()
        val apm = StandIn.appointmentOn("L-yoga-d2")
        val course = open(apm)
        course.findViewById<View>(R.id.vc_bottom_tv_rebook).performClick()
        confirmSheet()
        // The rebook tap, once the sheet is confirmed, starts ChangeActivity with USE_SCENE 2, not
        // the 1 used for the empty online change in HomePageTest.
        val toChange = waitFor { nextStarted() }
        assertEquals(ChangeActivity::class.java.name, toChange.component?.className)
        assertEquals(apm, toChange.getStringExtra("APPOINT_ID"))
        assertEquals("2", toChange.getStringExtra("USE_SCENE"))

        val change = start(ChangeActivity::class.java, toChange)
        waitFor { change.findViewById<RecyclerView>(R.id.home_page_rv_time).takeIf { it.adapter?.itemCount == 7 } }.itemAt(4).performClick()
        val venue = waitFor { change.day<HomeVenueFragment>(server.ymd(4))?.takeIf { it.venues() != null } }
        val wangjing = venue.list().itemAt(0)
        // In this scene a venue row hides its see link, so only its courses lead on.
        assertEquals(View.GONE, wangjing.findViewById<View>(R.id.item_venue_stadium_ll_see).visibility)
        wangjing.findViewById<RecyclerView>(R.id.item_venue_bottom_rv).itemAt(0).performClick()
        val toDetail = nextStarted()!!
        assertEquals("L-yoga-d4", toDetail.getStringExtra("lesson_id"))
        // The appointment id travels with the chosen course, and it turns the detail page's button
        // into 改签.
        assertEquals(apm, toDetail.getStringExtra("appointId"))

        val detail = start(CourseDetailActivity::class.java, toDetail)
        val buy = detail.findViewById<TextView>(R.id.cd_content_tv_buy_click)
        until { buy.text == "改签" }
        buy.performClick()
        val toRebook = waitFor { nextStarted() }
        assertEquals(RebookOrderActivity::class.java.name, toRebook.component?.className)
        // The rebook order is for the day 4 goods, G-yoga-d4.
        assertEquals("G-yoga-d4", toRebook.getStringExtra("goods_id"))

        val rebook = start(RebookOrderActivity::class.java, toRebook)
        until { rebook.findViewById<TextView>(R.id.order_confirm_content_tv_title).text == "流瑜伽" }
        rebook.findViewById<View>(R.id.order_confirm_bottom_pay).performClick()
        val toSuccess = waitFor { nextStarted() }
        assertEquals(ApmSuccessActivity::class.java.name, toSuccess.component?.className)
        // Rebooking keeps the appointment id and moves it to L-yoga-d4, and the new order number
        // maps back to that same id.
        assertEquals("L-yoga-d4", server.appointmentLesson(apm))
        assertEquals(apm, server.appointmentOf(toSuccess.getStringExtra("orderNum")!!))

        val success = start(ApmSuccessActivity::class.java, toSuccess)
        until { success.findViewById<TextView>(R.id.apm_success_top_title).text == "改签成功" }
    }

    @Test
    fun finishedUnknownAndAlreadyCancelledAppointmentsTakeTheirOwnPaths() {
        TestApi.fresh()
        // type 2 asks the server for finished appointments, which is where L-hiit-p1 is found.
        val past = open(StandIn.appointmentOn("L-hiit-p1", type = 2))
        assertEquals("午间HIIT", past.findViewById<TextView>(R.id.vc_content_tv_title).text.toString())
        assertEquals(View.GONE, past.findViewById<View>(R.id.vc_bottom_cl_rebook_and_drop_out).visibility)

        // A0 has no appointment on the server, so open ends on the load view.
        val unknown = open("A0")
        val reload = unknown.findViewById<View>(R.id.load_view_venue_course)
        assertTrue(reload.texts().contains("预约不存在"))
        reload.clickRetry()
        // The wait is on a shown button in the load view rather than a fixed time, before the text
        // is read again.
        until { reload.tree().any { it is android.widget.Button && it.isShown } }
        assertTrue(reload.texts().contains("预约不存在"))

        // Cancelled elsewhere: the reason, and no spinner left.
        val apm = StandIn.appointmentOn("L-yoga-d2")
        val course = open(apm)
        // The cancel reaches the server after the page has loaded, so the page still offers its
        // buttons.
        StandIn.post("center/cancelApm", "appointment_id" to apm)
        course.findViewById<View>(R.id.vc_bottom_tv_drop_out).performClick()
        confirmSheet()
        until { ShadowToast.getTextOfLatestToast() == "预约已取消" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Unlike a successful cancel, this failed one must leave the page open.
        assertFalse(course.isFinishing)
    }
}
