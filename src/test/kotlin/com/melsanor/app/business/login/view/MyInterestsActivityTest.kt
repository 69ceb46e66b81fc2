/*
 * Tests the benefits screen the same way as the coupons one. Valid cards are in the main list, and
 * clicking the header opens `MyInvalidInterestsDialog` with the invalid cards and their reason
 * texts. Rows are read with `rowTexts`, and an empty later page is driven through `emptyLaterPage`
 * while watching the screen's ViewModel.
 */
package com.melsanor.app.business.login.view

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.business.login.dialog.MyInvalidInterestsDialog
import com.melsanor.app.business.login.presenter.MyInterestsVm
import com.melsanor.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MyInterestsActivityTest {

    @Test
    fun theListShowsValidCardsAndTheDialogTheInvalidOnes() {
        TestApi.fresh()
        val activity = Robolectric.buildActivity(MyInterestsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_my_interests_list)
        waitUntil { list.adapter != null }
        // Two valid cards, then the footer.
        assertEquals(listOf("猫村卡·月卡", "场馆10次卡", "-"), list.rowTexts(R.id.item_ava_interests_title))

        activity.findViewById<View>(R.id.tv_my_interests_list).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is MyInvalidInterestsDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val invalid = dialog.findViewById<RecyclerView>(R.id.dialog_my_interests_unava_rv)
        assertEquals(listOf("场馆5次卡", "体验3次卡", "-"), invalid.rowTexts(R.id.item_ava_interests_title))
        // Each invalid row carries its reason in a separate view. The footer row has neither view
        // and shows as `"-"`.
        assertEquals(listOf("（已过期）", "（已用完）", "-"), invalid.rowTexts(R.id.item_ava_interests_expired))

        // A later page that comes back empty leaves the cards shown.
        val answer = ViewModelProvider(activity).get(MyInterestsVm::class.java).myInvalidRightsListData
        // The wait watches `myInvalidRightsListData` of the activity's own `MyInterestsVm`. It
        // ends once the empty second page has reached the screen, which must then keep the two
        // cards and leave the empty line hidden.
        emptyLaterPage(dialog.findViewById(R.id.sml_my_interests_unava_list)) { answer.value?.data?.list?.isEmpty() == true }
        assertEquals(View.VISIBLE, invalid.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.dialog_my_interests_line_nodata).visibility)
    }
}
