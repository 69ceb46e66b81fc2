package com.melsanor.app.wxapi

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.business.home.dialog.ConfirmOrderCouponDialog
import com.melsanor.app.business.home.dialog.ConfirmOrderInterestsDialog
import com.melsanor.app.business.home.main.ApmSuccessActivity
import com.melsanor.app.business.login.entity.GoodsCouponBean
import com.melsanor.app.business.login.entity.LessonRightsBean
import com.melsanor.app.common.business.h5.H5BrowserActivity
import com.melsanor.app.common.business.h5.H5BrowserEntity
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.pay.wx.common.WXConstants
import com.melsanor.app.waitUntil
import com.tencent.mm.opensdk.modelpay.PayReq
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.melsanor.app.wxapi.BookingKit.ConfirmOrder
import com.melsanor.app.wxapi.BookingKit.app
import com.melsanor.app.wxapi.BookingKit.closeAll
import com.melsanor.app.wxapi.BookingKit.launch
import com.melsanor.app.wxapi.BookingKit.nextStarted
import com.melsanor.app.wxapi.BookingKit.otherUserBooks
import com.melsanor.app.wxapi.BookingKit.tapDialogRow
import com.melsanor.app.wxapi.BookingKit.text

/** Shared by this package's tests and the H5, browser and success-page tests of booking and paying. */
internal object BookingKit {
    /**
     * A getter, so every use reads the current test's application.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers in start order; closeAll empties the list, so it holds only the current test's
     * screens.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Starts a screen as the host does; [closeAll] destroys it again, so it leaves EventBus. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get()

    fun closeAll() {
        // Reverse order destroys later screens before the ones that started them, and runCatching
        // lets the rest still be destroyed when one destroy throws.
        opened.reversed().forEach { runCatching { it.destroy() } }
        opened.clear()
    }

    /** Screens other tests left open stay subscribed to the default EventBus; a new default leaves them behind. */
    fun freshEventBus() = EventBus::class.java.getDeclaredField("defaultInstance").run { isAccessible = true; set(null, null) }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The next screen started, by an activity or through a route. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Taps a row of the latest dialog's list whose item matches [pick]. */
    fun <T> tapDialogRow(listId: Int, pick: (T) -> Boolean) {
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(listId)
        @Suppress("UNCHECKED_CAST")
        val pos = (list.adapter as MultiItemTypeAdapter<T>).data.indexOfFirst(pick)
        // Layout is forced so view holders exist; a frame 5000 px tall holds the rows of these
        // lists.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        list.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    /** Another user takes [num] seats of a course and pays, through the stand-in's own API. */
    fun otherUserBooks(goodsId: String, num: Int) {
        // Signs a second phone in on the server directly; its token authorises the raw order call.
        val token = TestApi.server.login("13900000001")
        val body = FormBody.Builder().add("goods_id", goodsId).add("goods_num", "$num").build()
        val answer = OkHttpClient().newCall(
            Request.Builder().url(TestApi.server.baseUrl() + "order/add").header("token", token).post(body).build()
        ).execute().use { it.body!!.string() }
        // Pulls orderNum out of the raw JSON reply with a regex and marks that order paid on the
        // server.
        TestApi.server.markPaid(Regex("\"orderNum\":\"([^\"]+)\"").find(answer)!!.groupValues[1])
    }

    object ConfirmOrder {
        fun open(goodsId: String, orderType: Int = 1): ConfirmOrderActivity {
            // order_type defaults to 1; the waitlist tests pass 4.
            val intent = Intent(app, ConfirmOrderActivity::class.java).putExtra("goods_id", goodsId).putExtra("order_type", orderType)
            val activity = launch(ConfirmOrderActivity::class.java, intent)
            // The change-rule label is filled once the goods has loaded, so open returns a screen
            // that has its data.
            waitUntil { activity.text(R.id.order_confirm_content_tv_change).isNotEmpty() }
            return activity
        }

        /** Taps pay once the card check has answered (before that the screen asks to wait). */
        fun tapPay(activity: ConfirmOrderActivity) = waitUntil {
            // The toast is reset before each tap so an earlier toast cannot end the loop.
            ShadowToast.reset()
            activity.findViewById<View>(R.id.order_confirm_bottom_pay).performClick()
            // While the card check is pending, a tap only shows the wait toast; any other result,
            // no toast included, ends the loop after one effective tap.
            ShadowToast.getTextOfLatestToast() != "请稍后..."
        }

        fun pickCoupon(activity: ConfirmOrderActivity, userCouponId: String) {
            activity.findViewById<View>(R.id.order_confirm_coupon_click).performClick()
            // The picker is disabled while its list loads, and once it is enabled again the dialog
            // is up with its rows.
            waitUntil { activity.findViewById<View>(R.id.order_confirm_coupon_click).isEnabled }
            tapDialogRow<GoodsCouponBean>(R.id.order_confirm_coupon_rv_ava) { it.userCouponId == userCouponId }
        }

        /** A booking the recommended card pays in full: the success page's intent. */
        fun bookFree(goodsId: String, orderType: Int = 1): Intent {
            val activity = open(goodsId, orderType)
            tapPay(activity)
            var next: Intent? = null
            // Earlier intents are taken off the queue until the success page's intent appears.
            waitUntil { next = nextStarted(); next?.component?.className == ApmSuccessActivity::class.java.name }
            return next!!
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class ConfirmOrderActivityTest {
    private val pay = R.id.order_confirm_bottom_pay
    private val total = R.id.order_confirm_total_price

    @After
    fun tearDown() = closeAll()

    @Test
    fun showsThePriceAndTheServerTotalsForHeadCountCouponAndCard() {
        TestApi.fresh()
        val activity = ConfirmOrder.open("G-yoga-d1")
        // One seat costs ¥59.00; tapping the second head-count option below doubles it to ¥118.00.
        assertEquals("¥59.00", activity.text(total))
        assertEquals("场馆10次卡", activity.text(R.id.order_confirm_interests_click))
        assertEquals("立即预约", activity.text(pay))
        assertEquals("支持改签", activity.text(R.id.order_confirm_content_tv_change))
        val pack = activity.findViewById<ViewGroup>(R.id.order_confirm_ll_exercise_pack)
        // Five rows once the exercise pack has loaded.
        waitUntil { pack.childCount == 5 }

        activity.findViewById<View>(R.id.order_confirm_apm_number2).performClick()
        waitUntil { activity.text(total) == "¥118.00" }

        ConfirmOrder.pickCoupon(activity, "UC2")
        // Coupon UC2 takes ¥30.00 off ¥118.00, leaving ¥88.00 to pay.
        waitUntil { activity.text(pay) == "¥88.00 立即支付" }
        assertEquals("-¥30.00", activity.text(R.id.order_confirm_coupon_click))

        activity.findViewById<View>(R.id.order_confirm_interests_click).performClick()
        waitUntil { activity.findViewById<View>(R.id.order_confirm_interests_click).isEnabled }
        // Card UR2 covers the booking: the button goes back to booking without payment, 2 uses are
        // charged for 2 seats, and the total still shows ¥118.00.
        tapDialogRow<LessonRightsBean>(R.id.order_confirm_interests_rv_ava) { it.user_rights_id == "UR2" }
        waitUntil { activity.text(pay) == "立即预约" }
        assertEquals("本次使用2次", activity.text(R.id.order_confirm_interests_click_right))
        assertEquals("¥118.00", activity.text(total))
    }

    @Test
    fun anOnlineCourseOrdersOneWithoutHeadCountAndATimeCardCannotBeRebooked() {
        TestApi.fresh()
        val activity = ConfirmOrder.open("G-stretch-d1")
        // For an online course the head-count and location rows are hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.order_confirm_cl_number_of_apm).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.order_confirm_tv_location).visibility)
        assertEquals("猫村卡·月卡", activity.text(R.id.order_confirm_interests_click))
        assertEquals("不支持改签", activity.text(R.id.order_confirm_content_tv_change))
        assertEquals("支持退课", activity.text(R.id.order_confirm_content_tv_drop_out))
    }

    @Test
    fun seatsTakenMeanwhileShowTheServerMessageAndRedrawTheHeadCount() {
        TestApi.fresh()
        val activity = ConfirmOrder.open("G-box-d2")
        // Another user takes three seats after the screen has loaded, so the screen's seat counts
        // are out of date.
        otherUserBooks("G-box-d2", 3)

        activity.findViewById<View>(R.id.order_confirm_apm_number2).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "名额已变化" }
        val two = activity.findViewById<TextView>(R.id.order_confirm_apm_number2)
        // The second head-count option is redrawn in the text color the test expects for an option
        // that can no longer be chosen.
        waitUntil { two.currentTextColor == Color.parseColor("#ffa6a9a8") }

        ConfirmOrder.tapPay(activity)
        // Paying still goes through and takes the last seats, leaving 0.
        waitUntil { TestApi.server.seatsLeft("G-box-d2") == 0 }
    }

    @Test
    fun payingCreatesTheUnpaidOrderAndSendsThePayReqToWeChat() {
        TestApi.fresh()
        val activity = ConfirmOrder.open("G-yoga-d1")
        ConfirmOrder.pickCoupon(activity, "UC3")
        // Coupon UC3 brings ¥59.00 down to ¥54.00.
        waitUntil { activity.text(pay) == "¥54.00 立即支付" }

        ConfirmOrder.tapPay(activity)
        // Without WeChat installed the order is still created unpaid and the pay button is enabled
        // again, so a retry can follow.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先安装微信客户端" }
        val first = TestApi.server.lastOrderNum(TestApi.PHONE)!!
        assertEquals("1", TestApi.server.orderStatus(first))
        assertTrue(activity.findViewById<View>(pay).isEnabled)

        FakeWeChat.install()
        // With the fake installed, a new tap creates another order, and the PayReq's prepayId is
        // "wx" followed by the order number without its first character.
        ConfirmOrder.tapPay(activity)
        val req = PayReq().apply { fromBundle(FakeWeChat.nextRequest()) }
        val order = TestApi.server.lastOrderNum(TestApi.PHONE)!!
        assertEquals("wx" + order.substring(1), req.prepayId)
        assertEquals("1900000109", req.partnerId)
        assertEquals(0, WXConstants.mWXPayType)
        assertEquals("1", TestApi.server.orderStatus(order))
        assertEquals("54.00", TestApi.server.orderPrice(order))
        // The chosen coupon is marked used on the server.
        assertTrue(TestApi.server.couponUsed("UC3"))
    }

    @Test
    fun aFullCourseTakesTheWaitlistOrder() {
        TestApi.fresh()
        val activity = ConfirmOrder.open("G-box-d1", 4)
        // The course is full, so the button offers the waitlist, with 0 people shown ahead.
        waitUntil { activity.text(pay) == "立即候补" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.order_confirm_cl_alternate).visibility)
        assertEquals("0人", activity.text(R.id.order_confirm_alternate_num))

        ConfirmOrder.tapPay(activity)
        var next: Intent? = null
        waitUntil { next = nextStarted(); next != null }
        assertEquals(ApmSuccessActivity::class.java.name, next!!.component?.className)
        // The success page receives order type 4 and the order number, which the server links to a
        // waitlist entry in position 1.
        assertEquals(4, next!!.getIntExtra("orderType", -1))
        val order = next!!.getStringExtra("orderNum")!!
        assertNotNull(TestApi.server.waitingOf(order))
        assertEquals(1, TestApi.server.waitingPosition(TestApi.server.waitingOf(order)!!))
    }

    /**
     * Searches a view tree depth-first for a TextView whose text equals t.
     */
    private fun View.shows(t: String): Boolean = this is TextView && text.toString() == t ||
        this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(t) }

    @Test
    fun aBookedCourseShowsTheServerReasonAndAWaitlistWithoutTheCardGoesToTheCardPage() {
        TestApi.fresh()
        val intent = Intent(app, ConfirmOrderActivity::class.java).putExtra("goods_id", "G-yoga-d2").putExtra("order_type", 1)
        val reload = launch(ConfirmOrderActivity::class.java, intent).findViewById<View>(R.id.load_view_confirm_order)
        // This user already holds G-yoga-d2, so the screen shows its reload view with the server's
        // reason instead of content.
        waitUntil { reload.visibility == View.VISIBLE && reload.shows("您已预约该课程") }

        // A second phone; for this user the waitlist button asks to open the card, and tapping it
        // opens the card page with use_scene=2 and the goods id while creating no order.
        TestApi.fresh("13700000000")
        val activity = ConfirmOrder.open("G-box-d1", 4)
        waitUntil { activity.text(pay) == "开通猫村卡即可候补" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.order_confirm_cl_cats_card).visibility)
        ConfirmOrder.tapPay(activity)
        val card = nextStarted()!!
        assertEquals(H5BrowserActivity::class.java.name, card.component?.className)
        assertEquals("https://mall.store.example/pandaCard?use_scene=2&goods_id=G-box-d1",
            (card.getSerializableExtra("entity") as H5BrowserEntity).url)
        assertNull(TestApi.server.lastOrderNum("13700000000"))
    }

    @Test
    fun thePickersShownAgainAfterARecreationKeepTheirCountsAndRows() {
        TestApi.fresh()
        val intent = Intent(app, ConfirmOrderActivity::class.java).putExtra("goods_id", "G-yoga-d1").putExtra("order_type", 1)
        // Built by hand instead of with launch, so the test holds the controller and can recreate
        // it.
        val controller = Robolectric.buildActivity(ConfirmOrderActivity::class.java, intent).setup()
        try {
            val activity = controller.get()
            waitUntil { activity.text(R.id.order_confirm_content_tv_change).isNotEmpty() }
            // Opens both pickers and waits for each to become enabled, so both dialogs are showing
            // with their rows.
            for (picker in listOf(R.id.order_confirm_coupon_click, R.id.order_confirm_interests_click)) {
                activity.findViewById<View>(picker).performClick()
                waitUntil { activity.findViewById<View>(picker).isEnabled }
            }
            fun pickers(): List<Pair<String, Int?>> {
                // last() takes the newest dialog of each type, which after recreation is the one
                // the new activity showed.
                val coupons = ShadowDialog.getShownDialogs().filterIsInstance<ConfirmOrderCouponDialog>().last()
                val cards = ShadowDialog.getShownDialogs().filterIsInstance<ConfirmOrderInterestsDialog>().last()
                return listOf(
                    coupons.findViewById<TextView>(R.id.order_confirm_coupon_available).text.toString() to
                        coupons.findViewById<RecyclerView>(R.id.order_confirm_coupon_rv_ava).adapter?.itemCount,
                    cards.findViewById<TextView>(R.id.order_confirm_interests_available).text.toString() to
                        cards.findViewById<RecyclerView>(R.id.order_confirm_interests_rv_ava).adapter?.itemCount)
            }
            val before = pickers()
            controller.recreate()
            // The recreated screen shows the coupon picker again, making two coupon dialogs shown
            // in all.
            waitUntil { ShadowDialog.getShownDialogs().filterIsInstance<ConfirmOrderCouponDialog>().size == 2 }
            // The pickers shown again must match the earlier count labels and row counts.
            assertEquals(before, pickers())
        } finally {
            // Destroyed here because this controller never went into closeAll's list.
            controller.destroy()
        }
    }
}
