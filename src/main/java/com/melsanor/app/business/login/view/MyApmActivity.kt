/*
 * Shows three appointment list pages in a ViewPager tied to a TabLayout, and opens on the page
 * index passed as the "pos" extra. Each page is a MyApmListFragment given its own status code.
 * Selecting or reselecting a tab, a value on the "my_apm_refresh" bus channel and the retry button
 * of the shared error view all reload the page at curPos. Pages call showOrHideReloadView to show
 * or hide that error view. onCreate must build the pages before the listeners, because both the
 * tab styling and the callbacks index mFragments.
 */
package com.melsanor.app.business.login.view

import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.melsanor.app.business.R
import com.melsanor.app.business.login.presenter.MyApmVm
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.browser.agent.WebAgent
import com.melsanor.app.common.business.browser.helper.FragmentListener
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.utils.XesDataBus
import com.melsanor.app.lib.utils.XesStatusBar
import kotlinx.android.synthetic.main.activity_my_appointment.*

@Route(path = "/home_me/my_apm")
class MyApmActivity : BaseVmActivity<MyApmVm>(), FragmentListener {
    // Titles match the pages in mFragments by index, and getPageTitle reads them by pager
    // position.
    private val indicatorTitleList = listOf("待上课", "候补中", "已完成")
    private lateinit var mFragments: MutableList<MyApmListFragment>
    // checkPos is the start page taken from the intent, with 0 as the default.
    private var checkPos = 0
    // curPos is the page every reload path uses; it stays 0 until a tab callback sets it.
    private var curPos = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_appointment)
        XesStatusBar.setStatusBar(this, true, Color.WHITE, false)
        checkPos = intent.getIntExtra("pos", 0)
        initViewPage()
        initListener()
    }

    private fun initViewPage() {
        // The status codes do not follow page order: page 0 gets 1, page 1 gets 3 and page 2 gets
        // 2, and the fragment shows a different empty text for 3.
        mFragments = listOf(page(0).apply {
            setAppointmentStatus(1)
        },
            page(1).apply {
                setAppointmentStatus(3)
            },
            page(2).apply {
                setAppointmentStatus(2)
            }).toMutableList()
        my_apm_viewpage.adapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return mFragments[position]
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return indicatorTitleList[position]
                }

                override fun getCount(): Int {
                    return mFragments.size
                }
            }
        // setupWithViewPager builds one tab per page from getPageTitle, so the tabs exist when
        // initListener styles them.
        my_apm_tablayout.setupWithViewPager(my_apm_viewpage)
    }

    /** The page at [pos] that the fragment manager put back after a recreation, else a new one. */
    private fun page(pos: Int) = supportFragmentManager
        .findFragmentByTag("android:switcher:${R.id.my_apm_viewpage}:$pos") as? MyApmListFragment ?: MyApmListFragment()

    private fun initListener() {
        tb_activity_apm_list.setTitle("我的预约")
        tb_activity_apm_list.setTitleBold()
        tb_activity_apm_list.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View?) {
                finish()
            }
        })
        println(">>>apm onFirstJoin checkPos$checkPos")
        // This styles the start tab by hand, because the listener is added only afterwards; with
        // checkPos 0 no selection change follows, so this is the only styling that tab gets, while
        // with checkPos 2 setCurrentItem later fires the callbacks as well.
        selectTab(my_apm_tablayout.getTabAt(checkPos), R.style.TabLayoutTextSelected)
        my_apm_tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                curPos = tab.position
                println(">>>apm onTabReselected curPos$curPos")
                mFragments[curPos].refreshList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                println(">>>apm onTabUnselected curPos${tab.position}")
                selectTab(tab, R.style.TabLayoutTextUnSelected)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                curPos = tab.position
                println(">>>apm onTabSelected curPos$curPos")
                mFragments[curPos].refreshList()
                selectTab(tab, R.style.TabLayoutTextSelected)
            }
        })
        // When checkPos differs from the current item, this fires onTabSelected, which sets
        // curPos, reloads that page and styles its tab.
        my_apm_viewpage.setCurrentItem(checkPos, true)
    }

    // Inflates tab_text_layout into the tab once, then applies the style to its android.R.id.text1
    // view; a null tab, as getTabAt returns for an index with no tab, changes nothing.
    private fun selectTab(tab: TabLayout.Tab?, @StyleRes resId: Int) {
        if (tab?.customView == null) {
            tab?.setCustomView(R.layout.tab_text_layout)
        }
        val textView = tab?.customView?.findViewById<TextView>(android.R.id.text1)
        textView?.let {
            textView.setTextAppearance(resId)
        }
    }

    override fun process(webAgent: WebAgent) {
    }

    override fun startObserve() {
        super.startObserve()
        // Each value on this channel reloads only the page currently at curPos.
        XesDataBus.with("my_apm_refresh").observerSticky(this, true) {
            mFragments[curPos].refreshList()
        }
    }

    // Pages call this after each result: false hides the shared error view, while true shows it
    // with msg or the default error string, and its retry reloads the page at curPos.
    fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        if (showReloadView) {
            load_view_my_appointment.visibility = View.VISIBLE
            load_view_my_appointment.showErrorView(msg = msg ?: getString(R.string.study_center_data_error)) {
                mFragments[curPos].refreshList()
            }
        } else {
            load_view_my_appointment.visibility = View.GONE
        }
    }
}
