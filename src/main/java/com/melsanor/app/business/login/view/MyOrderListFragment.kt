/*
 * Shows a paged list of orders for one status, loading pages through MyOrderListVm and rendering
 * them with MyOrderAdapter inside a pull-to-refresh layout. Pull-to-refresh, load-more, external
 * refreshList calls and successful payments all lead to firstRefreshData or requestData, which
 * share the curRequestPage counter with the observer in startObserve. The observer decides whether
 * more pages exist, toggles the empty view and either rebuilds or extends the adapter. Tapping pay
 * on a row starts a WeChat payment through WXPayManager; the result arrives through the manager's
 * callbacks or as a MessageEvent, and success reloads page one and signals other screens through
 * XesDataBus.
 */
package com.melsanor.app.business.login.view

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.app.business.R
import com.melsanor.app.business.login.adapter.MyOrderAdapter
import com.melsanor.app.business.login.entity.MyOrderListBean
import com.melsanor.app.business.login.presenter.MyOrderListVm
import com.melsanor.app.common.base.BaseVmFragment
import com.melsanor.app.common.business.test.MessageEvent
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesDataBus
import com.melsanor.app.pay.wx.WXPayManager
import com.melsanor.app.pay.wx.common.WXConstants
import com.melsanor.app.pay.wx.dto.OrderNum
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyOrderListFragment: BaseVmFragment<MyOrderListVm>(), WXPayManager.OnWXPayManagerLis {

    private var mAdapter: MyOrderAdapter? = null

    /**
     * Page counter starting at 1: firstRefreshData resets it to 1, load-more raises it, and a
     * failed load-more lowers it again, so the observer and setAdapter read it as the page the
     * latest response belongs to.
     */
    private var curRequestPage = 1

    private var orderStatus = 1

    /**
     * Call this before the view is created for it to affect the first request, because
     * onViewCreated loads page 1 right away; the default status is 1.
     */
    fun setOrderStatus(status:Int){
        orderStatus = status
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
        // Only events keyed WX_PAY_MY_ORDER are handled, and their data is parsed as the integer
        // payment result code for onResp.
        if (messageEvent.key.equals("WX_PAY_MY_ORDER")) {
            val code = messageEvent.data.toInt()
            onResp(code)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_order_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        firstRefreshData()
    }

    private fun changeViewStatus(hasData:Boolean){
        if (hasData) {
            requireView().findViewById<RecyclerView>(R.id.rv_my_order_list).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.order_line_nodata).visibility = View.GONE
        }
        else{
            requireView().findViewById<RecyclerView>(R.id.rv_my_order_list).visibility = View.GONE
            requireView().findViewById<View>(R.id.order_line_nodata).visibility = View.VISIBLE
        }
    }

    fun refreshList(){
        // reload once the main looper becomes idle
        Looper.myQueue().addIdleHandler {
            firstRefreshData()
            false
        }
    }

    private fun controlSuccess(){
        // Posts sticky data on two channels so their observers get the refresh signal, then this
        // list reloads from page 1.
        XesDataBus.with("my_order_refresh").setStickyData("refresh")
        XesDataBus.with("home_apm_refresh").setStickyData("refresh")
        firstRefreshData()
    }

    private fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sml_my_order_list).setOnRefreshLoadMoreListener(
            (object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    firstRefreshData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page is raised before the request; if the request fails, the observer
                    // lowers it again.
                    curRequestPage++
                    requestData()
                }
            })
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.sml_my_order_list).setEnableAutoLoadMore(true)
    }

    private fun firstRefreshData(){
        curRequestPage=1
        requestData()
    }

    private fun requestData(){
        mViewModel.requestMyOrderList(orderStatus,curRequestPage)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.myOrderListData.observe(this) {
            // Both indicators are stopped on every response, because the observer cannot tell
            // whether a refresh or a load-more started the request.
            requireView().findViewById<SmartRefreshLayout>(R.id.sml_my_order_list).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.sml_my_order_list).finishLoadMore()
            // The hosting activity must be a MyOrderActivity, or this cast throws.
            val myOrderActivity = activity as MyOrderActivity
            when(it.status){
                StateData.DataStatus.SUCCESS ->{
                    myOrderActivity.showOrHideReloadView(false)
                    if ((it.data?.list?.size ?: 0) != 0) {

                        // Elvis binds tighter than the comparison, so a missing totalPage counts
                        // as 0. For example, page 2 of totalPage 3 gives true, while page 3 gives
                        // false, which turns off load-more and marks no more data.
                        val hasMore = curRequestPage < it.data?.totalPage ?: 0
                        requireView().findViewById<SmartRefreshLayout>(R.id.sml_my_order_list).setEnableLoadMore(hasMore)
                        requireView().findViewById<SmartRefreshLayout>(R.id.sml_my_order_list).setNoMoreData(!hasMore)
                        val listData: ArrayList<MyOrderListBean> = it.data!!.list
                        if (!hasMore) {
                            // On the last page, one extra item from MyOrderListBean.toEntity() is
                            // appended after the real orders.
                            listData.add(MyOrderListBean.toEntity())
                        }
                        changeViewStatus(true)
                        setAdapter(listData)
                    }else{
                        // A null or empty list shows the no-data view and gives the adapter an
                        // empty list.
                        changeViewStatus(false)
                        setAdapter(ArrayList())
                    }
                }
                StateData.DataStatus.ERROR, StateData.DataStatus.FAILURE ->{
                    if (curRequestPage > 1) {
                        // A failed load-more keeps the rows shown and asks for the same page next time.
                        curRequestPage--
                        ToastUtils.showCenterShort(it.msg)
                    } else {
                        changeViewStatus(false)
                        myOrderActivity.showOrHideReloadView(true,it.msg)
                    }
                }
            }

        }
    }

    private fun setAdapter(listData: ArrayList<MyOrderListBean>){
        // Only a page after the first, with an adapter already present, adds its rows to the
        // existing data. Page 1, or the first response, builds a new adapter with its pay-click
        // listener and attaches it to the RecyclerView with a new layout manager.
        if (mAdapter != null && curRequestPage != 1) {
            if (curRequestPage == 1) {
                mAdapter!!.setData(listData)
            } else {
                mAdapter!!.getData()?.addAll(listData)
            }
            mAdapter!!.notifyDataSetChanged()
        } else {
            mAdapter = MyOrderAdapter(mActivity, data = listData)
            mAdapter!!.setOnMyOrderLis(object : MyOrderAdapter.OnMyOrderLis {
                override fun clickPay(t: MyOrderListBean?) {
                    wxPayOrder(t)
                }
            })
            requireView().findViewById<RecyclerView>(R.id.rv_my_order_list).layoutManager = LinearLayoutManager(mActivity)
            requireView().findViewById<RecyclerView>(R.id.rv_my_order_list).adapter = mAdapter
        }
    }

    private fun wxPayOrder(t: MyOrderListBean?){
        showDialogLoading("提交中...")
        // A null row or a null order number is sent as an empty string, and this fragment receives
        // the manager's callbacks.
        WXPayManager.instance.orderPay(t?.order_num?:"","100003",this)
    }

    //微信支付成功
    override fun orderPaySuccess() {
        // Only closes the loading dialog; the list is refreshed by isFreeJumpApmSuccess or by
        // onResp with code 0.
        dismissDialogLoading()
    }

    //微信支付失败
    override fun orderPayFail(status: Int, errorMsg: String?) {
        ToastUtils.showCenterShort(errorMsg)
        dismissDialogLoading()
    }

    override fun isFreeJumpApmSuccess() {
        controlSuccess()
    }

    override fun beginWxPay() {
        WXConstants.mWXPayType = 2
    }

    private fun onResp(errCode: Int) {
        System.out.println(">>>ww  MyOrderListFragment onResp code:$errCode")
        // Code 0 runs the same refresh as isFreeJumpApmSuccess; -2, -1 and any other code only
        // show a toast.
        when (errCode) {
            0 -> {
                controlSuccess()
            }
            -2 -> ToastUtils.showCenterShort("已取消支付")
            -1 -> ToastUtils.showCenterShort("支付签名错误或appID未注册")
            else -> ToastUtils.showCenterShort("微信支付失败")
        }
    }

    override fun useEvent(): Boolean {
        return true
    }

    override fun addOrderDataSuccess(bean: OrderNum?) {
    }

    override fun addOrderDataFail(status: Int, errorMsg: String?) {
    }

}
