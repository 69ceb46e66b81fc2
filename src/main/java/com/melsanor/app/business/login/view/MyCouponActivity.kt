/*
 * Shows the user's coupons as two paged lists fetched from MyCouponVm: list type 1 fills the
 * RecyclerView in the pull-to-refresh layout, and list type 2 fills a MyCouponUnavaDialog. Each
 * list keeps its own page counter. A request method sets or advances the counter, and the
 * observers in startObserve read that same counter when the result arrives, to choose between
 * replacing and appending, to decide whether more pages exist, and to roll back a failed
 * load-more.
 */
package com.melsanor.app.business.login.view

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.app.business.R
import com.melsanor.app.business.login.adapter.MyCouponAvaAdapter
import com.melsanor.app.business.login.dialog.MyCouponUnavaDialog
import com.melsanor.app.business.login.entity.MyCouponsListBean
import com.melsanor.app.business.login.entity.MyCouponsListEntity
import com.melsanor.app.business.login.presenter.MyCouponVm
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.browser.agent.WebAgent
import com.melsanor.app.common.business.browser.helper.FragmentListener
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesStatusBar
import kotlinx.android.synthetic.main.activity_my_coupon.*
import java.lang.ref.WeakReference

class MyCouponActivity : BaseVmActivity<MyCouponVm>(), FragmentListener {

    private var mAdapter: MyCouponAvaAdapter? = null
    /**
     * Page of the type-1 list last requested; setAdapter and setValidCouponsData read it to decide
     * between replace and append.
     */
    private var curRequestPage = 1
    /**
     * Created lazily by the first type-2 result, not when the button is tapped.
     */
    private var dialog: MyCouponUnavaDialog? = null
    /**
     * Page counter for the type-2 list, kept separate from curRequestPage so each list pages on
     * its own.
     */
    private var curUnavaRequestPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_coupon)
        XesStatusBar.setStatusBar(this, true, -1, false)

        // Listeners are attached before the first request is sent.
        initListener()

        firstRefreshData()
    }

    private fun initListener() {
        tb_activity_coupon_list.setTitle("我的优惠券")
        tb_activity_coupon_list.setTitleBold()
        tb_activity_coupon_list.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View?) {
                finish()
            }
        })

        sml_my_coupon_list.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request; on failure setValidCouponsData steps it
                // back.
                curRequestPage++
                requestData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                firstRefreshData()
            }
        })
        //滚动到底部自动加载更多
        sml_my_coupon_list.setEnableAutoLoadMore(true)

        tv_my_coupon_list.setOnClickListener {
            // With no dialog yet, the tap only sends a page-1 request, and setInvalidDialogData
            // then creates and shows the dialog; later taps re-show the existing dialog without
            // fetching.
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

    fun refreshUnavaData() {
        // Advances the type-2 page, so setInvalidDialogData passes true for its second setData
        // argument.
        curUnavaRequestPage++
        mViewModel.getCouponsList(2, curUnavaRequestPage)
    }

    fun firstRefreshUnavaData() {
        curUnavaRequestPage = 1
        mViewModel.getCouponsList(2, curUnavaRequestPage)
    }


    private fun firstRefreshData(){
        curRequestPage = 1
        requestData()
    }

    private fun requestData() {
        mViewModel.getCouponsList(1, curRequestPage)
    }


    override fun startObserve() {
        super.startObserve()
        mViewModel.myAvaCouponsListData.observe(
            this,
            Observer<StateData<MyCouponsListEntity>> { stateData -> setValidCouponsData(stateData) })
        mViewModel.myUnavaCouponsListData.observe(this, Observer {
            setInvalidDialogData(it)
        })
    }

    private fun setInvalidDialogData(stateData: StateData<MyCouponsListEntity>) {
        if (dialog == null) {
            dialog = MyCouponUnavaDialog(this, WeakReference(this))
        }

        when (stateData.status) {
            StateData.DataStatus.SUCCESS -> {
                // Clears any earlier error view before new data is set.
                dialog?.showOrHideReloadView(false)

                dialog?.setData(
                    stateData.data,
                    if (curUnavaRequestPage == 1) false else true,
                    curUnavaRequestPage < stateData.data?.totalPage ?: 0
                )
            }
            StateData.DataStatus.ERROR, StateData.DataStatus.FAILURE -> {
                dialog?.showOrHideReloadView(true, stateData.msg)
            }
            else -> {}
        }
        // The dialog is shown after every result, error or success.
        dialog?.show()
    }

    private fun setValidCouponsData(stateData: StateData<MyCouponsListEntity>) {
        // Both the refresh and the load-more indicators are stopped first, whatever the status, so
        // neither stays spinning.
        sml_my_coupon_list.finishRefresh()
        sml_my_coupon_list.finishLoadMore()

        when (stateData.status) {
            StateData.DataStatus.SUCCESS -> {
                showOrHideReloadView(false)

                // An empty or missing list switches to the no-data view and gives the adapter an
                // empty list.
                if (stateData.data?.list == null || stateData.data!!.list.size == 0) {
                    changeViewStatus(false)
                    setAdapter(arrayListOf())
                } else {
                    //有无数据分开判断
                    val isHaveMoreData = curRequestPage < (stateData.data?.totalPage ?: 0)
                    sml_my_coupon_list.setEnableLoadMore(isHaveMoreData)
                    sml_my_coupon_list.setNoMoreData(!isHaveMoreData)

                    val listData = stateData.data!!.list
                    if (!isHaveMoreData) {
                        // On the last page an extra entry from MyCouponsListBean.toEntity() is
                        // appended, which is why the list must be a mutable ArrayList. For
                        // example, page 3 with totalPage 3 gives isHaveMoreData false, turns off
                        // load-more and adds the entry.
                        listData.add(MyCouponsListBean.toEntity())
                    }

                    changeViewStatus(true)
                    setAdapter(listData)
                }

            }
            StateData.DataStatus.ERROR, StateData.DataStatus.FAILURE -> {
                // On page 1 the error replaces the list with the no-data view and the reload view.
                if (curRequestPage > 1) {
                    // A failed load-more keeps the coupons shown and asks for the same page next time.
                    curRequestPage--
                    ToastUtils.showCenterShort(stateData.msg)
                } else {
                    changeViewStatus(false)
                    showOrHideReloadView(true, stateData.msg)
                }
            }
            else -> {}
        }
    }

    /**
     * 传入已经判过null值的  listData
     */
    private fun setAdapter(listData: ArrayList<MyCouponsListBean>) {
        // The first response builds the adapter around the given list, whatever its page; later
        // responses either reset the list (page 1) or append to the adapter's existing list, then
        // redraw the whole list.
        if (mAdapter == null) {
            mAdapter = MyCouponAvaAdapter(this, data = listData)
            rv_my_coupon_list.layoutManager = LinearLayoutManager(this)
            rv_my_coupon_list.adapter = mAdapter
        } else {
            if (curRequestPage == 1) {
                mAdapter?.setData(listData)
            } else {
                mAdapter?.getData()?.addAll(listData)
            }
            mAdapter?.notifyDataSetChanged()
        }
    }

    private fun changeViewStatus(hasData: Boolean) {
        if (hasData) {
            rv_my_coupon_list.visibility = View.VISIBLE
            coupon_line_nodata.visibility = View.GONE
        } else {
            rv_my_coupon_list.visibility = View.GONE
            coupon_line_nodata.visibility = View.VISIBLE
        }
    }


    /**
     * msg defaults to null, which shows the study_center_data_error string; the retry action
     * restarts the type-1 list from page 1.
     */
    private fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        if (showReloadView) {
            load_view_my_coupon_ava.visibility = View.VISIBLE
            load_view_my_coupon_ava.showErrorView(
                msg = msg ?: getString(R.string.study_center_data_error)
            ) {
                firstRefreshData()
            }
        } else {
            load_view_my_coupon_ava.visibility = View.GONE
        }
    }

    override fun process(webAgent: WebAgent) {

    }
}
