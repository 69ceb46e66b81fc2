/*
 * Shows the user's orders under three tabs, each backed by a MyOrderListFragment given its own
 * order status code. initViewPage builds or recovers the fragments and connects them to the tab
 * bar. initListener then styles the tabs and tracks the current tab in curPos. Selecting or
 * reselecting a tab, an event on the "my_order_refresh" bus key, and the reload button all call
 * refreshList on the fragment at curPos.
 */
package com.melsanor.app.business.login.view

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.melsanor.app.business.R
import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.browser.agent.WebAgent
import com.melsanor.app.common.business.browser.helper.FragmentListener
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.utils.XesDataBus
import com.melsanor.app.lib.utils.XesStatusBar
import kotlinx.android.synthetic.main.activity_my_order.*

class MyOrderActivity : BaseVmActivity<BaseViewModel>(), FragmentListener {

    // Starts at 0 and changes only in onTabSelected and onTabReselected. It chooses which fragment
    // the bus event and the reload button refresh.
    private var curPos: Int = 0
    // Read by position in getPageTitle, so it must stay in step with the order of mFragments.
    private var indicatorTitleList = listOf<String>("全部", "待支付", "已支付")
    // Assigned in initViewPage. onCreate runs that before initListener, whose tab callbacks read
    // this list.
    private lateinit var mFragments: MutableList<MyOrderListFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
        XesStatusBar.setStatusBar(this, true, Color.WHITE, false)
        initViewPage()
        initListener()
    }


    private fun initViewPage() {
        val allFrag = page(0)
        // Status codes 1, 2 and 3 pair with the titles at indexes 0, 1 and 2.
        allFrag.setOrderStatus(1)
        val waitFrag = page(1)
        waitFrag.setOrderStatus(2)
        val hasFrag = page(2)
        hasFrag.setOrderStatus(3)

        mFragments = mutableListOf<MyOrderListFragment>(allFrag, waitFrag, hasFrag)
        // FragmentPagerAdapter tags each page "android:switcher:<view id>:<position>". page()
        // looks up that tag, so after a recreation the existing fragments are reused instead of
        // duplicated.
        my_order_viewpage.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence? {
                return indicatorTitleList[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }

            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }
        }
        // This creates the tabs from the adapter's titles, so it must follow the adapter
        // assignment and come before initListener styles tab 0.
        my_order_tablayout.setupWithViewPager(my_order_viewpage)
    }

    /** The page at [pos] that the fragment manager put back after a recreation, else a new one. */
    private fun page(pos: Int) = supportFragmentManager
        .findFragmentByTag("android:switcher:${R.id.my_order_viewpage}:$pos") as? MyOrderListFragment ?: MyOrderListFragment()

    private fun initListener() {
        tb_activity_order_list.title = "我的订单"
        tb_activity_order_list.setTitleBold()
        tb_activity_order_list.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View?) {
                finish()
            }
        })

        // Tab 0 is already selected before the listener is added, so it is styled here directly.
        selectTab(my_order_tablayout.getTabAt(0), R.style.TabLayoutTextSelected)
        my_order_tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                this@MyOrderActivity.curPos = tab.position
                System.out.println(">>>order onTabReselected curPos" + curPos)
                mFragments.get(curPos).refreshList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                System.out.println(">>>order onTabUnselected curPos" + tab.position)
                selectTab(tab, R.style.TabLayoutTextUnSelected)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                this@MyOrderActivity.curPos = tab.position
                System.out.println(">>>order onTabSelected curPos" + curPos)
                // Each switch to a tab reloads that tab's list.
                mFragments.get(curPos).refreshList()
                selectTab(tab, R.style.TabLayoutTextSelected)
            }
        })
    }

    private fun selectTab(tab: TabLayout.Tab?, resId: Int) {
        // The custom layout is inflated once per tab. Later calls only restyle its text1 view.
        if (tab?.customView == null) {
            tab?.setCustomView(R.layout.tab_text_layout)
        }
        tab?.customView?.findViewById<TextView>(android.R.id.text1)?.setTextAppearance(resId)
    }

    override fun process(webAgent: WebAgent) {
    }

    override fun startObserve() {
        super.startObserve()
        // Each event on this key refreshes only the fragment of the tab that is currently
        // selected.
        XesDataBus.with("my_order_refresh").observerSticky(this, true) {
            mFragments.get(curPos).refreshList()
        }
    }

    // Public, unlike the other helpers. Its retry action refreshes the fragment at curPos.
    fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        if (showReloadView) {
            load_view_my_order.visibility = View.VISIBLE
            load_view_my_order.showErrorView(msg = msg
                    ?: getString(R.string.study_center_data_error)) {
                mFragments.get(curPos).refreshList()
            }
        } else {
            load_view_my_order.visibility = View.GONE
        }
    }

}
