/*
 * Checks what the course detail page shows for each kind of course the test server offers. The
 * cases are a venue course with price, seats and three rules, an online course with its date line,
 * two devices and two rules, and an ended course with a tips dialog and a dead button. They also
 * cover an unknown id that gives the reload view and an answer with no order type. open starts the
 * page with an empty appointId, and loaded waits for the name to fill in, so each check runs
 * against a page that has drawn its data.
 */
package com.melsanor.app.business.home.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.TestApi
import com.melsanor.app.answering
import com.melsanor.app.business.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CourseDetailActivityTest : ScreenKit() {
    /**
     * An empty appointId is what the home list passes for a plain booking, as HomePageTest checks.
     * The rebook path in VenueCourseActivityTest passes a real id and gets the 改签 label instead.
     */
    private fun open(lessonId: String) = start(CourseDetailActivity::class.java, Intent().putExtra("lesson_id", lessonId).putExtra("appointId", ""))

    private fun CourseDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The course name is the sign that the answer has been drawn. A page that never gets a name,
     * as with an unknown id, must not use this, or the wait times out.
     */
    private fun CourseDetailActivity.loaded() = apply { until { text(R.id.cd_content_tv_lesson_name).isNotEmpty() } }

    @Test
    fun aCourseShowsItsNameTimeTeacherPriceSeatsAndRules() {
        TestApi.fresh()
        val detail = open("L-yoga-d1").loaded()
        assertEquals("流瑜伽", detail.text(R.id.cd_content_tv_lesson_name))
        // Only the hours are fixed; whatever comes before them in the text is not compared.
        assertTrue(detail.text(R.id.cd_content_tv_time).endsWith("19:00-20:00"))
        assertEquals("示例运动·望京馆", detail.text(R.id.cd_content_tv_location))
        assertEquals("林晓", detail.text(R.id.cd_content_tv_tea))
        assertEquals("¥59.00", detail.text(R.id.cd_content_tv_present_price))
        assertEquals("¥79.00", detail.text(R.id.cd_content_tv_original_price))
        assertEquals("12人", detail.text(R.id.cd_content_tv_limit_value))
        assertEquals("预约", detail.text(R.id.cd_content_tv_buy_click))
        // The rule list may fill later than the text fields, so its count of 3 is waited for
        // rather than asserted at once.
        until { detail.findViewById<RecyclerView>(R.id.cd_content_rv_rule_value).adapter?.itemCount == 3 }
        assertEquals("场馆课退改规则", detail.text(R.id.cd_content_tv_rule_title))
    }

    @Test
    fun onlineEndedAndUnknownCoursesTakeTheirOwnBranches() {
        TestApi.fresh()
        // Online: date line, devices grid, online rules.
        val online = open("L-core-d1").loaded()
        assertEquals(View.VISIBLE, online.findViewById<View>(R.id.cd_content_tv_week_date_time).visibility)
        until { online.findViewById<RecyclerView>(R.id.cd_content_rv_relation_devices).adapter?.itemCount == 2 }
        // Row 1 is the second of the two devices.
        assertTrue(online.findViewById<RecyclerView>(R.id.cd_content_rv_relation_devices).itemAt(1).texts().contains("弹力带"))
        until { online.findViewById<RecyclerView>(R.id.cd_content_rv_rule_value).adapter?.itemCount == 2 }
        assertEquals("线上课退改规则", online.text(R.id.cd_content_tv_rule_title))

        // Ended: the outline tips, a dead buy button.
        val ended = open("L-hiit-p1").loaded()
        // The ended course raises its dialog while loading, so the latest dialog is already the
        // one to check.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("该课程已结束，去看看其他课程吧", dialog.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        dialog.findViewById<View>(R.id.tv_i_know).performClick()
        assertEquals("已结束", ended.text(R.id.cd_content_tv_buy_click))
        ended.findViewById<View>(R.id.cd_content_tv_buy_click).performClick()
        // One looper pass lets any start the click might queue land before the check that none
        // came.
        until { true }
        assertNull(nextStarted())

        // loaded() is not used here: an unknown course never fills its name, so the wait is on the
        // reload view instead.
        val unknown = open("L-none")
        val reload = unknown.findViewById<View>(R.id.load_view_course_detail)
        until { reload.visibility == View.VISIBLE }
        assertTrue(reload.texts().contains("课程不存在"))
    }

    @Test
    fun aCourseAnswerWithoutAnOrderTypeStillShowsTheCourse() {
        TestApi.fresh()
        // answering serves this body while the block runs, so the page must open inside it. The
        // body has a name but no order type field, and the name must still show.
        val detail = answering("""{"code":200,"msg":"success","data":{"lesson_id":"L1","lesson_name":"流瑜伽"}}""") {
            open("L1").loaded()
        }
        assertEquals("流瑜伽", detail.text(R.id.cd_content_tv_lesson_name))
    }
}
