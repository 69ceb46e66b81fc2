/*
 * Drives the path from the user's appointment list to a lesson's plan screen. The test books a
 * lesson through StandIn.post and opens MyApmActivity at position 0. It waits until a
 * MyApmListFragment's list holds that lesson, taps its row and checks the intent the tap started.
 * It then starts PlanListActivity with that same intent and checks the title, teacher and time
 * text once they have loaded.
 */
package com.melsanor.app.business.study.study

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.TestApi
import com.melsanor.app.business.home.main.ScreenKit
import com.melsanor.app.business.home.main.StandIn
import com.melsanor.app.business.login.adapter.MyApmAdapter
import com.melsanor.app.business.login.view.MyApmActivity
import com.melsanor.app.business.login.view.MyApmListFragment
import com.melsanor.app.business.studycenter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlanListActivityTest : ScreenKit() {
    @Test
    fun anOnlineAppointmentOpensThePlanListForItsLesson() {
        TestApi.fresh()
        // Booked with the seeded month card: free, so booked at once.
        StandIn.post("order/addRights", "goods_id" to "G-stretch-d1", "goods_num" to 1, "user_rights_id" to "UR1")
        val mine = start(MyApmActivity::class.java, Intent().putExtra("pos", 0))
        // Fragments and their adapters fill in after the activity starts, so the block yields null
        // until some fragment's RecyclerView has a MyApmAdapter whose data contains the booked
        // lesson; firstOrNull picks that list among the fragments.
        val list = waitFor { mine.fragments().filterIsInstance<MyApmListFragment>().mapNotNull { it.view?.findViewById<RecyclerView>(R.id.rv_my_apm_list) }
            .firstOrNull { rv -> (rv.adapter as? MyApmAdapter)?.data?.any { it.lesson_id == "L-stretch-d1" } == true } }
        list.itemAt((list.adapter as MyApmAdapter).data.indexOfFirst { it.lesson_id == "L-stretch-d1" }).performClick()
        val toPlan = nextStarted()!!
        assertEquals(PlanListActivity::class.java.name, toPlan.component?.className)
        assertEquals("L-stretch-d1", toPlan.getStringExtra("lesson_id"))

        // Passing the captured intent back in gives the plan screen exactly the lesson_id extra
        // the list row sent.
        val plan = start(PlanListActivity::class.java, toPlan)
        fun text(id: Int) = plan.findViewById<TextView>(id).text.toString()
        // The lesson detail arrives after start and the title stays empty until then, so without
        // this wait the assertions below would read blank text.
        until { text(R.id.pl_content_tv_title).isNotEmpty() }
        assertEquals("晨间拉伸", text(R.id.pl_content_tv_title))
        assertEquals("林晓", text(R.id.pl_content_tv_tea))
        // Only the end of the time text is compared, so whatever precedes the time range does not
        // matter.
        assertTrue(text(R.id.pl_content_tv_time).endsWith("07:30-08:00"))
    }
}
