package com.melsanor.app.business.login.business

import android.app.Activity
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.user.UserBean
import com.melsanor.app.common.user.UserInfoBll
import com.melsanor.app.lib.utils.XesDataBus

/**
 * What happens once the server has accepted a login.
 */
object LoginIn {

    /**
     * Keeps the user and its token (when isSave), so that UserInfoBll.isGuest turns false and later
     * requests and H5 pages carry the token, then posts the sticky "user_login_in_bus" that the
     * login screen observes. A null user changes nothing.
     *
     * @param type how the user logged in (1 = phone and SMS code)
     */
    @JvmStatic
    fun loginInfo(user: UserBean?, isSave: Boolean, activity: Activity, type: Int) {
        if (user == null) {
            return
        }
        if (isSave) {
            UserInfoBll.getInstance().saveUserInfo(user)
            ShareDataManager.getInstance()
                .put("token", user.token ?: "", ShareDataManager.SHAREDATA_USER)
        }
        XesDataBus.with("user_login_in_bus").setStickyData(true)
    }
}
