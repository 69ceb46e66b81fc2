/*
 * Tests the appointments screen, whose ViewPager has a booked, a waitlisted and a finished tab.
 * `open(pos)` passes the start tab as the `"pos"` extra. `list()` finds a page's RecyclerView
 * through `pagerPage`, and `lessons()` turns each bound row into its lesson name, with `"-"` for
 * the footer. Appointments are set up by creating orders with `newOrder` and marking them paid on
 * the server. The tests cover paging with load more, row clicks opening detail screens, the error
 * and empty views, and recreating the activity.
 */
package com.melsanor.app.business.login.view

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.business.home.main.VenueCourseActivity
import com.melsanor.app.business.home.main.VenueWaitingActivity
import com.melsanor.app.business.study.study.PlanListActivity
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.waitUntil
import com.melsanor.app.wxapi.showsText
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyApmActivityTest {

    private fun open(pos: Int): MyApmActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MyApmActivity::class.java).putExtra("pos", pos)
        return Robolectric.buildActivity(MyApmActivity::class.java, intent).setup().get()
    }

    /**
     * `pagerPage` needs the page's fragment to exist and have a view; it throws for a tab the
     * pager has not created or has dropped.
     */
    private fun list(activity: MyApmActivity, pos: Int) =
        pagerPage(activity, R.id.my_apm_viewpage, pos).findViewById<RecyclerView>(R.id.rv_my_apm_list)

    /** Lesson names of the rows shown, the "no more" footer as "-". */
    private fun RecyclerView.lessons() = (0 until (adapter?.itemCount ?: 0)).map { boundRow(it) }
        .map { if (it.findViewById<View>(R.id.item_study_course_content) == null) "-" else it.textOf(R.id.item_study_course_content) }

    @Test
    fun bookedWaitlistedAndFinishedAppointmentsShowInTheirTabsWithMorePagesOnScrolling() {
        val server = TestApi.fresh()
        // The 11 paid orders, plus the one 流瑜伽 appointment the assertions expect from the fresh
        // server, give 12 booked rows.
        for (day in 1..6) server.markPaid(newOrder("G-stretch-d$day"))
        for (day in 1..5) server.markPaid(newOrder("G-core-d$day"))
        // A waitlist order goes through the `"order/addWaiting"` path with its own extra fields;
        // the asserts show it only on tab 1.
        val waiting = newOrder("G-box-d1", "order_type" to 4, "dead_time_level" to 1, path = "order/addWaiting")
        server.markPaid(waiting)

        val activity = open(0)
        val booked = list(activity, 0)
        // The first page holds 10 rows. After load more there are 12 lessons plus the footer,
        // which makes 13 items.
        waitUntil { booked.adapter?.itemCount == 10 }
        loadMore(pagerPage(activity, R.id.my_apm_viewpage, 0).findViewById(R.id.sml_my_apm_list))
        waitUntil { booked.adapter?.itemCount == 13 }
        val lessons = booked.lessons()
        assertEquals(6, lessons.count { it == "晨间拉伸" })
        assertEquals(5, lessons.count { it == "核心燃脂" })
        assertEquals(listOf("流瑜伽"), lessons.filter { it == "流瑜伽" })
        assertEquals("-", lessons.last())
        // `indexOf` takes the first matching row. A paid class row opens `PlanListActivity`, while
        // the 流瑜伽 row opens `VenueCourseActivity` with an `appointment_id` the server knows.
        booked.boundRow(lessons.indexOf("晨间拉伸")).performClick()
        assertEquals(PlanListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        booked.boundRow(lessons.indexOf("流瑜伽")).performClick()
        val venue = shadowOf(activity).nextStartedActivity
        assertEquals(VenueCourseActivity::class.java.name, venue.component?.className)
        assertEquals(true, server.hasAppointment(venue.getStringExtra("appointment_id")))

        activity.selectPagerTab(R.id.my_apm_tablayout, 1)
        val waitlist = list(activity, 1)
        // The tab's list is only filled once its page loads, so the test waits for an adapter
        // before reading rows.
        waitUntil { waitlist.adapter != null }
        assertEquals(listOf("拳击基础", "-"), waitlist.lessons())
        assertEquals("候补中", waitlist.boundRow(0).textOf(R.id.item_study_course_waiting))
        waitlist.boundRow(0).performClick()
        val waitingDetail = shadowOf(activity).nextStartedActivity
        assertEquals(VenueWaitingActivity::class.java.name, waitingDetail.component?.className)
        // The detail screen must get the server's waiting id for that order, not the order number.
        assertEquals(server.waitingOf(waiting), waitingDetail.getStringExtra("waiting_id"))

        activity.selectPagerTab(R.id.my_apm_tablayout, 2)
        val finished = list(activity, 2)
        waitUntil { finished.adapter != null }
        assertEquals(listOf("午间HIIT", "-"), finished.lessons())

        // Tab 2 dropped the view of page 0: coming back draws the booked list again.
        activity.selectPagerTab(R.id.my_apm_tablayout, 0)
        // `list(activity, 0)` is looked up again on each poll, because the page view was rebuilt;
        // the earlier `booked` reference points at the discarded view.
        waitUntil { list(activity, 0).adapter != null }
        assertTrue(list(activity, 0).lessons().contains("晨间拉伸"))
    }

    @Test
    fun aServerErrorShowsRetryAndNoAppointmentsTheEmptyText() {
        TestApi.fresh()
        // With the token set to `"expired"`, every request fails; the error view shows the
        // server's message, and both created pages show their empty line.
        ShareDataManager.getInstance().put("token", "expired", ShareDataManager.SHAREDATA_USER)
        val activity = open(0)
        val error = activity.findViewById<View>(R.id.load_view_my_appointment)
        val empty = { pos: Int -> pagerPage(activity, R.id.my_apm_viewpage, pos).findViewById<View>(R.id.apm_line_nodata) }
        waitUntil { empty(0).visibility == View.VISIBLE && empty(1).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, error.visibility)
        assertTrue(showsText(error, "登录已失效，请重新登录"))

        // Switching to a logged-in server before retrying makes the reload succeed with no
        // appointments.
        TestApi.fresh("13700000000")
        // `single()` fails the test unless exactly one view inside the error view carries the
        // retry text.
        ArrayList<View>().also { error.findViewsWithText(it, "重新加载", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        waitUntil { error.visibility == View.GONE }
        assertEquals(View.VISIBLE, empty(0).visibility)
        assertEquals("暂无预约课程", pagerPage(activity, R.id.my_apm_viewpage, 0).textOf(R.id.home_page_empty_tv))
    }

    @Test
    fun aFailedLoadMoreKeepsTheRowsAndTheNextOneLoadsThatPage() {
        val server = TestApi.fresh()
        for (day in 1..6) server.markPaid(newOrder("G-stretch-d$day"))
        for (day in 1..5) server.markPaid(newOrder("G-core-d$day"))
        val activity = open(0)
        val booked = list(activity, 0)
        waitUntil { booked.adapter?.itemCount == 10 }
        val refresh = pagerPage(activity, R.id.my_apm_viewpage, 0).findViewById<SmartRefreshLayout>(R.id.sml_my_apm_list)
        failedLoadMore(refresh)
        assertEquals(View.VISIBLE, booked.visibility)

        loadMore(refresh)
        waitUntil { booked.adapter?.itemCount == 13 }
    }

    @Test
    fun aRecreatedScreenStillLoadsEachTabsOwnList() {
        val server = TestApi.fresh()
        server.markPaid(newOrder("G-box-d1", "order_type" to 4, "dead_time_level" to 1, path = "order/addWaiting"))
        val intent = Intent(RuntimeEnvironment.getApplication(), MyApmActivity::class.java).putExtra("pos", 0)
        val controller = Robolectric.buildActivity(MyApmActivity::class.java, intent).setup()
        waitUntil { list(controller.get(), 0).adapter != null }
        // `recreate()` destroys and rebuilds the activity while the FragmentManager restores the
        // pager fragments; the test checks that tab 1 still loads its own waitlist rather than
        // another tab's list.
        controller.recreate()
        val activity = controller.get()
        activity.selectPagerTab(R.id.my_apm_tablayout, 1)
        waitUntil { list(activity, 1).adapter != null }
        // The adapter can be set before the waitlist rows arrive, so the content is polled
        // separately.
        waitUntil { list(activity, 1).lessons() == listOf("拳击基础", "-") }
    }
}
