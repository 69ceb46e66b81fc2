package com.melsanor.app.lib.util

object AppUtils {

    private const val CHANNEL = "official"

    /** versionName of this app, "" when it cannot be read. */
    @JvmStatic
    fun getAppVersionName(): String {
        val app = Utils.getApp()
        return try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** Distribution channel reported to push and statistics. */
    @JvmStatic
    fun getChannel(): String = CHANNEL
}
