/*
 * Shows one appointment list for a single status code, loading numbered pages through MyApmListVm
 * into a RecyclerView with pull-to-refresh and load-more. curRequestPage is shared state: a
 * refresh resets it to 1, load-more raises it, a failed load-more lowers it again, and the
 * observer reads it to choose between replacing and appending rows. The status must be set before
 * the view is created, because onViewCreated sends the first request with it. Results arrive
 * through myApmListData, which also drives the host's error view, so the host must be a
 * MyApmActivity or the cast throws.
 */
package com.melsanor.app.business.login.view

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.app.business.R
import com.melsanor.app.business.login.adapter.MyApmAdapter
import com.melsanor.app.business.login.entity.MyApmListBean
import com.melsanor.app.business.login.entity.MyApmListEntity
import com.melsanor.app.business.login.presenter.MyApmListVm
import com.melsanor.app.common.base.BaseVmFragment
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.lib.util.ToastUtils
import kotlinx.android.synthetic.main.layout_appointment_fragment.*

class MyApmListFragment : BaseVmFragment<MyApmListVm>() {
    private var mAdapter: MyApmAdapter? = null
    private var curRequestPage = 1
    // Status code sent with every request; 3 selects the second empty-state text, and the default
    // is 1.
    private var mAppointmentStatus = 1

    fun setAppointmentStatus(status: Int) {
        mAppointmentStatus = status
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_appointment_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        requestData()
    }

    fun refreshList() {
        // Returning false removes the idle handler after it runs, so each call reloads page 1
        // once, after the looper's queue goes idle.
        Looper.myQueue().addIdleHandler {
            firstRefreshData()
            false
        }
    }

    private fun initListener() {
        sml_my_apm_list.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                firstRefreshData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is raised before the request, and the observer lowers it again
                // if the load fails.
                curRequestPage += 1
                requestData()
            }
        })
        sml_my_apm_list.setEnableAutoLoadMore(true)
    }

    private fun firstRefreshData() {
        curRequestPage = 1
        requestData()
    }

    private fun requestData() {
        mViewModel.requestMyApmList(mAppointmentStatus, curRequestPage)
    }

    private fun changeViewStatus(hasData: Boolean) {
        if (hasData) {
            rv_my_apm_list.visibility = View.VISIBLE
            apm_line_nodata.visibility = View.GONE
        } else {
            rv_my_apm_list.visibility = View.GONE
            apm_line_nodata.visibility = View.VISIBLE
            if (mAppointmentStatus == 3) {
                home_page_empty_tv.text = "暂无候补中课程"
            } else {
                home_page_empty_tv.text = "暂无预约课程"
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.myApmListData.observe(this) {
            // Both indicators are stopped whichever one started the request.
            sml_my_apm_list.finishRefresh()
            sml_my_apm_list.finishLoadMore()
            val myApmActivity = getmActivity() as MyApmActivity
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    myApmActivity.showOrHideReloadView(false)
                    val entity: MyApmListEntity? = it.data
                    // A null result or empty list shows the empty state and hands setAdapter an
                    // empty list.
                    if (entity == null || entity.list.size == 0) {
                        changeViewStatus(false)
                        setAdapter(mutableListOf())
                    } else {
                        // With totalPage 3, page 2 gives hasMore true, while page 3 gives false,
                        // which turns load-more off and appends the footer row.
                        val hasMore =
                            curRequestPage < entity.totalPage
                        sml_my_apm_list.setEnableLoadMore(hasMore)
                        sml_my_apm_list.setNoMoreData(!hasMore)
                        val list = entity.list
                        if (!hasMore) {
                            // The row from MyApmListBean.toEntity() is appended only when no page
                            // is left.
                            list.add(MyApmListBean.toEntity())
                        }
                        changeViewStatus(true)
                        setAdapter(list)
                    }
                }
                StateData.DataStatus.ERROR, StateData.DataStatus.FAILURE -> {
                    if (curRequestPage > 1) {
                        // A failed load-more keeps the rows shown and asks for the same page next time.
                        curRequestPage -= 1
                        ToastUtils.showCenterShort(it.msg)
                    } else {
                        changeViewStatus(false)
                        myApmActivity.showOrHideReloadView(true, it.msg)
                    }
                }
                else -> {

                }
            }
        }
    }

    private fun setAdapter(listData: MutableList<MyApmListBean>) {
        // The ViewPager destroys the view of a page out of reach; the list of a view made again
        // has no adapter yet.
        if (mAdapter == null || rv_my_apm_list.adapter == null) {
            // A new adapter takes the received list as its data, along with the page's status
            // code.
            mAdapter = MyApmAdapter(getmActivity(), data = listData)
            mAdapter?.setAppointmentStatus(mAppointmentStatus)
            rv_my_apm_list.layoutManager = LinearLayoutManager(getmActivity())
            rv_my_apm_list.adapter = mAdapter
        } else {
            // Page 1 replaces the rows, and later pages append theirs: after page 2 arrives, page
            // 1's rows stay and page 2's rows follow them.
            if (curRequestPage == 1) {
                mAdapter?.setData(listData)
            } else {
                mAdapter?.getData()?.addAll(listData)
            }
            mAdapter?.notifyDataSetChanged()
        }
    }
}
