/*
 * Overlay that shows a spinner while data loads and a message with a retry button when loading
 * fails, switching between them by visibility. Callers call showErrorView on failure; the retry
 * button brings the spinner back and runs the callback from the latest showErrorView, which may
 * show the error again.
 */
package com.melsanor.app.lib.commui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.melsanor.app.business.R

/**
 * 加载状态 View：子 View 在代码中创建，包括加载中（进度圈）与加载失败（提示文案、"重新加载"按钮）。
 * 初始为加载中；showErrorView 切到失败状态，点击重新加载后回到加载中并执行 retry。
 */
class LoadStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Replaced on each showErrorView; null makes retry only bring back the spinner.
     */
    private var retry: (() -> Unit)? = null

    private val loadingView = ProgressBar(context)

    private val errorText = TextView(context).apply {
        setTextColor(Color.parseColor("#999999"))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        gravity = Gravity.CENTER
    }

    private val retryButton = Button(context).apply {
        text = "重新加载"
    }

    private val errorView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Hidden at first, so the spinner is the starting state.
        visibility = View.GONE
    }

    init {
        // A background from the layout is kept; white is only the fallback that covers the content
        // beneath.
        if (background == null) setBackgroundColor(Color.WHITE)
        // 盖住下层内容，避免点击穿透
        isClickable = true

        errorText.setPadding(dp(24f), dp(12f), dp(24f), dp(16f))
        retryButton.setOnClickListener { onRetryClick() }
        errorView.addView(errorText, wrapContent())
        errorView.addView(retryButton, wrapContent())

        addView(
            loadingView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            )
        )
        addView(
            errorView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            )
        )
    }

    /**
     * 显示加载失败。文案取 msg / errorMsg / message 中第一个非空者，都为空时用默认提示；
     * 不显示图片（调用方都传 imgRes 0）；点击"重新加载"隐藏失败状态并执行 retry。
     */
    fun showErrorView(
        imgRes: Int = 0,
        msg: String? = null,
        errorMsg: String? = null,
        message: String? = null,
        retry: (() -> Unit)? = null
    ) {
        this.retry = retry
        // The elvis chain skips only null: msg = "" wins and leaves the text empty, while all
        // three null use the string resource.
        errorText.text = msg ?: errorMsg ?: message ?: context.getString(R.string.study_center_data_error)
        loadingView.visibility = View.GONE
        errorView.visibility = View.VISIBLE
    }

    private fun onRetryClick() {
        errorView.visibility = View.GONE
        // The spinner shows before retry runs, so a retry that fails at once can call
        // showErrorView and still end in the error state.
        loadingView.visibility = View.VISIBLE
        retry?.invoke()
    }

    private fun wrapContent() = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )

    /**
     * Truncates, e.g. 12dp at density 2.625 is 31.5px, giving 31.
     */
    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
