/*
 * Removes every ' ' from typed or pasted text; other whitespace stays, and returning null keeps
 * input that has no space unchanged.
 */
package com.melsanor.app.lib.commui.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * 输入过滤：去掉空格
 */
class SpaceFilter : InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val input = source?.subSequence(start, end) ?: return null
        if (!input.contains(' ')) return null
        return input.toString().replace(" ", "")
    }
}
