/*
 * Base activity that optionally registers itself with EventBus for its lifetime and owns one
 * lazily created LoadingDialog. The dialog is created on the first showDialogLoading call and then
 * reused. onDestroy dismisses and drops it, so it does not outlive the window.
 */
package com.melsanor.app.common.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.greenrobot.eventbus.EventBus

/**
 * Activity 基类：可选 EventBus 注册（useEvent），以及一个代码构建的加载框。
 * 不设置布局，子类在 super.onCreate 之后自行 setContentView。
 */
open class XesBaseActivity : AppCompatActivity() {

    private var loadingDialog: LoadingDialog? = null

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
        // Unregisters only while useEvent still returns true.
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
        // Once the activity is finishing, no dialog is created or shown.
        if (isFinishing) return
        (loadingDialog ?: LoadingDialog(this).also { loadingDialog = it }).show(msg)
    }

    /**
     * 关闭加载框
     */
    fun dismissDialogLoading() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }
}
