/*
 * Drives the order detail screen under Robolectric against the fresh backend from TestApi.fresh(),
 * which each test creates before building any activity. The first test taps a new unpaid order in
 * the order list, checks its status and prices, cancels it, and expects both the server and the
 * still-open list to show the cancellation. The second test swaps the stored token for "expired"
 * to reach the load-error view, restores it, and taps reload to get a paid coupon order. After
 * each build the main looper is idled briefly, and the test then polls with waitUntil because
 * loading is asynchronous.
 */
package com.melsanor.app.wxapi

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.business.login.view.MyOrderActivity
import com.melsanor.app.business.login.view.newOrder
import com.melsanor.app.business.login.view.pagerPage
import com.melsanor.app.business.login.view.boundRow
import com.melsanor.app.business.login.view.textOf
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The texts shown inside [view] (a LoadStatusView's message and button included). */
fun showsText(view: View, text: String): Boolean = ArrayList<View>().also {
    // Android matches text by case-insensitive containment, checking the view itself and its
    // descendants, so a partial message also counts; the result is true when at least one view
    // matched.
    view.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
}.isNotEmpty()

@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest {

    // setup() creates, starts and resumes the screen. The 10 ms idle then runs work already posted
    // to the main looper before the caller starts polling.
    private fun open(orderNum: String): OrderDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra("order_num", orderNum)
        return Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
    }

    @Test
    fun anUnpaidOrderShowsItsPriceAndCancellingItShowsCancelledOnTheServerAndInTheList() {
        val server = TestApi.fresh()
        val order = newOrder("G-yoga-d3")
        // The list screen stays alive for the whole test, so the final check shows that it
        // refreshes its row after the cancel without being rebuilt.
        val orders = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        val list = pagerPage(orders, R.id.my_order_viewpage, 0).findViewById<RecyclerView>(R.id.rv_my_order_list)
        // The adapter is attached only after the list has loaded, and boundRow needs it.
        waitUntil { list.adapter != null }
        list.boundRow(0).performClick()
        // nextStartedActivity consumes the intent, and the detail screen below is built from that
        // same intent, so the order_num extra arrives exactly as the list sent it.
        val started = shadowOf(orders).nextStartedActivity
        assertEquals(order, started.getStringExtra("order_num"))

        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // The status text stays empty until the order has loaded, which makes it the readiness
        // signal for the asserts below.
        waitUntil { detail.textOf(R.id.od_tv_pay_status).isNotEmpty() }
        assertEquals("待支付", detail.textOf(R.id.od_tv_pay_status))
        // No discount applies, so the total and the sum are both ¥59.00.
        assertEquals("¥59.00", detail.textOf(R.id.od_apm_tv_total_price))
        assertEquals("¥59.00", detail.textOf(R.id.od_apm_tv_sum))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.od_ll_control_order).visibility)

        detail.findViewById<View>(R.id.od_tv_cancel_order).performClick()
        // A successful cancel finishes the detail screen, so waiting on isFinishing also waits for
        // the request to complete.
        waitUntil { detail.isFinishing }
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast())
        // After the cancel, the server's stored status for this order is "4".
        assertEquals("4", server.orderStatus(order))
        waitUntil { list.boundRow(0).textOf(R.id.item_order_tv_status) == "已取消" }
    }

    @Test
    fun aServerErrorShowsRetryWhichThenShowsAPaidCouponOrderWithoutButtons() {
        val server = TestApi.fresh()
        // The order is created through the "order/addCoupon" path with coupon UC1, and then marked
        // paid on the server.
        val order = newOrder("G-yoga-d3", "user_coupon_id" to "UC1", path = "order/addCoupon")
        server.markPaid(order)
        // The real token is saved so that it can be put back before the retry. The first load uses
        // "expired" and should fail with the login-expired message.
        val token = ShareDataManager.getInstance().getString("token", "", ShareDataManager.SHAREDATA_USER)
        ShareDataManager.getInstance().put("token", "expired", ShareDataManager.SHAREDATA_USER)
        val detail = open(order)
        val error = detail.findViewById<View>(R.id.load_view_order_detail)
        waitUntil { showsText(error, "登录已失效，请重新登录") }
        assertEquals(View.VISIBLE, error.visibility)

        // The token must be restored before tapping reload, or the retry would fail the same way.
        ShareDataManager.getInstance().put("token", token, ShareDataManager.SHAREDATA_USER)
        // single() also asserts that the error view holds exactly one reload button.
        ArrayList<View>().also { error.findViewsWithText(it, "重新加载", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        waitUntil { detail.textOf(R.id.od_tv_pay_status).isNotEmpty() }
        assertEquals(View.GONE, error.visibility)
        assertEquals("已支付", detail.textOf(R.id.od_tv_pay_status))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.od_ll_control_order).visibility)
        assertEquals("优惠券", detail.textOf(R.id.od_apm_tv_coupon_t))
        // The ¥10.00 coupon takes the ¥59.00 price down to the ¥49.00 sum, and a paid order hides
        // the cancel and pay controls.
        assertEquals("-¥10.00", detail.textOf(R.id.od_apm_tv_coupon_price))
        assertEquals("¥49.00", detail.textOf(R.id.od_apm_tv_sum))
    }
}

/**
 * Reads a TextView's text by id from any activity. An id missing from the layout throws instead of
 * returning an empty string.
 */
private fun android.app.Activity.textOf(id: Int): String = findViewById<android.widget.TextView>(id).text.toString()
