package com.melsanor.app.lib.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object XesStatusBar {

    /**
     * Colours the status bar of activity.
     *
     * @param darkText dark icons and text on the status bar (for light colours such as white)
     * @param color status bar colour, e.g. Color.WHITE or -1
     * @param translucent true lays the content out under a transparent status bar, and color is
     * then not used
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setStatusBar(activity: Activity, darkText: Boolean, color: Int, translucent: Boolean) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val decorView = window.decorView
        var flags = decorView.systemUiVisibility
        val layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = if (translucent) flags or layoutFlags else flags and layoutFlags.inv()
        flags = if (darkText) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decorView.systemUiVisibility = flags
        window.statusBarColor = if (translucent) Color.TRANSPARENT else color
    }
}
