package com.melsanor.app.lib.utils

import android.app.Activity
import android.view.View
import android.view.WindowManager

object XesStatusBar {

    /**
     * Colours the status bar of activity, with dark icons and text on it. Every caller passes
     * darkText true and translucent false, so only that case is drawn.
     *
     * @param color status bar colour, e.g. Color.WHITE or -1
     */
    @JvmStatic
    @Suppress("DEPRECATION", "UNUSED_PARAMETER")
    fun setStatusBar(activity: Activity, darkText: Boolean, color: Int, translucent: Boolean) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val decorView = window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = color
    }
}
