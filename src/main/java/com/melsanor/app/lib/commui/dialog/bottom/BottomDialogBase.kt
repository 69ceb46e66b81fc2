/*
 * Base for dialogs that slide up from the bottom at full width: the subclass builds its content in
 * onCreate, called from the constructor, then the window is pinned to the bottom.
 */
package com.melsanor.app.lib.commui.dialog.bottom

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.melsanor.app.lib.commui.R

/**
 * 底部弹框基类：构造时即调用 onCreate()（子类在其中 setContentView），
 * 因此调用方可以在 show() 之前填充内容；窗口贴底、宽度铺满、底部滑入动画。
 */
abstract class BottomDialogBase(context: Context) : Dialog(context, R.style.BottomDialogStyle) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Runs during base-class construction, before the subclass's property initializers, so
        // onCreate cannot rely on them.
        onCreate()
        window?.let { window ->
            window.decorView.setPadding(0, 0, 0, 0)
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            params.windowAnimations = R.style.dialog_anim_bottom
            window.attributes = params
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    /**
     * 设置内容布局与监听（与 Dialog.onCreate(Bundle) 无关）
     */
    protected abstract fun onCreate()
}
