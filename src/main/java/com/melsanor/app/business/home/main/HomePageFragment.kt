/*
 * Keeps a day strip and a per-day pager in step. onViewCreated sets up the strip and the refresh
 * listeners and asks the view model for the timetable. A successful result goes to showDays, which
 * fixes the selection, fills the shared days list, sets currentYmd and finds or adds the pager.
 * After that, strip taps and pager swipes both go through selectDay, and bus refreshes go through
 * reloadCurrentDay; each passes appointId and currentYmd to the pager's showOrHideFragment.
 */
package com.melsanor.app.business.home.main

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.business.R
import com.melsanor.app.business.login.adapter.TimeTableAdapter
import com.melsanor.app.business.login.entity.ApmTimeTableBean
import com.melsanor.app.business.login.presenter.HomePageListVm
import com.melsanor.app.common.base.BaseVmFragment
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.interfaces.route.HomeConstants
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesDataBus

/**
 * 预约首页：顶部日期条 + 按日期分页的课程列表（HomeViewPagerFragment）。
 * Arguments (optional): "APPOINT_ID" (rebooking: lists what this appointment can move to) and
 * "USE_SCENE" ("2" venue, "1" online), which sets HomeConstants.USE_SCENE.
 * Choosing a day in the strip moves the pager; swiping the pager moves the strip selection.
 */
class HomePageFragment : BaseVmFragment<HomePageListVm>() {
    private val TAG = HomeConstants.HOME_LOG_TAG + "-page"

    /**
     * Stays "" when there is no "APPOINT_ID" argument, and is passed to the pager as it is.
     */
    private var appointId = ""
    /**
     * Stays "" until showDays has run, which is why reloadCurrentDay does nothing before the first
     * timetable arrives.
     */
    private var currentYmd = ""
    /**
     * The strip adapter is built from this list, so a strip position and an index here refer to
     * the same day.
     */
    private val days = ArrayList<ApmTimeTableBean>()

    private var rvTime: RecyclerView? = null
    private var timeAdapter: TimeTableAdapter? = null
    private var pagerFragment: HomeViewPagerFragment? = null

    override fun getLayoutId() = R.layout.fragment_home_page

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appointId = arguments?.getString("APPOINT_ID") ?: ""
        val useScene = arguments?.getString("USE_SCENE")
        // A missing or empty argument leaves the shared scene value as it was; a given one stays
        // set after this fragment is gone.
        if (!useScene.isNullOrEmpty()) {
            HomeConstants.USE_SCENE = useScene
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvTime = view.findViewById<RecyclerView>(R.id.home_page_rv_time).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        // A booking, cancel or waitlist change elsewhere reloads the day on show.
        XesDataBus.with("home_apm_refresh").observerSticky(viewLifecycleOwner, false) {
            reloadCurrentDay()
        }
        XesDataBus.with("home_course_refresh").observerSticky(viewLifecycleOwner, false) {
            reloadCurrentDay()
        }
        // This runs each time the view is created, so a re-created view reloads the strip;
        // showDays then reuses the pager it finds by tag.
        mViewModel.requestTimeTable()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.apmTimeTableData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    // A success without data is ignored and leaves any strip already shown.
                    it.data?.let { entity -> showDays(entity.getList()) }
                }
                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    ToastUtils.showCenterShort(it.msg)
                }
                else -> {}
            }
        }
    }

    /**
     * Draws the strip and builds the pager once. The selected day is the first bean marked sel,
     * else the first day.
     */
    private fun showDays(list: ArrayList<ApmTimeTableBean>) {
        val rv = rvTime ?: return
        // An empty list keeps the previous strip, pager and currentYmd.
        if (list.isEmpty()) return
        // For example, sel flags [false, true, true] give selPos 1 and become [false, true,
        // false]; if no flag is set, the first day is selected.
        var selPos = list.indexOfFirst { it.sel }
        if (selPos < 0) selPos = 0
        list.forEachIndexed { index, bean -> bean.sel = index == selPos }
        days.clear()
        days.addAll(list)
        currentYmd = days[selPos].ymd
        Log.d(TAG, "showDays size:${days.size} ymd:$currentYmd appointId:$appointId")

        val adapter = TimeTableAdapter(rv.context, data = days)
        adapter.setItemWidth()
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                selectDay(position)
            }

            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return false
            }
        })
        timeAdapter = adapter
        rv.adapter = adapter
        rv.scrollToPosition(selPos)

        // Looking the pager up by TAG_PAGER keeps a later timetable result from stacking a second
        // pager. Only a newly added pager gets the day list in its arguments.
        val pager = childFragmentManager.findFragmentByTag(TAG_PAGER) as? HomeViewPagerFragment
            ?: addPager()
        // The listener is set on every call, so that it points at this fragment's selectDay.
        pager.setPageSelectedLis { pos -> selectDay(pos) }
        pagerFragment = pager
        // A pager without a view cannot be shown, so the call is skipped.
        if (pager.view != null) {
            pager.showOrHideFragment(false, appointId, currentYmd)
        }
    }

    /** Puts the day pager into home_page_fl_content, one page per day of the strip. */
    private fun addPager(): HomeViewPagerFragment {
        val pager = HomeViewPagerFragment()
        pager.arguments = Bundle().apply {
            putStringArrayList("timeStrList", ArrayList(days.map { it.ymd }))
            putString("ymd", currentYmd)
            putString("appointId", appointId)
        }
        // Now, so that the pager's view exists for showOrHideFragment.
        childFragmentManager.beginTransaction()
            .replace(R.id.home_page_fl_content, pager, TAG_PAGER)
            .commitNow()
        return pager
    }

    /** Marks day [pos] in the strip and shows its page (a swipe has already moved the pager). */
    private fun selectDay(pos: Int) {
        // Positions outside the current days list, from either the strip or the pager, are
        // ignored.
        if (pos < 0 || pos >= days.size) return
        timeAdapter?.onClick(pos)
        rvTime?.smoothScrollToPosition(pos)
        val ymd = days[pos].ymd
        // If the pager reports the new page back, the second call finds the same ymd and stops
        // here, so the day is not shown twice.
        if (ymd != currentYmd) {
            currentYmd = ymd
            pagerFragment?.showOrHideFragment(false, appointId, ymd)
        }
    }

    private fun reloadCurrentDay() {
        if (currentYmd.isEmpty()) return
        Log.d(TAG, "reloadCurrentDay ymd:$currentYmd")
        // The pager may be missing or have no view yet; in either case there is nothing to reload.
        if (pagerFragment?.view != null) {
            pagerFragment?.showOrHideFragment(false, appointId, currentYmd)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // While this is null, showDays returns at once. timeAdapter and pagerFragment keep their
        // references.
        rvTime = null
    }

    companion object {
        /**
         * The fragment tag under which addPager commits the pager and showDays looks it up.
         */
        private const val TAG_PAGER = "home_page_pager"
    }
}
