/*
 * Holds two child fragments, one for venue courses and one for online courses, in one container
 * and shows one of them at a time according to HomeConstants.isShowVenue(). initData sets the
 * loaded flag and reads ymd and appointId from the arguments; when ymd is non-empty, it creates
 * both children and picks the visible one. Callers outside use init, showOrHideFragment,
 * requestApmCenterList and hideAllFragment. Calls made before initData are dropped unless
 * isFirstJoin is true. All but init also return early while either child is null, and a refresh is
 * sent only to the child that matches the flag.
 */
package com.melsanor.app.business.home.main

import android.os.Bundle
import android.util.Log
import com.melsanor.app.business.R
import com.melsanor.app.common.base.BaseLazyFragment
import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.lib.interfaces.route.HomeConstants

class HomeOVFragment : BaseLazyFragment<BaseViewModel>() {
    private var venueFragment: HomeVenueFragment? = null
    private var onlineFragment: HomeOnlineFragment? = null
    private val TAG: String = HomeConstants.HOME_LOG_TAG + "-ov"

    //是否第一次进入
    private var hasBeenLoadedOnce: Boolean = false
    private var ymd: String = ""
    private var appointId: String = ""
    override fun getLayoutId(): Int {
        return R.layout.layout_home_ov_fragment
    }

    /**
     * Creates both children only once, each with its own copy of appointId and ymd. Because of the
     * null check below, later calls with other values neither rebuild the children nor update
     * their arguments, and this.ymd is left unchanged.
     */
    fun init(appointId: String, ymd: String, isFirstJoin: Boolean = false) {
        val isShowVenue = HomeConstants.isShowVenue()
        if (!isFirstJoin){
            if (!hasBeenLoadedOnce){
                Log.d(TAG, "init 首次进入,无需刷新  ${isShowVenue}")
                return
            }
            Log.d(TAG, "init 开始刷新 ${this.ymd} ${isShowVenue}")
        }
        if (venueFragment == null && onlineFragment == null){
            val beginTransaction = childFragmentManager.beginTransaction()
            venueFragment = HomeVenueFragment()
            val bundleVenue = Bundle()
            bundleVenue.putString("appointId", appointId)
            bundleVenue.putString("ymd",ymd)
            venueFragment!!.arguments = bundleVenue
            // Both children go into the same container, so they overlap, and showOrHideFragment or
            // hideAllFragment decides which one is visible.
            beginTransaction.add(R.id.home_ov_root_venue, venueFragment!!)

            onlineFragment = HomeOnlineFragment()
            val bundleOnline = Bundle()
            bundleOnline.putString("appointId", appointId)
            bundleOnline.putString("ymd",ymd)
            onlineFragment!!.arguments = bundleOnline
            beginTransaction.add(R.id.home_ov_root_venue, onlineFragment!!)
            beginTransaction.commit()
        }
    }

    /**
     * 隐藏或显示
     * 场馆课和线上课fragment的切换
     */
    fun showOrHideFragment(isFirstJoin: Boolean = false) {
        val isShowVenue = HomeConstants.isShowVenue()
        if (!isFirstJoin){
            if (!hasBeenLoadedOnce){
                Log.d(TAG, "showOrHideFragment 首次进入,无需刷新  ${isShowVenue}")
                return
            }
            Log.d(TAG, "showOrHideFragment  开始刷新 ${this.ymd}  ${isShowVenue}")
        }
        // Skipped while either child is missing, for example when initData saw an empty ymd and
        // init was never run.
        if (fraHasNotInit()){
            Log.d(TAG, "showOrHideFragment  fra均为空 ${this.ymd}  ${isShowVenue}")
            return
        }
        val beginTransaction = childFragmentManager.beginTransaction()
        if (isShowVenue) {
            beginTransaction.show(venueFragment!!).hide(onlineFragment!!).commit()
        } else {
            beginTransaction.show(onlineFragment!!).hide(venueFragment!!).commit()
        }
    }

    /**
     * 主动刷新场馆课或线上课列表
     */
    fun requestApmCenterList(appointId: String, ymd: String) {
        val isShowVenue = HomeConstants.isShowVenue()
        // Unlike init and showOrHideFragment, this method has no first-join bypass, so calls made
        // before initData are dropped.
        if (!hasBeenLoadedOnce){
            Log.d(TAG, "requestApmCenterList 首次进入,无需刷新  ${isShowVenue}")
            return
        }
        Log.d(TAG, "requestApmCenterList  开始刷新 ${this.ymd}  ${isShowVenue}")
        if (fraHasNotInit()){
            Log.d(TAG, "requestApmCenterList  fra均为空 ${this.ymd}  ${isShowVenue}")
            return
        }

        // Only the child that matches the current flag is asked to reload, with ymd passed before
        // appointId as the child methods expect.
        if (isShowVenue) {
            venueFragment!!.requestApmOfflineCenterList(ymd, appointId)
        } else {
            onlineFragment!!.requestApmOnlineCenterList(ymd, appointId)
        }
    }

    /**
     * 按isShowVenue显示其中一个fragment，隐藏另一个
     */
    fun hideAllFragment(isShowVenue: Boolean) {
        // Unlike showOrHideFragment, this takes the flag from the caller and does not check
        // hasBeenLoadedOnce, only that both children exist.
        if (fraHasNotInit()){
            Log.d(TAG, "调用了hideAllFragment 当前fra均为空-${ymd}-${isShowVenue}")
            return
        }
        Log.d(TAG, "调用了hideAllFragment-${ymd}-${isShowVenue}")
        val beginTransaction = childFragmentManager.beginTransaction()
        if (isShowVenue) {
            beginTransaction.show(venueFragment!!).hide(onlineFragment!!).commit()
        } else {
            beginTransaction.show(onlineFragment!!).hide(venueFragment!!).commit()
        }
    }

    private fun fraHasNotInit():Boolean{
        return venueFragment == null || onlineFragment == null
    }

    /**
     * Sets the loaded flag first, so the guarded methods accept calls from here on, then reads the
     * arguments and uses empty strings for missing ones.
     */
    override fun initData() {
        hasBeenLoadedOnce = true
        ymd = arguments?.getString("ymd", "") ?: ""
        appointId = arguments?.getString("appointId", "") ?: ""
        val isShowVenue = HomeConstants.isShowVenue()
        Log.d(TAG, "initData appointId:${appointId}  ymd:${ymd}  isShowVenue:${isShowVenue}")
        // With an empty ymd no child is created, and the other methods keep returning early until
        // a later init call builds the children.
        if (ymd.isNotEmpty()){
            init(appointId, ymd, true)
            showOrHideFragment(true)
        }
    }

    override fun onInvisible() {
    }
}
