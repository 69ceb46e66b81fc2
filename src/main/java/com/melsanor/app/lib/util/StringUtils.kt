package com.melsanor.app.lib.util

object StringUtils {

    /** Length of cs, 0 for null. */
    @JvmStatic
    fun length(cs: CharSequence?): Int = cs?.length ?: 0
}
