package com.melsanor.app.lib.util

import android.app.Application
import com.melsanor.app.lib.utils.AppGlobals

object Utils {

    /** The running Application; throws if there is none yet. */
    @JvmStatic
    fun getApp(): Application = AppGlobals.get()!!
}
