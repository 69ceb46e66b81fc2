/*
 * Holds helpers shared by the screen tests in this package, followed by the order screen tests.
 * `callServer` posts forms to the TestApi server with the stored token, and `newOrder` builds on
 * it. `pagerPage`, `boundRow`, `textOf` and `selectPagerTab` reach views in pagers and lists.
 * `loadMore` calls the SmartRefreshLayout's listener directly. `failedLoadMore` and
 * `emptyLaterPage` wrap it in `answering` so the server gives a fixed reply. The order tests check
 * the status tabs, paying through WeChat with its result reloading the list, and a failed load
 * more.
 */
package com.melsanor.app.business.login.view

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.melsanor.app.TestApi
import com.melsanor.app.answering
import com.melsanor.app.business.R
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.pay.wx.common.WXConstants
import com.melsanor.app.waitUntil
import com.melsanor.app.wxapi.WXPayEntryActivity
import com.melsanor.app.wxapi.weChatIntent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.tencent.mm.opensdk.modelpay.PayResp
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Posts a form to the server stand-in as the logged-in user (as another screen of the app would) and returns its data. */
fun callServer(path: String, vararg fields: Pair<String, Any>): JsonElement? {
    // Every field value is sent as its `toString()`, so numbers such as `goods_num` 1 are posted
    // as `"1"`.
    val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second.toString()) } }.build()
    // The token is read from the same user share data the app writes, and an empty string is used
    // when none is stored.
    val token = ShareDataManager.getInstance().getString("token", "", ShareDataManager.SHAREDATA_USER)
    val request = Request.Builder().url(TestApi.server.baseUrl() + path).header("token", token).post(form).build()
    // `execute()` blocks until the reply arrives, and `use` closes the response after the body is
    // read.
    OkHttpClient().newCall(request).execute().use {
        val json = JsonParser.parseString(it.body!!.string()).asJsonObject
        // Any code other than 200 throws `IllegalStateException` with the whole reply, so failed
        // setup stops the test at the call that failed.
        check(json["code"].asInt == 200) { json.toString() }
        // Returns the `"data"` member; Gson's `JsonObject.get` gives null when it is absent.
        return json["data"]
    }
}

/** A new unpaid order for one place on [goodsId]. */
fun newOrder(goodsId: String, vararg more: Pair<String, Any>, path: String = "order/add"): String =
    callServer(path, "goods_id" to goodsId, "goods_num" to 1, *more)!!.asJsonObject["orderNum"].asString

/** The view of the ViewPager page [pos] of [activity]. */
fun pagerPage(activity: FragmentActivity, pagerId: Int, pos: Int): View =
    activity.supportFragmentManager.findFragmentByTag("android:switcher:$pagerId:$pos")!!.requireView()

/** Row [i] of the list as the adapter draws it (bound on its own, whatever the list's layout). */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.boundRow(i: Int): View {
    // The adapter's real holder type is unknown here, so it is cast to the base holder type to
    // call `createViewHolder` and `bindViewHolder`.
    val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    // Each call creates and binds a new holder, so the row is produced even when the layout
    // manager has not laid it out. The view is detached from the list, but click listeners set
    // while binding still work.
    return a.createViewHolder(this, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView
}

/** Reaching the bottom of a list: SmartRefreshLayout then calls the screen's load-more listener. */
fun loadMore(refresh: SmartRefreshLayout) = (SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener")
    .apply { isAccessible = true }.get(refresh) as OnLoadMoreListener).onLoadMore(refresh)

/** [refresh] loads more while the server fails: the server's reason is shown. */
fun failedLoadMore(refresh: SmartRefreshLayout) = answering("""{"code":500,"msg":"服务器错误","data":null}""") {
    // Runs inside `answering`, so the load-more request receives the code-500 reply given above.
    loadMore(refresh)
    // The wait ends when the server's `msg` appears as a toast, which shows the failure was
    // handled before the caller checks the list.
    waitUntil { ShadowToast.getTextOfLatestToast() == "服务器错误" }
}

/** [refresh] loads a later page that comes back empty; [heard] holds once the screen has the answer. */
fun emptyLaterPage(refresh: SmartRefreshLayout, heard: () -> Boolean) =
    answering("""{"code":200,"msg":"success","data":{"totalPage":2,"list":[]}}""") {
        // The reply reports `totalPage` 2 with an empty list, so the screen takes it as a later
        // page with no rows.
        loadMore(refresh)
        // The caller's `heard` decides when the answer has arrived, because each screen keeps it
        // in a different place.
        waitUntil(done = heard)
    }

/**
 * Assumes the view exists; a missing id fails with a null pointer, which is why the row helpers
 * check `findViewById` first.
 */
fun View.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

/**
 * `getTabAt` returns null past the last tab, and `!!` then fails the test.
 */
fun Activity.selectPagerTab(tabsId: Int, pos: Int) = findViewById<TabLayout>(tabsId).getTabAt(pos)!!.select()

/** The statuses shown, the footer left out. */
fun RecyclerView.orderStatuses(): List<String> =
    (0 until (adapter?.itemCount ?: 0)).map { boundRow(it) }.filter { it.findViewById<View>(R.id.item_order_tv_status) != null }
        .map { it.textOf(R.id.item_order_tv_status) }

@RunWith(RobolectricTestRunner::class)
class MyOrderActivityTest {

    /**
     * Same lookup as on the other pager screens, with the order screen's ids; the page must
     * already have a view.
     */
    private fun list(activity: MyOrderActivity, pos: Int) =
        pagerPage(activity, R.id.my_order_viewpage, pos).findViewById<RecyclerView>(R.id.rv_my_order_list)

    @Test
    fun ordersShowUnderTheirStatusTabs() {
        TestApi.fresh()
        newOrder("G-stretch-d1")
        val activity = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        waitUntil { list(activity, 0).adapter != null }
        assertEquals(listOf("待支付", "已支付", "已支付"), list(activity, 0).orderStatuses())
        val unpaid = list(activity, 0).boundRow(0)
        assertEquals("晨间拉伸", unpaid.textOf(R.id.item_order_tv_goods_name))
        assertEquals("¥9.90", unpaid.textOf(R.id.item_order_tv_price))
        // Only an unpaid row shows the pay button.
        assertEquals(View.VISIBLE, unpaid.findViewById<View>(R.id.item_order_tv_pay_click).visibility)

        activity.selectPagerTab(R.id.my_order_tablayout, 1)
        waitUntil { list(activity, 1).adapter != null }
        assertEquals(listOf("待支付"), list(activity, 1).orderStatuses())
        activity.selectPagerTab(R.id.my_order_tablayout, 2)
        waitUntil { list(activity, 2).adapter != null }
        assertEquals(listOf("已支付", "已支付"), list(activity, 2).orderStatuses())
    }

    @Test
    fun payingFromTheListGoesToWeChatAndItsResultReloadsTheList() {
        val server = TestApi.fresh()
        val order = newOrder("G-stretch-d1")
        // Resetting the shared pay type to -1 means the later wait for 2 can only pass on a new
        // pay attempt from this test.
        WXConstants.mWXPayType = -1
        val activity = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        activity.selectPagerTab(R.id.my_order_tablayout, 1)
        waitUntil { list(activity, 1).orderStatuses() == listOf("待支付") }

        list(activity, 1).boundRow(0).findViewById<View>(R.id.item_order_tv_pay_click).performClick()
        // Without a `com.tencent.mm` package installed, the pay click only shows the install
        // prompt.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先安装微信客户端" }

        // Registering a package with that name in the shadow package manager makes the app treat
        // WeChat as installed for the second click.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        list(activity, 1).boundRow(0).findViewById<View>(R.id.item_order_tv_pay_click).performClick()
        // The pay type is set once the app has handed the payment to WeChat.
        waitUntil { WXConstants.mWXPayType == 2 }

        // The order is marked paid before the result arrives, so the reload the result triggers
        // finds no unpaid orders.
        server.markPaid(order)
        // `PayResp` with `errCode` 0 is written into the bundle by `toBundle`, giving the extras
        // that `weChatIntent` delivers to `WXPayEntryActivity`.
        val paid = Bundle().also { PayResp().apply { errCode = 0 }.toBundle(it) }
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatIntent(WXPayEntryActivity::class.java, 5, paid)).setup().get()
        assertTrue(entry.isFinishing)
        // The reloaded unpaid tab is empty, so its list is hidden and the empty line shown.
        waitUntil { list(activity, 1).visibility == View.GONE }
        assertEquals(View.VISIBLE, pagerPage(activity, R.id.my_order_viewpage, 1).findViewById<View>(R.id.order_line_nodata).visibility)
    }

    @Test
    fun aFailedLoadMoreKeepsTheOrdersAndTheNextOneLoadsThatPage() {
        TestApi.fresh()
        // 9 new unpaid orders plus the 2 paid ones give 11 orders. The first page shows 10 rows,
        // and after a retried load more there are 11 orders plus the footer, making 12 items.
        for (day in 1..6) newOrder("G-stretch-d$day")
        for (day in 1..3) newOrder("G-core-d$day")
        val activity = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        val orders = list(activity, 0)
        waitUntil { orders.adapter?.itemCount == 10 }
        val refresh = pagerPage(activity, R.id.my_order_viewpage, 0).findViewById<SmartRefreshLayout>(R.id.sml_my_order_list)
        failedLoadMore(refresh)
        assertEquals(View.VISIBLE, orders.visibility)

        loadMore(refresh)
        waitUntil { orders.adapter?.itemCount == 12 }
        // `orderStatuses` skips the footer, so 11 statuses for 12 items confirms no row was lost
        // or doubled by the failed attempt.
        assertEquals(11, orders.orderStatuses().size)
    }
}
