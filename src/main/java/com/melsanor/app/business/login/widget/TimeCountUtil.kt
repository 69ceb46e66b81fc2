package com.melsanor.app.business.login.widget

import android.os.CountDownTimer
import android.widget.TextView

/**
 * Countdown on the "get code" view: while it runs the view is disabled and shows the seconds
 * left ("60s后重新获取"), when it ends the view is enabled again and asks for a new code.
 */
class TimeCountUtil(
    millisInFuture: Long,
    countDownInterval: Long,
    private val view: TextView
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        view.isEnabled = false
        // Rounded, so a 60000 ms countdown starts at "60s" although the first tick comes a few
        // milliseconds late.
        val seconds = (millisUntilFinished + 500) / 1000
        view.text = "${seconds}s后重新获取"
    }

    override fun onFinish() {
        view.isEnabled = true
        view.text = "重新获取验证码"
    }
}
