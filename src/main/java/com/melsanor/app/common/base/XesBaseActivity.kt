package com.melsanor.app.common.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.greenrobot.eventbus.EventBus

/**
 * Activity 基类：可选 EventBus 注册（useEvent），以及一个代码构建的加载框。
 * 不设置布局，子类在 super.onCreate 之后自行 setContentView。
 */
open class XesBaseActivity : AppCompatActivity() {

    private var loadingDialog: Dialog? = null
    private var loadingText: TextView? = null

    /**
     * 返回 true 时在 onCreate 注册、onDestroy 注销 EventBus
     */
    open fun useEvent(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (useEvent() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        if (useEvent() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
    }

    /**
     * 显示加载框，msg 为空时只显示进度圈
     */
    fun showDialogLoading(msg: String) {
        if (isFinishing) return
        val dialog = loadingDialog ?: createLoadingDialog().also { loadingDialog = it }
        loadingText?.text = msg
        loadingText?.visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
        if (!dialog.isShowing) dialog.show()
    }

    /**
     * 关闭加载框
     */
    fun dismissDialogLoading() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }

    private fun createLoadingDialog(): Dialog {
        val padding = dp(20f)
        val text = TextView(this).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            gravity = Gravity.CENTER
            setPadding(0, dp(10f), 0, 0)
        }
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            minimumWidth = dp(100f)
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#B3000000"))
                cornerRadius = dp(8f).toFloat()
            }
            addView(ProgressBar(this@XesBaseActivity))
            addView(text)
        }
        loadingText = text
        return Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(content)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
