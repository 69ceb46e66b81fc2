/*
 * Holds the helpers shared by the screen tests, plus the home page tests themselves. StandIn talks
 * to the test server over HTTP as the test user, to set up appointments or waitlist entries before
 * a screen opens. ScreenKit starts activities and keeps their controllers so closeAll can destroy
 * them after each test. It also runs the main looper through until and waitFor, and finds views,
 * fragments and list rows, laying out a RecyclerView when a row is not yet bound. HomePageTest
 * uses these on MainActivity and ChangeActivity to cover the seven-day strip, each day's online
 * and venue lists, the empty and error states, and recreation.
 */
package com.melsanor.app.business.home.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.business.login.adapter.ApmOnlineCenterAdapter
import com.melsanor.app.business.login.adapter.ApmVenueCenterAdapter
import com.melsanor.app.business.login.adapter.ApmVenueCourseAdapter
import com.melsanor.app.business.login.adapter.TimeTableAdapter
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import com.melsanor.app.lib.interfaces.route.HomeConstants
import com.melsanor.app.lib.utils.XesDataBus
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The stand-in called directly as the test user, for a test's starting state. */
internal object StandIn {
    /**
     * Sends a form POST to the test server, using the token it issues for TestApi.PHONE, and
     * returns the parsed JSON body. Each field value goes in through toString, so the Int 1 is
     * sent as the text 1.
     */
    fun post(path: String, vararg fields: Pair<String, Any>): JsonObject {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second.toString()) } }.build()
        val request = Request.Builder().url(TestApi.server.baseUrl() + path)
            .header("token", TestApi.server.login(TestApi.PHONE)).post(form).build()
        // use closes the response once it is read. The body is read in full before parsing, and a
        // missing body throws on the !!.
        OkHttpClient().newCall(request).execute().use { return JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** type 1 = to come, 2 = finished */
    fun appointmentOn(lessonId: String, type: Int = 1): String =
        post("center/myApm", "type" to type).getAsJsonObject("data").getAsJsonArray("list").map { it.asJsonObject }
            .first { it["lesson_id"].asString == lessonId }["appointment_id"].asString

    /**
     * Creates a waitlist order (order_type 4, one item) for goodsId and marks it paid on the
     * server. It then returns the waiting id the server holds for that order; the !! throws if
     * there is none.
     */
    fun waitOn(goodsId: String): String {
        val num = post("order/addWaiting", "goods_id" to goodsId, "goods_num" to 1, "order_type" to 4, "dead_time_level" to 1)
            .getAsJsonObject("data")["orderNum"].asString
        TestApi.server.markPaid(num)
        return TestApi.server.waitingOf(num)!!
    }
}

/** Helpers of these tests; what a test started is destroyed after it. */
abstract class ScreenKit {
    /**
     * A pre-order walk: the view itself, then each child's subtree in child order, so a leaf gives
     * a one-item list.
     */
    fun View.tree(): List<View> =
        if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).tree() } else listOf(this)

    /**
     * Collects the text of every TextView in the subtree in walk order. Buttons are included,
     * since Button extends TextView.
     */
    fun View.texts(): List<String> = tree().filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Clicks the first Button labelled 重新加载 under this view. first throws if there is none.
     */
    fun View.clickRetry() = tree().filterIsInstance<Button>().first { it.text == "重新加载" }.performClick()

    /** Laid out first if the host has not. */
    fun RecyclerView.itemAt(pos: Int): View {
        // Under Robolectric a RecyclerView may not have been laid out, so no holders are bound
        // yet. Measuring and laying it out here binds them.
        if (findViewHolderForAdapterPosition(pos) == null) {
            // The size is exactly 1080 wide and at most 20000 high, so a short list binds all its
            // rows at once.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
            layout(0, 0, 1080, measuredHeight)
        }
        // This still throws if pos lies beyond what the layout bound.
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    fun FragmentActivity.fragments(): List<Fragment> {
        // Gives a fragment plus every fragment nested under it, depth first.
        fun Fragment.all(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.all() }
        return supportFragmentManager.fragments.flatMap { it.all() }
    }

    /**
     * Picks a day page by its ymd argument. A page whose view is not yet created is skipped, so
     * callers wait with until or waitFor rather than getting a fragment with no view.
     */
    inline fun <reified F : Fragment> FragmentActivity.day(ymd: String): F? =
        fragments().filterIsInstance<F>().firstOrNull { it.arguments?.getString("ymd") == ymd && it.view != null }

    fun HomeOnlineFragment.list() = requireView().findViewById<RecyclerView>(R.id.home_page_online_rv_content)
    /**
     * Drops the noMore footer row so the result compares straight to course ids. It is null while
     * the adapter is not an ApmOnlineCenterAdapter, which callers treat as not loaded yet.
     */
    fun HomeOnlineFragment.lessons() = (list().adapter as? ApmOnlineCenterAdapter)?.data?.filter { !it.noMore }?.map { it.lesson_id }
    fun HomeVenueFragment.list() = requireView().findViewById<RecyclerView>(R.id.home_page_venue_rv_content)
    fun HomeVenueFragment.venues() = (list().adapter as? ApmVenueCenterAdapter)?.data?.filter { !it.noMore }

    /** Runs the main looper, its clock moving on, until [done] holds. */
    fun until(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // The deadline is on the wall clock, while the looper's clock moves 20 ms per pass. With
        // the default 10 s, the loop then gives up with an IllegalStateException.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // done is checked only after a pass, so until { true } runs exactly one 20 ms pass and
            // returns.
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            // The real sleep gives work on other threads, such as server calls, time to finish
            // between passes.
            Thread.sleep(5)
        }
    }

    fun <T : Any> waitFor(get: () -> T?): T {
        var value: T? = null
        // get runs once per pass, and the value it returned on the pass that ended the wait is the
        // one returned.
        until { value = get(); value != null }
        return value!!
    }

    /**
     * JUnit makes a new instance for each test, so this list holds only the current test's
     * controllers.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * setup takes the activity through create, start and resume, and the controller is kept for
     * closeAll.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get()

    /** No screen of a test stays on the buses, nor its home scene. */
    @After
    fun closeAll() {
        // Each teardown is wrapped, so one that throws does not stop the others from being torn
        // down.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        // Resets the shared scene value so that a value set during one test does not reach the
        // next.
        HomeConstants.USE_SCENE = ""
    }

    /**
     * Robolectric hands out started intents oldest first and removes each one it returns. This
     * gives null when none is queued.
     */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class HomePageTest : ScreenKit() {
    /**
     * isShowVenue decides whether the day pages are HomeVenueFragment or HomeOnlineFragment, as
     * the tests below find them.
     */
    private fun main(venue: Boolean) =
        start(MainActivity::class.java, Intent().putExtra("index", 0).putExtra("isShowVenue", venue))

    /**
     * This is null until the strip's adapter is a TimeTableAdapter, which the waits below rely on.
     */
    private fun RecyclerView.strip(): TimeTableAdapter? = adapter as? TimeTableAdapter

    @Test
    fun homeShowsTheDateStripAndChoosingADayLoadsThatDay() {
        val server = TestApi.fresh()
        val main = main(venue = false)
        val strip = main.findViewById<RecyclerView>(R.id.home_page_rv_time)
        until { strip.strip()?.itemCount == 7 }
        // The seven days are the server's ymd(0) to ymd(6), in that order.
        assertEquals((0..6).map { server.ymd(it) }, strip.strip()!!.data.map { it.ymd })
        until { main.day<HomeOnlineFragment>(server.ymd(0))?.lessons() == listOf("L-stretch-d0", "L-core-d0") }

        // Clicking day 2 must select that pager page and flag only that day. For the first three
        // days, sel then reads false, false, true.
        strip.itemAt(2).performClick()
        until { main.day<HomeOnlineFragment>(server.ymd(2))?.lessons() == listOf("L-stretch-d2", "L-core-d2") }
        assertEquals(2, main.findViewById<ViewPager>(R.id.home_page_vp).currentItem)
        assertEquals(listOf(false, false, true), strip.strip()!!.data.take(3).map { it.sel })
    }

    @Test
    fun onlineModeListsTheDaysCoursesAndACourseOpensItsDetail() {
        val server = TestApi.fresh()
        val main = main(venue = false)
        val online = waitFor { main.day<HomeOnlineFragment>(server.ymd(0))?.takeIf { it.lessons() != null } }
        // Row 0 is L-stretch-d0 and row 1 is L-core-d0, the course whose intent is checked below.
        // Row 2 is the footer that lessons() drops.
        val row = online.list().itemAt(1)
        assertTrue(row.texts().containsAll(listOf("20:00", "-20:30", "高远", "19.90")))
        assertTrue(online.list().itemAt(2).texts().contains("没有更多了"))

        row.performClick()
        val intent = nextStarted()!!
        assertEquals(CourseDetailActivity::class.java.name, intent.component?.className)
        assertEquals("L-core-d0", intent.getStringExtra("lesson_id"))
        // The home list opens the detail with an empty appointId, which is the plain booking case.
        assertEquals("", intent.getStringExtra("appointId"))
    }

    @Test
    fun venueModeListsTheVenuesWithTheBannerAndAVenueOpensItsDetail() {
        val server = TestApi.fresh()
        val main = main(venue = true)
        // This is the same page in venue mode. Each venue row carries its own course list, here
        // only L-yoga-d0 for the first venue.
        val venue = waitFor { main.day<HomeVenueFragment>(server.ymd(0))?.takeIf { it.venues() != null } }
        assertEquals(listOf("示例运动·望京馆", "示例运动·三里屯馆", "示例运动·国贸馆"), venue.venues()!!.map { it.stadiumInfo.name })
        until { venue.requireView().findViewById<View>(R.id.home_page_venue_ll_banner).visibility == View.VISIBLE }

        val first = venue.list().itemAt(0)
        assertTrue(first.texts().contains("示例运动·望京馆"))
        val courses = first.findViewById<RecyclerView>(R.id.item_venue_bottom_rv)
        assertEquals(listOf("L-yoga-d0"), (courses.adapter as ApmVenueCourseAdapter).data.map { it.lesson_id })
        // The see link of the first venue opens VenueDetailActivity for S1.
        first.findViewById<View>(R.id.item_venue_stadium_ll_see).performClick()
        val intent = nextStarted()!!
        assertEquals(VenueDetailActivity::class.java.name, intent.component?.className)
        assertEquals("S1", intent.getStringExtra("stadium_id"))
    }

    @Test
    fun anEmptyDayShowsTheEmptyViewAndAServerErrorShowsARetryThatReloads() {
        val server = TestApi.fresh()
        // A venue appointment has no online course to move to.
        val apm = StandIn.appointmentOn("L-yoga-d2")
        val change = start(ChangeActivity::class.java, Intent().putExtra("APPOINT_ID", apm).putExtra("USE_SCENE", "1"))
        val empty = waitFor { change.day<HomeOnlineFragment>(server.ymd(0))?.requireView()
            ?.takeIf { it.findViewById<View>(R.id.home_page_online_line_empty).visibility == View.VISIBLE } }
        assertEquals("暂无可改签课程", empty.findViewById<TextView>(R.id.home_page_online_empty_content_tips).text.toString())
        // ChangeActivity is finished before MainActivity starts; closeAll still destroys it after
        // the test.
        change.finish()

        val main = main(venue = false)
        val strip = main.findViewById<RecyclerView>(R.id.home_page_rv_time)
        until { strip.strip()?.itemCount == 7 }
        val base = System.getProperty("melsanor.api.url")
        // Port 1 on localhost refuses the connection, so the day 3 load fails and the page shows
        // its error view. The old address is put back in finally, so the retry below reaches the
        // server again.
        System.setProperty("melsanor.api.url", "http://127.0.0.1:1/")
        val online = try {
            strip.itemAt(3).performClick()
            waitFor { main.day<HomeOnlineFragment>(server.ymd(3))
                ?.takeIf { it.requireView().findViewById<View>(R.id.loadview_home_online).visibility == View.VISIBLE } }
        } finally {
            System.setProperty("melsanor.api.url", base)
        }
        val error = online.requireView().findViewById<View>(R.id.loadview_home_online)
        // single also checks that the error view holds exactly one button.
        assertTrue(error.tree().filterIsInstance<Button>().single().isShown)
        error.clickRetry()
        until { online.lessons() == listOf("L-stretch-d3", "L-core-d3") }
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun theHomeAndTheRebookHomeKeepWorkingAfterARecreation() {
        val server = TestApi.fresh()
        val apm = StandIn.appointmentOn("L-yoga-d2")
        // Built directly rather than through start, so this test tears it down itself in the
        // finally block.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("isShowVenue", true)).setup()
        try {
            until { main.get().findViewById<RecyclerView>(R.id.home_page_rv_time).strip()?.itemCount == 7 }
            // recreate destroys and rebuilds the activity as on a configuration change. Views are
            // therefore looked up again from main.get() afterwards.
            main.recreate()
            val strip = main.get().findViewById<RecyclerView>(R.id.home_page_rv_time)
            until { strip.strip()?.itemCount == 7 }
            strip.itemAt(2).performClick()
            // Reads button_desc of the first course at the first venue on day 2, which is the
            // course the appointment is on.
            fun yogaOnDay2() = main.get().day<HomeVenueFragment>(server.ymd(2))?.venues()?.first()?.courseInfo?.first()?.button_desc
            until { yogaOnDay2() == "已预约" }
            // Cancelled on another screen, which then asks the home page to reload its day.
            StandIn.post("center/cancelApm", "appointment_id" to apm)
            // This mirrors what another screen does after a cancel. The cancel reaches the server
            // first and the reload signal comes second, so the reloaded day sees the freed seat.
            XesDataBus.with("home_apm_refresh").setStickyData("refresh")
            until { yogaOnDay2() == "预约" }
        } finally {
            main.pause().stop().destroy()
        }

        val change = Robolectric.buildActivity(ChangeActivity::class.java, Intent().putExtra("APPOINT_ID", apm).putExtra("USE_SCENE", "1")).setup()
        try {
            change.recreate()
            until { true }
            // After recreation the rebook screen must hold exactly one back stack entry. An entry
            // added again on restore would make this 2.
            assertEquals(1, change.get().supportFragmentManager.backStackEntryCount)
        } finally {
            change.pause().stop().destroy()
        }
    }
}
