package com.melsanor.app.common.base.sharedata

import android.content.Context
import android.content.SharedPreferences
import com.melsanor.app.lib.utils.AppGlobals

/**
 * Key-value storage on SharedPreferences, in two files chosen by mode:
 * SHAREDATA_NOT_CLEAR is kept across logins (privacy consent, push prompt),
 * SHAREDATA_USER belongs to the current user (token, user info) and becomes that user's own file
 * once initUserSP(uid) has run. The uid is kept, so the same file is used after a restart.
 *
 * The preferences are looked up from AppGlobals.get() on every call, never held, so a new
 * Application (a new process, or a test) always gets its own files. Without an Application,
 * reads return the default and writes are dropped.
 */
class ShareDataManager private constructor() {

    companion object {
        /** Survives logout and user switches. */
        const val SHAREDATA_NOT_CLEAR = 1

        /** Data of the current user. */
        const val SHAREDATA_USER = 2

        private const val SP_NAME_NOT_CLEAR = "sharedata_not_clear"
        private const val SP_NAME_USER = "sharedata_user"

        /** Key in the SHAREDATA_NOT_CLEAR file under which the current uid is kept. */
        private const val KEY_CURRENT_UID = "sharedata_current_uid"

        private val sInstance = ShareDataManager()

        @JvmStatic
        fun getInstance(): ShareDataManager = sInstance
    }

    /**
     * Switches SHAREDATA_USER to the file of this user and keeps the uid for later runs.
     * commit() so that the switch is on disk before the login data is written.
     */
    fun initUserSP(uid: String) {
        getSP(SHAREDATA_NOT_CLEAR)?.edit()?.putString(KEY_CURRENT_UID, uid)?.commit()
    }

    fun getString(key: String, def: String, mode: Int): String {
        return getSP(mode)?.getString(key, def) ?: def
    }

    fun getInt(key: String, def: Int, mode: Int): Int {
        return getSP(mode)?.getInt(key, def) ?: def
    }

    fun getBoolean(key: String, def: Boolean, mode: Int): Boolean {
        return getSP(mode)?.getBoolean(key, def) ?: def
    }

    fun put(key: String, value: String, mode: Int) {
        getSP(mode)?.edit()?.putString(key, value)?.apply()
    }

    fun put(key: String, value: Int, mode: Int) {
        getSP(mode)?.edit()?.putInt(key, value)?.apply()
    }

    fun put(key: String, value: Boolean, mode: Int) {
        getSP(mode)?.edit()?.putBoolean(key, value)?.apply()
    }

    private fun getSP(mode: Int): SharedPreferences? {
        val app = AppGlobals.get() ?: return null
        val name = when (mode) {
            SHAREDATA_USER -> userSPName(app)
            else -> SP_NAME_NOT_CLEAR
        }
        return app.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    /** "sharedata_user" before any login, "sharedata_user_<uid>" once initUserSP(uid) has run. */
    private fun userSPName(context: Context): String {
        val uid = context.getSharedPreferences(SP_NAME_NOT_CLEAR, Context.MODE_PRIVATE)
            .getString(KEY_CURRENT_UID, "")
        return if (uid.isNullOrEmpty()) SP_NAME_USER else SP_NAME_USER + "_" + uid
    }
}
