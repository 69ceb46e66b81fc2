/*
 * Shows the offline venue centers for one date, plus an optional two-image banner, inside a lazily
 * loaded fragment. initData reads appointId and ymd from the arguments, marks the fragment as
 * loaded and asks the view model for both the banner and the venue list. The two LiveData streams
 * subscribed in startObserve turn those results into the loading, empty, error, banner and list
 * views. A reload goes ahead only when HomeConstants.isShowVenue() is true, initData has already
 * run and ymd is non-empty. The list adapter is built on the first non-empty result and reused
 * afterwards with its data replaced.
 */
package com.melsanor.app.business.home.main

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.business.R
import com.melsanor.app.business.login.adapter.ApmVenueCenterAdapter
import com.melsanor.app.business.login.entity.ApmBannerBean
import com.melsanor.app.business.login.entity.ApmVenueCenterBean
import com.melsanor.app.business.login.entity.ApmVenueCenterEntity
import com.melsanor.app.business.login.presenter.HomePageListVm
import com.melsanor.app.business.login.utils.LocationUtils
import com.melsanor.app.common.base.BaseLazyFragment
import com.melsanor.app.common.business.h5.H5BrowserEntity
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.common.util.JumpToAgreementUtil
import com.melsanor.app.lib.commui.widget.LoadStatusView
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.interfaces.route.HomeConstants
import com.melsanor.app.lib.util.ScreenUtils
import com.melsanor.app.lib.utils.XesDisplayUtil

class HomeVenueFragment : BaseLazyFragment<HomePageListVm>() {

    private val TAG = HomeConstants.HOME_LOG_TAG + "-venue"
    /**
     * An empty ymd makes requestData do nothing, so the list is never requested without a date
     * argument.
     */
    private var ymd = ""
    private var appointId = ""
    /**
     * Only initData sets this, so any call to requestApmOfflineCenterList before initData returns
     * early without touching the views.
     */
    private var hasBeenLoadedOnce = false
    /**
     * Stays null until the first non-empty venue list arrives in setApmVenueCenter.
     */
    private var venueCenterAdapter: ApmVenueCenterAdapter? = null


    override fun getLayoutId(): Int {
        return R.layout.layout_home_venue_fragment
    }

    override fun initData() {
        hasBeenLoadedOnce = true

        // A missing argument becomes an empty string rather than null.
        appointId = arguments?.getString("appointId") ?: ""
        ymd = arguments?.getString("ymd") ?: ""
        Log.d(TAG, "initData appointId:" + appointId + "  ymd:" + ymd);
        requestData();
    }


    /**
     * Also used as the retry action of the error view, so a retry always reloads the stored ymd
     * and appointId.
     */
    fun requestData() {
        if (ymd.isNotEmpty()) {
            requestApmOfflineCenterList(ymd, appointId)
        }
    }

    /**
     * The parameters go straight to the view model and do not update the ymd and appointId fields,
     * so a later requestData still uses the values from the arguments.
     */
    fun requestApmOfflineCenterList(ymd: String, appointId: String) {

        val isShowVenue = HomeConstants.isShowVenue()
        if (!isShowVenue) {
            Log.d(TAG, "requestApmOfflineCenterList 线上课无需刷新数据-" + isShowVenue);
            return
        }

        if (!hasBeenLoadedOnce) {
            Log.d(TAG, "requestApmOfflineCenterList 首次进入,无需刷新-" + isShowVenue);
            return
        }

        Log.d(TAG, "requestApmOfflineCenterList 开始刷新" + ymd + "的数据-" + isShowVenue);
        // Hides any error view left from an earlier failed load before the spinner appears.
        requireView().findViewById<LoadStatusView>(R.id.loadview_home_venue).visibility = View.GONE
        showOrHideLoading(true)

        val lng = LocationUtils.longitude.toFloat()
        val lat = LocationUtils.latitude.toFloat()
        Log.d(LocationUtils.TAG, "经度-lng" + lng + " 纬度-lat" + lat)

        // Both requests start together, and their results arrive separately through the two
        // observers in startObserve.
        mViewModel.requestApmBanner()
        mViewModel.requestApmOfflineCenterList(ymd, lng, lat, appointId)

    }

    /**
     * Showing also hides the empty state and the list. Hiding removes only the spinner and leaves
     * it to the caller to show the list, the empty state or the error view.
     */
    private fun showOrHideLoading(show: Boolean) {
        if (show) {
            requireView().findViewById<View>(R.id.cl_loading_venue).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.home_page_venue_line_empty).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.home_page_venue_rv_content).visibility =
                View.GONE
        } else {
            requireView().findViewById<View>(R.id.cl_loading_venue).visibility = View.GONE
        }
    }


    override fun onInvisible() {
    }

    override fun startObserve() {
        super.startObserve()

        // Banner failures only hide the banner and never affect the venue list below it.
        mViewModel.apmBannerListData.observe(this, Observer {
            ///加载网络 成功
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    val listData = it.data
                    // The banner needs more than one item because initBannerImg reads indexes 0
                    // and 1. A response with a single banner hides the section.
                    if (listData != null && listData.size > 1) {
                        requireView().findViewById<LinearLayout>(R.id.home_page_venue_ll_banner).visibility =
                            View.VISIBLE
                        initBannerImg(listData)
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.home_page_venue_ll_banner).visibility =
                            View.GONE
                    }
                }
                StateData.DataStatus.ERROR, StateData.DataStatus.FAILURE -> {
                    //加载banner失败，不影响列表预约的正常使用
                    requireView().findViewById<LinearLayout>(R.id.home_page_venue_ll_banner).visibility =
                        View.GONE
                }
                else -> {}
            }
        })

        mViewModel.venueCenterListData.observe(this, Observer {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    // A successful response with null data is treated the same as an empty list,
                    // so the empty state is shown.
                    if (it.data == null) {
                        setApmVenueCenter(ArrayList<ApmVenueCenterBean>());
                        showOrHideLoading(false);
                        return@Observer;
                    }
                    val listData = (it.data as ApmVenueCenterEntity).list
                    setApmVenueCenter(listData);
                    showOrHideLoading(false);
                }
                StateData.DataStatus.ERROR, StateData.DataStatus.FAILURE -> {
                    showOrHideLoading(false);
                    // The message falls back to a local string when the response carries none, and
                    // tapping retry runs requestData.
                    requireView().findViewById<LoadStatusView>(R.id.loadview_home_venue).showErrorView(
                        msg = it.msg ?: getString(R.string.study_center_data_error)
                    ) {
                        requestData()
                    }
                    requireView().findViewById<LoadStatusView>(R.id.loadview_home_venue).visibility =
                        View.VISIBLE
                }
                else -> {}
            }
        })
    }

    /**
     * Receives the list from the observer and changes it in place by appending one item.
     */
    private fun setApmVenueCenter(listData: ArrayList<ApmVenueCenterBean>) {

        // With no centers, the empty layout replaces the list and the adapter is left untouched.
        if (listData.size == 0) {
            //展示空状态数据
            requireView().findViewById<RecyclerView>(R.id.home_page_venue_rv_content).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.home_page_venue_line_empty).visibility =
                View.VISIBLE
            return
        }

        // Appends a trailing item built by ApmVenueCenterBean.toEntity() after the real centers.
        // For example, three centers become four rows.
        listData.add(ApmVenueCenterBean.toEntity())
        requireView().findViewById<RecyclerView>(R.id.home_page_venue_rv_content).visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.home_page_venue_line_empty).visibility =
            View.GONE


        // On the first load the adapter is created with the current appointId and attached to the
        // RecyclerView together with its layout manager.
        if (venueCenterAdapter == null) {
            venueCenterAdapter =
                ApmVenueCenterAdapter(getmActivity(), data = listData).apply {
                    setAppointId(appointId);
                }

            // The list never scrolls by itself, and nested scrolling is turned off below it.
            val layoutManager = object : LinearLayoutManager(getmActivity()) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

            val rv = requireView().findViewById<RecyclerView>(R.id.home_page_venue_rv_content)
            rv.setHasFixedSize(true)
            rv.isNestedScrollingEnabled = false
            rv.layoutManager = layoutManager
            rv.adapter = venueCenterAdapter

        } else {
            // On later loads the old rows are cleared, the new list is set and the whole list is
            // redrawn before it jumps back to the top.
            venueCenterAdapter?.getData()?.clear()
            venueCenterAdapter?.setData(listData)
            venueCenterAdapter?.notifyDataSetChanged()

            //让列表滚动到顶部
            requireView().findViewById<RecyclerView>(R.id.home_page_venue_rv_content)
                .scrollToPosition(0);
        }
    }


    /**
     * Uses only the first two banners, and the caller guarantees there are at least two. Any
     * further items are ignored.
     */
    private fun initBannerImg(list: ArrayList<ApmBannerBean>) {
        // Nothing is bound when the fragment has no context.
        context?.let { ctx ->
            requireView().findViewById<ImageView>(R.id.home_page_venue_banner1).setOnClickListener {
                activity?.apply {
                    JumpToAgreementUtil.jumpH5Web(
                        this, H5BrowserEntity(list.get(0).link)
                    );
                }
            }

            requireView().findViewById<ImageView>(R.id.home_page_venue_banner2).setOnClickListener {
                activity?.apply {
                    JumpToAgreementUtil.jumpH5Web(
                        this, H5BrowserEntity(list.get(1).link)
                    );
                }
            }

            // Two banners share the screen width less 48dp, and their height keeps a 162:64 ratio.
            // For a 1080px screen at density 3, 48dp is 144px, so the width is 468 and the height
            // is 468*64/162 = 184 after integer division.
            val width = (ScreenUtils.getAppScreenWidth() - XesDisplayUtil.dp2px(48f)) / 2
            val height = width * 64 / 162

            println(">>>timg bannerWidth" + width + " picHeight" + height)

            requireView().findViewById<ImageView>(R.id.home_page_venue_banner1)
                .apply {
                    // The cast requires the image's parent to be a LinearLayout. Only the height
                    // changes, and the width stays as the layout defines it.
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                        this.height = height
                    }
                    // Loads the first banner with 8dp rounded corners and passes 0 as errorResId.
                    XesImageLoader.loadRoundCornerImageWithError(
                        this,
                        ctx,
                        list.get(0).img_url,
                        XesDisplayUtil.dp2px(8f),
                        errorResId = 0
                    )
                }

            // Sizes and loads the second banner the same way as the first.
            requireView().findViewById<ImageView>(R.id.home_page_venue_banner2)
                .apply {
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                        this.height = height
                    }
                    XesImageLoader.loadRoundCornerImageWithError(
                        this,
                        ctx,
                        list.get(1).img_url,
                        XesDisplayUtil.dp2px(8f),
                        errorResId = 0
                    )
                }
        }
    }

}
