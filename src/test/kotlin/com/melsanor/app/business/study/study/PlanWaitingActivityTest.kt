package com.melsanor.app.business.study.study

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.melsanor.app.TestApi
import com.melsanor.app.business.home.main.ScreenKit
import com.melsanor.app.business.home.main.StandIn
import com.melsanor.app.business.studycenter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlanWaitingActivityTest : ScreenKit() {
    private fun open(waitingId: String) = start(PlanWaitingActivity::class.java, Intent().putExtra("waiting_id", waitingId))

    private fun PlanWaitingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun PlanWaitingActivity.confirmCancel() {
        findViewById<View>(R.id.pw_bottom_tv_cancel).performClick()
        // getLatestDialog returns the most recently shown dialog, which here is the confirmation
        // the first click opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_tips_confirm).performClick()
    }

    @Test
    fun aWaitlistEntryShowsAndCancellingItRemovesItOnTheServer() {
        val server = TestApi.fresh()
        val waiting = StandIn.waitOn("G-box-d1")
        val page = open(waiting)
        until { page.text(R.id.pw_content_tv_title).isNotEmpty() }
        assertEquals("拳击基础", page.text(R.id.pw_content_tv_title))
        assertTrue(page.text(R.id.pw_content_tv_time).endsWith("18:30-19:30"))
        // With a single entry on the waitlist, both the total and this user's place read 1.
        assertEquals("1", page.text(R.id.pw_tv_waiting_total))
        assertEquals("1", page.text(R.id.pw_tv_waiting_order))

        page.confirmCancel()
        until { page.isFinishing }
        assertEquals("取消候补成功", ShadowToast.getTextOfLatestToast())
        // After the cancel, the server reports position 0 for the entry.
        assertEquals(0, server.waitingPosition(waiting))
    }

    @Test
    fun aCancelTheServerRefusesStaysWithItsMessageAndAnUnknownEntryOffersARetry() {
        TestApi.fresh()
        val waiting = StandIn.waitOn("G-box-d1")
        val page = open(waiting)
        until { page.text(R.id.pw_content_tv_title).isNotEmpty() }
        // The entry is ended on the server behind the screen, so the cancel below arrives after it
        // can no longer succeed.
        StandIn.post("center/unWaiting", "waiting_id" to waiting)
        page.confirmCancel()
        until { ShadowToast.getTextOfLatestToast() == "候补已结束，无法取消" }
        // A refused cancel leaves the screen open, while an accepted one finishes it.
        assertFalse(page.isFinishing)

        val unknown = open("W0")
        val reload = unknown.findViewById<View>(R.id.loadview_pw)
        until { reload.visibility == View.VISIBLE }
        assertTrue(reload.texts().contains("候补不存在"))
    }
}
