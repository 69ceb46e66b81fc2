package com.melsanor.app.common.user

import android.app.Application
import com.google.gson.Gson
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.lib.utils.AppGlobals

/**
 * The logged-in user. It is kept as JSON under "user_info" in ShareDataManager.SHAREDATA_USER and
 * cached in memory; the cache belongs to the Application it was read for, so a new Application
 * reads the store again.
 */
class UserInfoBll private constructor() {

    companion object {
        private const val KEY_USER_INFO = "user_info"

        @JvmField
        val instance = UserInfoBll()

        @JvmStatic
        fun getInstance() = instance
    }

    private val gson = Gson()
    private var userBean: UserBean? = null
    private var cacheLoaded = false
    private var cacheApp: Application? = null

    /**
     * Whether the login screen should just close after a login (true) instead of opening the home
     * screen. Written with setFinishLogin.
     */
    var finishLoginValue = false
        private set

    fun setFinishLogin(b: Boolean) {
        finishLoginValue = b
    }

    /** True when no user is stored or the stored user has no token. */
    val isGuest: Boolean
        get() = getUserInfoEntity()?.token.isNullOrEmpty()

    @Synchronized
    fun getUserInfoEntity(): UserBean? {
        val app = AppGlobals.get()
        if (cacheLoaded && cacheApp === app) {
            return userBean
        }
        val json = ShareDataManager.getInstance()
            .getString(KEY_USER_INFO, "", ShareDataManager.SHAREDATA_USER)
        userBean = if (json.isEmpty()) {
            null
        } else {
            try {
                gson.fromJson(json, UserBean::class.java)
            } catch (e: Exception) {
                null
            }
        }
        cacheApp = app
        cacheLoaded = true
        return userBean
    }

    /** Stores the user (null clears it). */
    @Synchronized
    fun saveUserInfo(user: UserBean?) {
        val json = if (user == null) "" else gson.toJson(user)
        ShareDataManager.getInstance().put(KEY_USER_INFO, json, ShareDataManager.SHAREDATA_USER)
        userBean = user
        cacheApp = AppGlobals.get()
        cacheLoaded = true
    }
}
