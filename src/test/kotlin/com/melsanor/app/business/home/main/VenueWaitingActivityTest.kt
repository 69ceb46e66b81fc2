/*
 * Creates a paid waitlist entry for G-box-d1 through StandIn and opens the waiting page on it. It
 * checks the course, room, venue and place in the queue, then cancels through the tips dialog and
 * checks the server.
 */
package com.melsanor.app.business.home.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VenueWaitingActivityTest : ScreenKit() {
    @Test
    fun aVenueWaitlistEntryShowsItsPlaceAndCancellingItRemovesItOnTheServer() {
        val server = TestApi.fresh()
        val waiting = StandIn.waitOn("G-box-d1")
        val page = start(VenueWaitingActivity::class.java, Intent().putExtra("waiting_id", waiting))
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        until { text(R.id.vw_content_tv_title).isNotEmpty() }
        assertEquals("拳击基础", text(R.id.vw_content_tv_title))
        assertEquals("拳击房", text(R.id.vw_content_tv_classroom))
        assertEquals("示例运动·三里屯馆", text(R.id.vw_content_tv_store))
        assertEquals("1", text(R.id.vw_tv_waiting_order))

        page.findViewById<View>(R.id.vw_bottom_tv_cancel).performClick()
        // The dialog is taken right after the click with no looper pass, so the click must show it
        // at once.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_tips_confirm).performClick()
        until { page.isFinishing }
        assertEquals("取消候补成功", ShadowToast.getTextOfLatestToast())
        // 0 is what the server gives for this entry once the cancel has removed it.
        assertEquals(0, server.waitingPosition(waiting))
    }
}
