package com.melsanor.app.lib.util

import android.content.res.Resources
import android.util.DisplayMetrics
import com.melsanor.app.lib.utils.AppGlobals

object ScreenUtils {

    /** Width in pixels of the window area the app gets. */
    @JvmStatic
    fun getAppScreenWidth(): Int = displayMetrics().widthPixels

    /** Height in pixels of the window area the app gets. */
    @JvmStatic
    fun getAppScreenHeight(): Int = displayMetrics().heightPixels

    private fun displayMetrics(): DisplayMetrics =
        (AppGlobals.get()?.resources ?: Resources.getSystem()).displayMetrics
}
