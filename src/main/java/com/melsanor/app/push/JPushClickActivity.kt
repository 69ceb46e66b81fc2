/*
 * Handles a tap on a push notification. It reads the message id and extras from the launching
 * intent, reports the open, then passes both values on to JPushManager.
 */
package com.melsanor.app.push

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.melsanor.app.common.base.XesBaseActivity
import java.lang.ref.WeakReference

class JPushClickActivity : XesBaseActivity() {
    private val TAG = "JpushClickActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push)
        handleOpenClick()
    }

    private fun handleOpenClick() {
        Log.d(TAG, "用户点击打开了通知")
        //消息id
        val msgId = intent.extras?.getString(JPushInterface.EXTRA_MSG_ID, "") ?: ""
        //extras 扩展字段
        val extras = intent.extras?.getString(JPushInterface.EXTRA_EXTRA, "") ?: ""
        Log.d(TAG, "msgId is $msgId")
        Log.d(TAG, "extra is $extras")
        // A missing extras bundle yields empty strings through the elvis fallback. With no message
        // id, nothing is reported or forwarded, and the activity stays on its own layout.
        if (TextUtils.isEmpty(msgId)) {
            return
        } else {
            JPushInterface.reportNotificationOpened(this, msgId, 0.toByte())
            JPushManager.jumpToMain(WeakReference(this), msgId, extras)
        }
    }
}
