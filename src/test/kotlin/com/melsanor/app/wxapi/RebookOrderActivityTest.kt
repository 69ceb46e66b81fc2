/*
 * Rebooks an existing appointment onto a cheaper course through RebookOrderActivity and checks
 * both the confirm screen and the server. It relies on ScreenKit's start, until, waitFor and
 * nextStarted helpers.
 */
package com.melsanor.app.wxapi

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.business.home.main.ApmSuccessActivity
import com.melsanor.app.business.home.main.ScreenKit
import com.melsanor.app.business.home.main.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RebookOrderActivityTest : ScreenKit() {
    @Test
    fun aRebookToACheaperCourseShowsTheRefundAndNoFurtherRebook() {
        val server = TestApi.fresh()
        // The appointment starts on lesson "L-yoga-d2", and order_type 1 marks the screen as a
        // rebook of it.
        val apm = StandIn.appointmentOn("L-yoga-d2")
        val rebook = start(RebookOrderActivity::class.java,
            Intent().putExtra("goods_id", "G-hiit-d3").putExtra("appointId", apm).putExtra("order_type", 1))
        fun text(id: Int) = rebook.findViewById<TextView>(id).text.toString()
        // The change-policy line is filled in only once the course has loaded, so it gates the
        // asserts below.
        until { text(R.id.order_confirm_content_tv_change) == "不支持改签" }
        assertEquals("午间HIIT", text(R.id.order_confirm_content_tv_title))
        assertEquals("支持退课", text(R.id.order_confirm_content_tv_drop_out))
        // The ¥59.00 already paid is deducted, and the total label switches to a refund of ¥10.00.
        assertEquals("-¥59.00", text(R.id.order_confirm_deduct_price))
        assertEquals("退款：", text(R.id.order_confirm_heji_t))
        assertEquals("¥10.00", text(R.id.order_confirm_heji))

        rebook.findViewById<View>(R.id.order_confirm_bottom_pay).performClick()
        val success = waitFor { nextStarted() }
        assertEquals(ApmSuccessActivity::class.java.name, success.component?.className)
        // After paying, the appointment points at lesson "L-hiit-d3", and the new order's price is
        // stored as a negative "-10.00".
        assertEquals("L-hiit-d3", server.appointmentLesson(apm))
        assertEquals("-10.00", server.orderPrice(success.getStringExtra("orderNum")!!))
    }
}
