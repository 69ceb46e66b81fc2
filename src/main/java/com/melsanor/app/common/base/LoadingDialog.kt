/*
 * Builds a modal loading dialog in code: a spinner above an optional message, on a rounded
 * semi-transparent black panel inside a transparent window. The view tree is built once in init.
 * show(msg) only updates the text and shows the dialog if it is not already showing, so repeated
 * calls just change the message.
 */
package com.melsanor.app.common.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 代码构建的加载框（进度圈 + 可选文字），不可取消；XesBaseActivity 与 BaseVmFragment 共用。
 */
class LoadingDialog(context: Context) : Dialog(context) {

    private val text = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        gravity = Gravity.CENTER
        setPadding(0, dp(10f), 0, 0)
    }

    init {
        val padding = dp(20f)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            minimumWidth = dp(100f)
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#B3000000"))
                cornerRadius = dp(8f).toFloat()
            }
            addView(ProgressBar(context))
            addView(text)
        }
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(content)
        // Neither back nor an outside touch closes the dialog, so its owner must call dismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Clears the default window background so only the rounded panel shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** 显示加载框，msg 为空时只显示进度圈 */
    fun show(msg: String?) {
        text.text = msg ?: ""
        // Example: show(null) or show("") hides the text and leaves only the spinner, while
        // show("Loading") shows the text.
        text.visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Calls Dialog.show() with no argument, not this overload.
        if (!isShowing) show()
    }

    /**
     * Converts dp to whole pixels, truncating; for example, 20dp at density 2.0 gives 40 px.
     */
    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()
}
