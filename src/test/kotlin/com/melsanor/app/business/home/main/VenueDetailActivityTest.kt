/*
 * Opens the venue detail for S2 and waits for the name as the sign that the answer is drawn. It
 * then checks the name, address, hours and description, and taps the call row. With CALL_PHONE
 * granted beforehand, the click must start a dial intent carrying the reception number.
 */
package com.melsanor.app.business.home.main

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VenueDetailActivityTest : ScreenKit() {
    @Test
    fun aVenueShowsItsDetailsAndCallsItsReception() {
        TestApi.fresh()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val venue = start(VenueDetailActivity::class.java, Intent().putExtra("stadium_id", "S2"))
        fun text(id: Int) = venue.findViewById<TextView>(id).text.toString()
        until { text(R.id.vd_content_tv_lesson_name).isNotEmpty() }
        assertEquals("示例运动·三里屯馆", text(R.id.vd_content_tv_lesson_name))
        assertEquals("北京市朝阳区三里屯路19号院 B1层", text(R.id.vd_content_tv_address))
        assertEquals("营业时间：周一至周日 09:00-21:30", text(R.id.vd_content_tv_time))
        assertTrue(text(R.id.vd_text_content).contains("拳击区"))

        venue.findViewById<View>(R.id.vd_content_ll_call_phone).performClick()
        // One looper pass lets the intent from the click be queued before it is read.
        until { true }
        val call = nextStarted()!!
        // The action is ACTION_DIAL, and the number comes as a tel: URI.
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:13600000002", call.dataString)
    }
}
