package com.melsanor.app.lib.language

import android.app.Application
import com.melsanor.app.lib.utils.AppGlobals

object AppUtil {

    /** The running Application; throws if there is none yet. */
    @JvmStatic
    fun getApplication(): Application = AppGlobals.get()!!
}
