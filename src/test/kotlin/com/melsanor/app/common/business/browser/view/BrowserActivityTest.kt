/*
 * Follows the link in the order screen's change-and-refund rules through to BrowserActivity. The
 * test opens the confirm screen for a goods and taps the notice to show a ChangeBottomDialog. It
 * lays out the dialog's RecyclerView by hand and fires the single ClickableSpan in the last row,
 * then checks the dialog has closed. Finally it launches the intent that span started and drives
 * the WebView's clients through Robolectric shadows to check the loaded URL, the progress bar and
 * the title bar.
 */
package com.melsanor.app.common.business.browser.view

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.TestApi
import com.melsanor.app.business.R
import com.melsanor.app.lib.commui.dialog.bottom.ChangeBottomDialog
import com.melsanor.app.lib.commui.widget.bar.TitleBar
import com.melsanor.app.waitUntil
import com.melsanor.app.wxapi.BookingKit.ConfirmOrder
import com.melsanor.app.wxapi.BookingKit.closeAll
import com.melsanor.app.wxapi.BookingKit.launch
import com.melsanor.app.wxapi.BookingKit.nextStarted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    @After
    fun tearDown() = closeAll()

    @Test
    fun theOrderRulesLinkOpensTheBrowserWithItsUrlAndTitle() {
        TestApi.fresh()
        val confirm = ConfirmOrder.open("G-yoga-d1")
        confirm.findViewById<View>(R.id.order_confirm_content_tv_notice).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is ChangeBottomDialog }
        val rules = ShadowDialog.getLatestDialog()
        assertEquals("场馆课退改规则", rules.findViewById<TextView>(R.id.dialog_bottom_change_drop_title).text.toString())
        val list = rules.findViewById<RecyclerView>(R.id.dialog_bottom_change_drop_rv_ava)
        // A RecyclerView creates no view holders until it is measured and laid out; a 1000 by 5000
        // frame lets findViewHolderForAdapterPosition return the last row here.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        val last = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!
        // single() fails the test unless the text carries exactly one ClickableSpan, and calling
        // onClick directly takes the place of a tap on the link.
        val text = last.itemView.findViewById<TextView>(R.id.item_crules_content_tv)
        (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(text) }
        assertFalse(rules.isShowing)

        val browser = launch(BrowserActivity::class.java, nextStarted()!!)
        val page = browser.findViewById<WebView>(R.id.browser_webview)
        assertEquals("http://www.company.example/agreements/cnc.html", shadowOf(page).lastLoadedUrl)
        // A progress of 40 is short of complete, so the bar must show; onPageFinished then hides
        // it.
        shadowOf(page).webChromeClient.onProgressChanged(page, 40)
        assertEquals(View.VISIBLE, browser.findViewById<View>(R.id.browser_progress).visibility)
        shadowOf(page).webViewClient.onPageFinished(page, "http://www.company.example/agreements/cnc.html")
        assertEquals(View.GONE, browser.findViewById<View>(R.id.browser_progress).visibility)
        // The title bar takes the title the page reports, not one passed in the intent.
        shadowOf(page).webChromeClient.onReceivedTitle(page, "退改签协议")
        assertEquals("退改签协议", browser.findViewById<TitleBar>(R.id.browser_tb_title).title.toString())
    }
}
