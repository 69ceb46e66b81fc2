/*
 * Acts as the launch screen. Until the user accepts, each run shows a privacy panel whose text
 * holds two tappable agreement links; once accepted, it goes straight on to the home screen. The
 * choice is kept in ShareDataManager under SP_HAS_PRIVACY_SHOW_CLICK, and only
 * HAS_PRIVACY_SHOW_CLICK_OK skips the panel, so a stored cancel or the default 0 shows it again on
 * the next launch. Declining opens a second panel from showSecondView, which either returns to the
 * first panel or records the cancel and closes. initData is reached only after acceptance; after a
 * one-second delay it routes to "/home/main_activity" and finishes.
 */
package com.melsanor.app.business.login.view

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.melsanor.app.business.R
import com.melsanor.app.common.base.XesBaseActivity
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.user.UserInfoBll
import com.melsanor.app.common.util.JumpToAgreementUtil
import com.melsanor.app.lib.commui.dialog.bottom.config.LinkMovementClickMethod
import com.melsanor.app.lib.route.XesRoute
import com.melsanor.app.push.JPushManager

@Route(path = "/login/launch_activity")
class LaunchActivity : XesBaseActivity() {
    /**
     * Stored with SHAREDATA_NOT_CLEAR. The value is 0 when never answered,
     * HAS_PRIVACY_SHOW_CLICK_CANCLE after declining on both panels, and HAS_PRIVACY_SHOW_CLICK_OK
     * after accepting.
     */
    var SP_HAS_PRIVACY_SHOW_CLICK = "sp_has_privacy_show_click_2"
    var HAS_PRIVACY_SHOW_CLICK_CANCLE = 1
    var HAS_PRIVACY_SHOW_CLICK_OK = 2



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this activity is not the task root and was started by the launcher's MAIN/LAUNCHER
        // intent, it finishes before setting any layout. The task's existing activities then stay
        // in front instead of the launch flow running again.
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory("android.intent.category.LAUNCHER") && "android.intent.action.MAIN" == action) {
                    println(">>>la main finish")
                    finish()
                    return
                }
            }
        }
        println(">>>la restart")
        setContentView(R.layout.activity_launch)
        init()
    }

    private fun init() {
        val intPrivacy = ShareDataManager.getInstance().getInt(
            SP_HAS_PRIVACY_SHOW_CLICK, 0, ShareDataManager.SHAREDATA_NOT_CLEAR
        )
        if (intPrivacy == HAS_PRIVACY_SHOW_CLICK_OK) {
            initData()
            return
        }
        val flSplashPrivacyPolicy =
            findViewById<FrameLayout>(R.id.fl_splash_privacy_policy)
        flSplashPrivacyPolicy.setVisibility(View.VISIBLE)
        initPrivacy()
    }

    /**
     * 初始化隐私协议等
     */
    private fun initPrivacy() {
        val intPrivacy = ShareDataManager.getInstance().getInt(
            SP_HAS_PRIVACY_SHOW_CLICK, 0, ShareDataManager.SHAREDATA_NOT_CLEAR
        )
        if (intPrivacy != HAS_PRIVACY_SHOW_CLICK_OK) {
            val flSplashPrivacyPolicy =
                findViewById<View>(R.id.fl_splash_privacy_policy)
            //确认按钮
            val rlSplashPrivacyVerify = findViewById<View>(R.id.rl_splash_privacy_verify) //确认
            val rlSplashPrivacyCancel = findViewById<View>(R.id.rl_splash_privacy_cancel) //取消
            val tvSpashPrivacyMessage = findViewById<View>(R.id.tv_spash_privacy_message) //提示语
            val tvPrivacy = tvSpashPrivacyMessage as TextView
            val spannableStringCommon: SpannableString
            val privacyText = resources.getString(R.string.string_privacy_content)
            //文字内容
            spannableStringCommon = SpannableString(privacyText)
            // indexOf returns -1 when the title is absent. The span is set only for an index above
            // 0 and covers 6 characters, the bracketed title including both brackets; for example,
            // index 12 spans 12 to 18.
            val userProtoIndex = privacyText.indexOf("《用户协议》")
            if (userProtoIndex > 0) {
                spannableStringCommon.setSpan(
                    CustomSpan(this, { v: View? ->
                        JumpToAgreementUtil.jumpWeb(
                            this,
                            "http://www.app-agreements.example/agreements/user.html"
                        )
                    }, resources.getColor(R.color.COLOR_ff74a497)),
                    userProtoIndex, userProtoIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            val privacyPolicyIndex = privacyText.indexOf("《隐私政策》")
            if (privacyPolicyIndex > 0) {
                spannableStringCommon.setSpan(
                    CustomSpan(this, { v: View? ->
                        JumpToAgreementUtil.jumpWeb(
                            this,
                            "http://www.app-agreements.example/agreements/privacy.html"
                        )
                    }, resources.getColor(R.color.COLOR_ff74a497)),
                    privacyPolicyIndex, privacyPolicyIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            tvPrivacy.text = spannableStringCommon
            // A movement method is needed for taps on the text to reach CustomSpan.onClick;
            // highlightColor then tints the pressed span.
            tvPrivacy.movementMethod = LinkMovementClickMethod.getInstance()
            tvPrivacy.highlightColor = Color.parseColor("#FE3D06")
            // showSecondView runs first, so the second panel's buttons are wired before the panel
            // becomes visible. They are rewired on each tap, which replaces the listeners rather
            // than adding to them.
            rlSplashPrivacyCancel.setOnClickListener { view: View? ->
                showSecondView()
                val flSplashPrivacyPolicy =
                    findViewById<FrameLayout>(R.id.fl_splash_privacy_policy)
                flSplashPrivacyPolicy.setVisibility(View.GONE)
                val flSplashPrivacySecondPolicy =
                    findViewById<FrameLayout>(R.id.fl_splash_privacy_second_policy)
                flSplashPrivacySecondPolicy.setVisibility(View.VISIBLE)
            }
            // Saving OK before initData means later launches take the direct path in init and
            // never show the panel again.
            rlSplashPrivacyVerify.setOnClickListener { view: View? ->
                ShareDataManager.getInstance().put(
                    SP_HAS_PRIVACY_SHOW_CLICK,
                    HAS_PRIVACY_SHOW_CLICK_OK,
                    ShareDataManager.SHAREDATA_NOT_CLEAR
                )
                flSplashPrivacyPolicy.setVisibility(View.GONE)
                initData()
            }
        }
    }

    private fun initData() {
        JPushManager.instance.configure()
        // Handler() binds to the calling main thread's looper. After 1000 ms the login-finished
        // flag is cleared, the home route is opened and this screen closes.
        Handler().postDelayed({
            UserInfoBll.getInstance().setFinishLogin(false)
            XesRoute.getInstance().navigation("/home/main_activity")
            finish()
        }, 1000)
    }

    /**
     * SP_HAS_PRIVACY_SHOW_CLICK 处理隐私协议选择确认页面的显示
     */
    private fun showSecondView() {
        val flSplashPrivacySecondPolicy =
            findViewById<View>(R.id.fl_splash_privacy_second_policy)
        val rlSplashPrivacySecondVerify =
            findViewById<View>(R.id.rl_splash_seconde_privacy_verify)
        val rlSplashPrivacySecondCancel =
            findViewById<View>(R.id.rl_splash_second_privacy_cancel)
        // Declining on the second panel stores the cancel value and closes the screen without
        // calling initData. Since that value is not OK, the next launch shows the first panel
        // again.
        rlSplashPrivacySecondCancel.setOnClickListener { view: View? ->
            ShareDataManager.getInstance().put(
                SP_HAS_PRIVACY_SHOW_CLICK,
                HAS_PRIVACY_SHOW_CLICK_CANCLE,
                ShareDataManager.SHAREDATA_NOT_CLEAR
            )
            flSplashPrivacySecondPolicy.setVisibility(View.GONE)
            finish()
        }
        // Returns the user to the first panel, whose listeners from initPrivacy are still in
        // place.
        rlSplashPrivacySecondVerify.setOnClickListener { view: View? ->
            flSplashPrivacySecondPolicy.setVisibility(View.GONE)
            val flSplashPrivacyPolicy =
                findViewById<FrameLayout>(R.id.fl_splash_privacy_policy)
            flSplashPrivacyPolicy.setVisibility(View.VISIBLE)
            val flSplashPrivacySecondPolicy =
                findViewById<FrameLayout>(R.id.fl_splash_privacy_second_policy)
            flSplashPrivacySecondPolicy.setVisibility(View.GONE)
        }
    }

    /**
     * 隐私协议不同部分点击处理事件
     */
    class CustomSpan(
        private val context: Context,
        private val mOnClickListener: View.OnClickListener?,
        private val color: Int
    ) :
        URLSpan("") {
        /**
         * URLSpan is built with an empty URL, and this override replaces its default click
         * behaviour. A tap only runs the supplied listener, and nothing happens when the listener
         * is null.
         */
        override fun onClick(widget: View) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(widget)
            }
        }

        /**
         * Draws the link text in the given colour without an underline, overriding the URLSpan
         * default look.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false
        }
    }
}
