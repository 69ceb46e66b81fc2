/*
 * Shows the user's cards as a list that pages and refreshes, and shows the invalid cards in a
 * dialog that pages separately. Each request goes through mViewModel.getUserRightsList, with type
 * 1 for the main list and type 2 for the dialog. The results come back on two observed streams,
 * which startObserve sends to setValidCardsData and setInvalidDialogData. curRequestPage and
 * curUnavaRequestPage must already hold the page being requested when its response arrives. The
 * response handlers use them to choose between replacing the items and appending to them, and to
 * decide whether more pages remain.
 */
package com.melsanor.app.business.login.view

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.app.business.R
import com.melsanor.app.business.login.adapter.MyInterestsAdapter
import com.melsanor.app.business.login.dialog.MyInvalidInterestsDialog
import com.melsanor.app.business.login.entity.MyRightsListBean
import com.melsanor.app.business.login.entity.MyRightsListEntity
import com.melsanor.app.business.login.presenter.MyInterestsVm
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.browser.agent.WebAgent
import com.melsanor.app.common.business.browser.helper.FragmentListener
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesStatusBar
import kotlinx.android.synthetic.main.activity_my_interests.*
import java.lang.ref.WeakReference

class MyInterestsActivity : BaseVmActivity<MyInterestsVm>(), FragmentListener {

    /**
     * Stays null until the first successful response, when setAdapter creates it; later responses
     * reuse it.
     */
    private var mAdapter: MyInterestsAdapter? = null
    /**
     * Set to 1 on refresh and raised by one before each load-more. It is lowered again if that
     * load-more fails.
     */
    private var curRequestPage: Int = 1
    private var curUnavaRequestPage: Int = 1
    /**
     * Created on the first invalid-list response, whatever its status. Once it exists, the button
     * only shows it again and does not refetch.
     */
    private var dialog: MyInvalidInterestsDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_interests)
        XesStatusBar.setStatusBar(this, true, Color.WHITE, false)
        initListener()
        firstRefreshData()
    }

    private fun initListener() {
        tb_activity_interests_list.title = "我的猫村卡"
        tb_activity_interests_list.setTitleBold()
        tb_activity_interests_list.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View?) {
                finish()
            }
        })

        sml_my_interests_list.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //上拉加载更多
                ++curRequestPage
                // The counter is raised before the request, so setValidCardsData and setAdapter
                // read the page that was asked for.
                requestData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                //下拉刷新
                firstRefreshData()
            }

        })
        sml_my_interests_list.setEnableAutoLoadMore(true)

        tv_my_interests_list.setOnClickListener {
            // The first click only requests page 1 of the invalid list, and the dialog appears
            // when the observer gets the response. Later clicks close the dialog if it is open and
            // show it again.
            if (dialog == null) {
                firstRefreshUnavaData()
            } else {
                if (dialog!!.isShowing) {
                    dialog?.dismiss()
                }
                dialog?.show()
            }
        }
    }

    /**
     * 加载具体的我的猫村卡信息
     */
    fun refreshUnavaData() {
        // This page counter is separate from curRequestPage, so the dialog's paging never
        // disturbs the main list.
        ++curUnavaRequestPage
        mViewModel.getUserRightsList(2, curUnavaRequestPage)
    }

    /**
     * 加载具体的我的猫村卡信息
     */
    fun firstRefreshUnavaData() {
        curUnavaRequestPage = 1
        mViewModel.getUserRightsList(2, curUnavaRequestPage)
    }

    private fun firstRefreshData() {
        curRequestPage = 1
        requestData()
    }

    private fun requestData() {
        mViewModel.getUserRightsList(1, curRequestPage)
    }

    override fun process(webAgent: WebAgent) {
    }

    override fun startObserve() {
        super.startObserve()
        // The valid and invalid lists arrive on separate streams, so each response updates only
        // its own view.
        mViewModel.myValidRightsListData.observe(this, Observer {
            setValidCardsData(it)
        })
        mViewModel.myInvalidRightsListData.observe(this, Observer {
            setInvalidDialogData(it)
        })
    }

    private fun setInvalidDialogData(stateData: StateData<MyRightsListEntity>) {
        if (dialog == null) {
            dialog = MyInvalidInterestsDialog(this, WeakReference(this))
        }
        when (stateData.status) {
            StateData.DataStatus.ERROR, StateData.DataStatus.FAILURE -> {
                dialog?.showOrHideReloadView(true, stateData.msg)
            }
            StateData.DataStatus.SUCCESS -> {
                dialog?.showOrHideReloadView(false)
                // The second flag is true for any page after 1, so the dialog appends. The third
                // is true while pages remain. For example, page 2 with totalPage 3 gives true and
                // true. Null data counts as totalPage 0, so both the more-pages flag and load-more
                // are false.
                dialog?.setData(stateData.data, curUnavaRequestPage != 1, curUnavaRequestPage < (stateData.data?.totalPage ?: 0))
            }
            else -> {

            }
        }
        // Runs for every status, including those that fall into the empty else branch.
        dialog?.show()
    }

    private fun setValidCardsData(stateData: StateData<MyRightsListEntity>) {
        // Both finish calls run first, so the spinner stops whether this response answers a
        // refresh or a load-more.
        sml_my_interests_list.finishRefresh()
        sml_my_interests_list.finishLoadMore()
        when (stateData.status) {
            StateData.DataStatus.ERROR, StateData.DataStatus.FAILURE -> {
                // Only a failed first page replaces the list with the no-data view and the retry
                // view.
                if (curRequestPage > 1) {
                    // A failed load-more keeps the cards shown and asks for the same page next time.
                    --curRequestPage
                    ToastUtils.showCenterShort(stateData.msg)
                } else {
                    changeViewStatus(false)
                    showOrHideReloadView(true, stateData.msg)
                }
            }
            StateData.DataStatus.SUCCESS -> {
                showOrHideReloadView(false)

                // A null or empty first page shows the no-data view and passes an empty list on, so
                // the adapter is still created or reset.
                if (stateData.data?.list == null || stateData.data!!.list.size == 0) {
                    // An empty later page keeps the cards shown and ends the paging.
                    if (curRequestPage > 1 && (mAdapter?.itemCount ?: 0) > 0) sml_my_interests_list.setNoMoreData(true)
                    else changeViewStatus(false)
                    setAdapter(arrayListOf())
                } else {
                    // For example, page 3 of totalPage 3 gives false, which turns off load-more
                    // and shows no-more-data. A null totalPage counts as 0.
                    val canLoadMore = curRequestPage < (stateData.data?.totalPage ?: 0)
                    sml_my_interests_list.setEnableLoadMore(canLoadMore)
                    sml_my_interests_list.setNoMoreData(!canLoadMore)
                    // 没有更多数据时，在列表末尾追加一条卡片信息
                    var listData = stateData.data!!.list
                    if(!canLoadMore){
                        // The footer entry is added to the list from the response itself, after
                        // the last page.
                        listData.add(MyRightsListBean.toEntity())
                    }

                    changeViewStatus(true)
                    setAdapter(listData)
                }
            }
            else -> {

            }
        }
    }

    private fun setAdapter(listData: ArrayList<MyRightsListBean>) {
        if (mAdapter == null) {
            // On the first call the layout manager is attached together with the adapter.
            mAdapter = MyInterestsAdapter(this, data = listData)
            rv_my_interests_list.layoutManager = LinearLayoutManager(this)
            rv_my_interests_list.adapter = mAdapter
        } else {
            // Page 1 replaces the adapter's items. Later pages are appended to them, so
            // curRequestPage must already point at the page that just loaded.
            if (curRequestPage == 1) {
                mAdapter!!.setData(listData)
            } else {
                // If the adapter's data is null, nothing is appended, but the list is still
                // redrawn.
                mAdapter!!.data?.addAll(listData)
            }
            mAdapter!!.notifyDataSetChanged()
        }
    }

    private fun changeViewStatus(hasData: Boolean) {
        // Exactly one of the list and the no-data view is visible after each call.
        if (hasData) {
            rv_my_interests_list.visibility = View.VISIBLE
            interests_line_nodata.visibility = View.GONE
        } else {
            rv_my_interests_list.visibility = View.GONE
            interests_line_nodata.visibility = View.VISIBLE
        }
    }

    private fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        if (showReloadView) {
            load_view_my_interests_ava.visibility = View.VISIBLE
            // The retry action reloads the main list from page 1. It does not touch the dialog's
            // list.
            load_view_my_interests_ava.showErrorView(msg = msg ?: getString(R.string.study_center_data_error)) {
                firstRefreshData()
            }
        } else {
            load_view_my_interests_ava.visibility = View.GONE
        }
    }

}
