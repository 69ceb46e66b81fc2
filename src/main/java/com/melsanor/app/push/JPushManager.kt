/*
 * Connects the JPush SDK to the app and turns a tapped push message into a destination screen.
 * configure() starts the SDK and asks for a push token, and the configured flag makes later calls
 * return early. A notification entry activity calls jumpToMain with the message id and the extra
 * JSON. That call parses the JSON into the companion's shared extraEntity, opens the launch screen
 * and finishes the caller. Later, onResume waits until the activity's message queue is idle, then
 * reads extraEntity and opens the course plan list, an internal web page or the external browser.
 * onCreate clears existing notifications and may ask the user to turn notifications on.
 */
package com.melsanor.app.push

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AlertDialog
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.ups.JPushUPSManager
import cn.jpush.android.ups.TokenResult
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.util.AndroidFileUtils
import com.melsanor.app.common.util.JumpToAgreementUtil
import com.melsanor.app.lib.language.AppUtil
import com.melsanor.app.lib.util.AppUtils
import com.melsanor.app.lib.util.GsonUtils
import com.melsanor.app.lib.util.NotificationUtils
import com.melsanor.app.lib.util.Utils
import com.melsanor.app.push.entity.JCourseDetail
import com.melsanor.app.push.entity.JExternalBrowser
import com.melsanor.app.push.entity.JExtraEntity
import com.melsanor.app.push.entity.JInternalBrowser
import java.lang.ref.WeakReference

/**
 * @desc： 1 处理极光消息
 *       2 避免重复配置
 *       3 管理页面资源
 *       4 检查是否需要push设置
 */
class JPushManager {
    private val TAG = "JPushManager"

    /**
     * Set only after initialize and register have both returned. The token arrives later through a
     * callback, so true means registration was requested, not that a token exists.
     */
    var configured: Boolean = false

    fun configure() {
        if (configured) {
            return
        }

        initialize()

        register()

        configured = true
    }

    /**
     * Uses the application context, so the SDK is not tied to any activity. Debug mode is off and
     * the channel comes from AppUtils.getChannel().
     */
    private fun initialize() {
        Log.d(TAG, "极光开始初始化");
        val app = Utils.getApp();
        JPushInterface.setDebugMode(false)
        JPushInterface.setChannel(app, AppUtils.getChannel())
        JPushInterface.init(app)
    }

    /**
     * Handles the result the same way as register: returnCode 0 counts as success and the reported
     * token goes to tryUpdateDeviceToken. Any other code is only logged.
     */
    private fun unRegister() {
        JPushUPSManager.unRegisterToken(AppUtil.getApplication().getApplicationContext()) { tokenResult: TokenResult ->
            if (tokenResult.returnCode == 0) {
                Log.d(TAG, "极光取消注册成功 token:" + tokenResult.token)
                tryUpdateDeviceToken(tokenResult.token)
            } else {
                Log.d(TAG, "极光取消注册失败 token:" + tokenResult.token)
            }
        }
    }

    /**
     * Requests a token with the app key from BuildConfig. On returnCode 0 the token goes to
     * tryUpdateDeviceToken; any other result is only logged.
     */
    private fun register() {
        JPushUPSManager.registerToken(
            AppUtil.getApplication().getApplicationContext(),
            BuildConfig.J_APP_KEY,
            null,
            null
        ) { tokenResult: TokenResult ->
            if (tokenResult.returnCode == 0) {
                Log.d(TAG, "极光注册成功 token:" + tokenResult.token)
                tryUpdateDeviceToken(tokenResult.token)
            } else {
                Log.d(TAG, "极光注册失败 token:" + tokenResult.token)
            }
        }
    }

    /**
     * Clears the badge and delivered notifications first, then decides whether to show the
     * enable-notifications prompt.
     */
    fun onCreate(ref: WeakReference<Activity>) {
        clearNotification(ref)

        checkIsFirstInstallAppMark(ref)
    }


    fun onResume(ref: WeakReference<Activity>) {
        // The idle handler delays the jump until the calling thread's queue has no pending
        // messages. Returning false removes the handler after one run, so each onResume makes at
        // most one navigation attempt.
        Looper.myQueue().addIdleHandler {
            jumpToNotificationAct(ref)

            false
        }
    }

    private fun checkIsFirstInstallAppMark(ref: WeakReference<Activity>) {
        // The flag is stored with SHAREDATA_NOT_CLEAR and defaults to false, so the prompt can
        // appear on first launch. Only the dialog's cancel button sets it, and after that the
        // prompt never shows again.
        if (ShareDataManager.getInstance()
                .getBoolean("whether_to_cancel_the_push_setting_dialog", false, ShareDataManager.SHAREDATA_NOT_CLEAR)
        ) {
            Log.d(TAG, "checkIsFirstInstallAppMark 已经取消过推送通知提醒")
            return
        }

        checkNotifaction(ref)
    }

    private fun checkNotifaction(ref: WeakReference<Activity>) {
        // The dialog is built only when notifications are currently off.
        if (NotificationUtils.areNotificationsEnabled()) {
            return
        }

        val ctx = ref.get()!!
        val dialog =
            AlertDialog.Builder(ctx)
                .setTitle("提示")
                .setMessage("检测到App通知为关闭状态，打开后将有助于接收上课提醒等重要消息")
                .setNegativeButton(
                    "取消",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog!!.cancel()
                            // Only declining saves the flag. Tapping the open button leaves it
                            // false, so the prompt returns on a later onCreate if notifications
                            // are still off.
                            ShareDataManager.getInstance().put(
                                "whether_to_cancel_the_push_setting_dialog",
                                true,
                                ShareDataManager.SHAREDATA_NOT_CLEAR
                            )
                        }
                    }
                )
                .setPositiveButton(
                    "去打开",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog!!.cancel()
                            NotificationUtils.openPush()
                        }
                    }
                )
                .create()
        dialog.show()
        // AlertDialog creates its buttons when it is shown, so the colours can only be set after
        // show().
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK)
    }

    /**
     * Runs on every onCreate, so notifications that were already delivered are removed when the
     * screen opens.
     */
    private fun clearNotification(ref: WeakReference<Activity>) {
        JPushInterface.setBadgeNumber(ref.get(), -1)
        JPushInterface.clearAllNotifications(ref.get())
    }

    fun onStart(ref: WeakReference<Activity>) {
    }

    fun onStop(ref: WeakReference<Activity>) {

    }

    /**
     * Each branch returns without navigating if the activity has been collected, which leaves the
     * entity in place for a later resume. The browser branches clear the entity right after
     * opening the page. The course branch clears it only in onArrival, so a lost or interrupted
     * route keeps it for the next onResume.
     */
    private fun jumpToNotificationAct(ref: WeakReference<Activity>) {
        // A local val allows a smart cast to non-null, because the companion's var could change
        // between the check and its use.
        val extraEntity = extraEntity
        Log.d(TAG, "jumpToNotificationAct extraEntity ${extraEntity}")
        if (extraEntity != null) {
            when (extraEntity.type) {
                JExtraType.CourseDetail -> {
                    val activity = ref.get() ?: return
                    ARouter.getInstance()
                        .build("/study/planlist_activity")
                        .withString("lesson_id", extraEntity.content)
                        .navigation(activity, object : NavigationCallback {
                            override fun onFound(postcard: Postcard) {
                                Log.d("JPushManager", "planlist 找到了")
                            }

                            override fun onLost(postcard: Postcard) {
                                Log.d("JPushManager", "planlist 找不到了")
                            }

                            override fun onArrival(postcard: Postcard) {
                                Log.d("JPushManager", "planlist 跳转完了")
                                JPushManager.extraEntity = null
                            }

                            override fun onInterrupt(postcard: Postcard) {
                                Log.d("JPushManager", "planlist 被拦截了")
                            }

                        })

                    Log.d("JPushManager", "planlist 开始跳转")
                }

                JExtraType.ExternalBrowser -> {
                    val activity = ref.get() ?: return
                    AndroidFileUtils.openExternalBrowser(activity, extraEntity.content)
                    JPushManager.extraEntity = null
                }

                JExtraType.InternalBrowser -> {
                    val activity = ref.get() ?: return
                    JumpToAgreementUtil.jumpWeb(
                        activity,
                        extraEntity.content,
                    )
                    JPushManager.extraEntity = null
                }

            }
        }
    }

    /**
     * extraEntity lives in the companion so the static jumpToMain can write it and the singleton's
     * jumpToNotificationAct can read it. The synchronized lazy creates at most one instance.
     */
    companion object {
        val instance: JPushManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { JPushManager() }

        // 暂存数据，因为处理跳转到某个页面时，需要先打开mainactivity再跳转
        // 因此需要标记页面或跳转的资源
        var extraEntity: JExtraEntity? = null

        // 预处理数据
        fun jumpToMain(ref: WeakReference<Activity>, msgId: String, extra: String) {
            // Clearing the entity here stops an old target from being reused. The launch screen
            // still opens without any follow-up jump.
            if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(extra)) {
                extraEntity = null

                jumpToMain(ref)

                return
            }

            // Matching is done by substring on the raw JSON, and the first match wins, checked in
            // the order course_detail, internal_browser, external_browser. For example,
            // {"internal_browser":"x"} fails the first test and is parsed as JInternalBrowser,
            // which stores InternalBrowser with content "x". A string that contains
            // "course_detail" anywhere, even inside a value, takes the first branch.
            if (extra.contains("course_detail"))
            {
                val detail = GsonUtils.fromJson(extra, JCourseDetail::class.java)
                extraEntity = JExtraEntity(JExtraType.CourseDetail, detail.course_detail)
            }else if (extra.contains("internal_browser"))
            {
                val detail = GsonUtils.fromJson(extra, JInternalBrowser::class.java)
                extraEntity = JExtraEntity(JExtraType.InternalBrowser, detail.internal_browser)
            }else if (extra.contains("external_browser"))
            {
                val detail = GsonUtils.fromJson(extra, JExternalBrowser::class.java)
                extraEntity = JExtraEntity(JExtraType.ExternalBrowser, detail.external_browser)
            }else
            {
                extraEntity = null
            }

            jumpToMain(ref)
        }

        /**
         * Opens the launch activity from the calling activity. On arrival it finishes the caller,
         * and overridePendingTransition(0, 0) removes the closing animation, so the launch screen
         * appears to replace it.
         */
        private fun jumpToMain(ref: WeakReference<Activity>) {
            ARouter.getInstance()
                .build("/login/launch_activity")
                .navigation(ref.get(), object : NavigationCallback {
                    override fun onFound(postcard: Postcard) {
                        Log.d("JPushManager", "launch 找到了")
                    }

                    override fun onLost(postcard: Postcard) {
                        Log.d("JPushManager", "launch 找不到了")
                    }

                    override fun onArrival(postcard: Postcard) {
                        Log.d("JPushManager", "launch 跳转完了")
                        ref.get()?.finish()
                        ref.get()?.overridePendingTransition(0, 0)
                    }

                    override fun onInterrupt(postcard: Postcard) {
                        Log.d("JPushManager", "launch 被拦截了")
                    }

                })

            Log.d("JPushManager", "launch 开始跳转")
        }
    }

    private fun tryUpdateDeviceToken(deviceToken: String) {

    }

    /**
     * type is a plain constructor parameter, not a property, so the number is not stored.
     * jumpToNotificationAct matches on the constants themselves.
     */
    enum class JExtraType(type: Int) {
        CourseDetail(0),
        InternalBrowser(1),
        ExternalBrowser(2)
    }
}
