/*
 * Plain dialog with no title bar and a transparent window, so only the content the caller sets is
 * drawn.
 */
package com.melsanor.app.lib.commui.baseview.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window

/**
 * 普通弹框：无标题、窗口背景透明，内容由调用方 setContentView。
 */
open class BaseDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
