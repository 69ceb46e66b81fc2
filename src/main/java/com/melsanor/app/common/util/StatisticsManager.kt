/*
 * Reports device and live-layout data to Bugly as caught exceptions tagged with the user's phone.
 * deviceInfoFirstUpload compares the current userId with the one stored under
 * "device_info_first_upload" in a store marked not to be cleared. Only when they differ does it
 * save the new id and post a report, so repeated calls for the same user post nothing. All callers
 * share one lazily created instance.
 */
package com.melsanor.app.common.util

import android.util.Log

import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.user.UserInfoBll
import com.tencent.bugly.crashreport.CrashReport

class StatisticsManager {
    private val TAG = "StatisticsManager"
    companion object {
        /**
         * Created on first access under a lock, so concurrent callers get the same instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { StatisticsManager() }
    }

    fun deviceInfoFirstUpload() {
        val userInfoEntity = UserInfoBll.instance.getUserInfoEntity()
        val userId = userInfoEntity?.userId ?: ""
        val shareDataManager = ShareDataManager.getInstance()
        val oldUserId = shareDataManager.getString("device_info_first_upload", "", ShareDataManager.SHAREDATA_NOT_CLEAR)

        //设置缓存
        if (oldUserId != userId) {
            Log.d(TAG, "设备第一次进入,已上传 userId："+userId+"   oldUserId："+oldUserId)
            shareDataManager.put("device_info_first_upload", userId, ShareDataManager.SHAREDATA_NOT_CLEAR)
            statisticalModels()
        }else{
            Log.d(TAG, "设备已进入过,未上传 userId："+userId+"   oldUserId："+oldUserId)
        }
    }

    /**
     * 统计机型信息
     */
    private fun statisticalModels(){
        // Nothing to report without stored user info, as after a logout.
        val userInfoEntity = UserInfoBll.instance.getUserInfoEntity() ?: return
        val phone = userInfoEntity.phone
        //设置用户标识
        CrashReport.setUserId(phone)
        //异常消息上报方法统计设备信息
        CrashReport.postCatchedException(Exception(phone +" ：统计机型"))
    }

    /**
     * Sets the phone as the Bugly user id, then posts the tag text as a caught exception, so the
     * layout data appears among that user's reports.
     */
    fun whLiveErrorUpload(tag:String) {
        val userInfoEntity = UserInfoBll.instance.getUserInfoEntity()
        val phone = userInfoEntity!!.phone
        //设置用户标识
        CrashReport.setUserId(phone)
        //异常消息上报方法统计设备信息
        CrashReport.postCatchedException(Exception(phone +" 直播布局数据上传\n "+tag))
    }

}
