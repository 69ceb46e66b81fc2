package com.melsanor.app.lib.utils

import android.content.res.Resources

object XesDisplayUtil {

    /** dp in pixels for the screen density, rounded: dp2px(16f) is 48 at density 3. */
    @JvmStatic
    fun dp2px(dp: Float): Int {
        val density = (AppGlobals.get()?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
}
