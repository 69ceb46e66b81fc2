/*
 * Tests the coupons screen. Usable coupons fill the main list, and clicking the header opens
 * `MyCouponUnavaDialog` with the unusable ones. `rowTexts` reads one text view from each bound row
 * and writes the footer as `"-"`; the other coupon and interests tests reuse it. The second test
 * covers the error view and the retry that ends in the empty view.
 */
package com.melsanor.app.business.login.view

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.business.login.dialog.MyCouponUnavaDialog
import com.melsanor.app.business.login.presenter.MyCouponVm
import com.melsanor.app.waitUntil
import com.melsanor.app.wxapi.showsText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The texts of [id] in the rows shown, the "no more" footer as "-". */
fun RecyclerView.rowTexts(id: Int) = (0 until (adapter?.itemCount ?: 0)).map { boundRow(it) }
    .map { if (it.findViewById<View>(id) == null) "-" else it.textOf(id) }

@RunWith(RobolectricTestRunner::class)
class MyCouponActivityTest {

    @Test
    fun theListShowsUsableCouponsAndTheDialogTheUnusableOnes() {
        TestApi.fresh()
        val activity = Robolectric.buildActivity(MyCouponActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_my_coupon_list)
        waitUntil { list.adapter != null }
        // The three usable coupons come first in server order, then the footer.
        assertEquals(listOf("满50减10元", "满100减30元", "无门槛5元券", "-"), list.rowTexts(R.id.item_ava_coupon_name))

        activity.findViewById<View>(R.id.tv_my_coupon_list).performClick()
        // The dialog may appear after its data loads, so the test polls until the latest dialog is
        // of the expected type.
        waitUntil { ShadowDialog.getLatestDialog() is MyCouponUnavaDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val unusable = dialog.findViewById<RecyclerView>(R.id.dialog_my_coupon_unava_rv)
        assertEquals(listOf("满30减8元", "满20减5元", "-"), unusable.rowTexts(R.id.item_ava_coupon_name))

        // A later page that comes back empty leaves the coupons shown.
        val answer = ViewModelProvider(activity).get(MyCouponVm::class.java).myUnavaCouponsListData
        // `ViewModelProvider(activity)` returns the same `MyCouponVm` the screen uses. The wait
        // ends once its unusable-coupons LiveData holds the empty later page, and then the
        // visibility checks run.
        emptyLaterPage(dialog.findViewById(R.id.sml_my_coupon_unava_list)) { answer.value?.data?.list?.isEmpty() == true }
        assertEquals(View.VISIBLE, unusable.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.dialog_my_coupon_line_nodata).visibility)
    }

    @Test
    fun aServerErrorShowsRetryAndNoCouponsTheEmptyView() {
        // `TestApi.fresh(null)` leaves the requests answered with the lost-login message that the
        // error view must show.
        TestApi.fresh(null)
        val activity = Robolectric.buildActivity(MyCouponActivity::class.java).setup().get()
        val error = activity.findViewById<View>(R.id.load_view_my_coupon_ava)
        waitUntil { showsText(error, "登录已失效，请重新登录") }
        assertEquals(View.VISIBLE, error.visibility)

        TestApi.fresh("13700000000")
        ArrayList<View>().also { error.findViewsWithText(it, "重新加载", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        waitUntil { error.visibility == View.GONE }
        // A successful retry with no coupons shows the empty line and hides the list.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.coupon_line_nodata).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_my_coupon_list).visibility)
    }
}
