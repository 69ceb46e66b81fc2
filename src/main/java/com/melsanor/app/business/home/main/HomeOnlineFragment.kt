/*
 * Shows the online course list for one day. initData reads appointId and ymd, sets the empty-state
 * text and, when ymd is set, asks HomePageListVm for the list. The view model's
 * onlineCenterListData then drives the screen: a success fills the RecyclerView or shows the empty
 * panel, and an error or failure shows a LoadStatusView whose retry calls requestData again. Each
 * request shows the loading panel, and each success or error result hides it. No request is made
 * while HomeConstants.isShowVenue() is true or before initData has run.
 */
package com.melsanor.app.business.home.main

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.business.R
import com.melsanor.app.business.login.adapter.ApmOnlineCenterAdapter
import com.melsanor.app.business.login.entity.ApmOnlineCenterBean
import com.melsanor.app.business.login.presenter.HomePageListVm
import com.melsanor.app.common.base.BaseLazyFragment
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.lib.commui.widget.LoadStatusView
import com.melsanor.app.lib.interfaces.route.HomeConstants

class HomeOnlineFragment : BaseLazyFragment<HomePageListVm>() {

    private var onlineCenterAdapter: ApmOnlineCenterAdapter? = null
    private val TAG: String = HomeConstants.HOME_LOG_TAG + "-online"
    private var appointId: String = ""
    private var ymd: String = ""

    //是否第一次进入
    private var hasBeenLoadedOnce: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.layout_home_online_fragment
    }

    override fun initData() {
        hasBeenLoadedOnce = true
        appointId = arguments?.getString("appointId") ?: ""
        ymd = arguments?.getString("ymd") ?: ""
        Log.d(TAG, "initData appointId:${appointId}  ymd:${ymd}")
        initView()
        requestData()
    }

    /**
     * Called by initData and by the error view's retry; it does nothing while ymd is empty.
     */
    internal fun requestData() {
        if (ymd.isNotEmpty()) requestApmOnlineCenterList(ymd, appointId)
    }

    /**
     * 根据是否改签设置空列表提示文案
     */
    private fun initView() {
        if (appointId.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.home_page_online_empty_content_tips).text =
                "暂无可改签课程"
        } else {
            view!!.findViewById<TextView>(R.id.home_page_online_empty_content_tips).text =
                "每周五晚19:00发布下周课程\n欢迎届时预约"
        }
    }

    /**
     * The venue-flag check comes first, so no request is made while venue courses are shown, even
     * after loading. A request made before initData is also dropped.
     */
    fun requestApmOnlineCenterList(ymd: String, appointId: String) {
        val isShowVenue = HomeConstants.isShowVenue()
        if (isShowVenue){
            Log.d(TAG, "requestApmOnlineCenterList 场馆课无需刷新数据-${isShowVenue}")
            return
        }
        if (!hasBeenLoadedOnce){
            Log.d(TAG, "requestApmOnlineCenterList 首次进入,无需刷新-${isShowVenue}")
            return
        }
        Log.d(TAG, "requestApmOnlineCenterList  开始刷新${ymd}的数据-${isShowVenue}")
        // Hides the list and the empty panel, so only the loader shows until a result arrives.
        showOrHideLoading(true)
        mViewModel.requestApmOnlineCenterList(ymd, appointId)
    }

    /**
     * Hiding touches only the loader; setApmOnlineCenter or the error branch decides what shows
     * next.
     */
    private fun showOrHideLoading(show: Boolean) {
        if (show) {
            view!!.findViewById<View>(R.id.cl_loading_online).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.home_page_online_rv_content).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.home_page_online_line_empty).visibility = View.GONE
        } else {
            view!!.findViewById<View>(R.id.cl_loading_online).visibility = View.GONE
        }
    }


    override fun startObserve() {
        super.startObserve()
        // Bound to this fragment's lifecycle; any status other than success, error or failure is
        // ignored.
        mViewModel.onlineCenterListData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    view!!.findViewById<LoadStatusView>(R.id.loadview_home_online).visibility =
                        View.GONE
                    // A success without data is shown as an empty list, so the empty panel
                    // appears.
                    if (null == it.data) {
                        setApmOnlineCenter(arrayListOf())
                        showOrHideLoading(false)
                        return@observe
                    }
                    // The list is passed on as it is, and setApmOnlineCenter appends to it in
                    // place.
                    setApmOnlineCenter(it.data!!.list)
                    showOrHideLoading(false)
                }
                StateData.DataStatus.ERROR, StateData.DataStatus.FAILURE -> {
                    // After a failure, the list and the empty panel stay hidden from
                    // showOrHideLoading(true), so only the status view with its retry shows. The
                    // message falls back to a string resource when msg is null.
                    showOrHideLoading(false)

                    view!!.findViewById<LoadStatusView>(R.id.loadview_home_online).visibility =
                        View.VISIBLE
                    view!!.findViewById<LoadStatusView>(R.id.loadview_home_online)
                        .showErrorView(msg = it.msg ?: getString(R.string.study_center_data_error)) {
                            //刷新数据
                            requestData()
                        }
                }
                else -> {

                }
            }
        }
    }

    private fun setApmOnlineCenter(listData: ArrayList<ApmOnlineCenterBean>) {
        // An empty result shows the empty panel and leaves the adapter's old data untouched.
        // Otherwise, 3 courses reach the adapter as 4 items because of the trailing entry added
        // below.
        if (listData.size == 0) {
            view!!.findViewById<RecyclerView>(R.id.home_page_online_rv_content).visibility =
                View.GONE
            view!!.findViewById<LinearLayout>(R.id.home_page_online_line_empty).visibility =
                View.VISIBLE
        } else {
            //列表末尾追加一项
            listData.add(ApmOnlineCenterBean.toEntity())

            view!!.findViewById<RecyclerView>(R.id.home_page_online_rv_content).visibility =
                View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.home_page_online_line_empty).visibility =
                View.GONE
            // The first non-empty result builds the adapter, passes appointId to it once, and
            // attaches it with a vertical LinearLayoutManager. Later results replace the adapter's
            // data, redraw every row and scroll back to the top.
            if (onlineCenterAdapter == null) {
                onlineCenterAdapter = ApmOnlineCenterAdapter(getmActivity(), data = listData).also {
                    it.setAppointId(appointId)
                }
                view!!.findViewById<RecyclerView>(R.id.home_page_online_rv_content).layoutManager =
                    LinearLayoutManager(getmActivity())
                view!!.findViewById<RecyclerView>(R.id.home_page_online_rv_content).adapter =
                    onlineCenterAdapter
            } else {
                onlineCenterAdapter?.data?.clear()
                onlineCenterAdapter?.data = listData
                onlineCenterAdapter?.notifyDataSetChanged()
                view!!.findViewById<RecyclerView>(R.id.home_page_online_rv_content)
                    .scrollToPosition(0)
            }

        }
    }

    override fun onInvisible() {
    }
}
