/*
 * Runs a login screen that signs a user in with a phone number and an SMS code, using
 * CodeCheckViewModel for both network calls and observing its results. The get-code button first
 * validates the phone field and then asks the view model for a code. A success on codeData starts
 * a countdown and moves focus to the code field. A text watcher on the code field enables the
 * login button only at the exact code length. The login button sends both trimmed fields to
 * getLogin, and a success on loginData stores the user and then either closes the screen or opens
 * the home route.
 */
package com.melsanor.app.business.login.view

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melsanor.app.business.R
import com.melsanor.app.business.login.business.LoginIn
import com.melsanor.app.business.login.presenter.CodeCheckViewModel
import com.melsanor.app.business.login.widget.TextHighLightUtil
import com.melsanor.app.business.login.widget.TimeCountUtil
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.business.test.MessageEvent
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.common.user.UserBean
import com.melsanor.app.common.user.UserInfoBll
import com.melsanor.app.common.util.JumpToAgreementUtil
import com.melsanor.app.lib.commui.widget.SpaceFilter
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.commui.widget.bar.TitleBar
import com.melsanor.app.lib.route.XesRoute
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesDataBus
import com.melsanor.app.lib.utils.XesStatusBar
import org.greenrobot.eventbus.EventBus

@Route(path = "/new_login/new_login_activity")
class NewLoginActivity : BaseVmActivity<CodeCheckViewModel>() {

    /**
     * Tag used in the Log.d calls in the error and failure branches of both observers.
     */
    private val TAG = "NewLoginActivity"
    /**
     * Stays null until init builds it, and is started only from the codeData success branch, so
     * the countdown never runs before a code was actually sent.
     */
    private var mTimeGetCode: TimeCountUtil? = null
    /**
     * Written only by checkPhoneStatus and read right after it by the get-code click, so it always
     * reflects the field text at the moment of that click.
     */
    private var isRightPhoneNumber: Boolean = false //是否为正确手机号
    /**
     * Used both as the input cap on the code field and as the exact length the login button and
     * the code error label check against.
     */
    private var mCodeLength = 6  //验证码位数
    /**
     * Used both as the input cap on the phone field and as the minimum length in checkPhoneStatus,
     * so a valid entry has exactly this many characters.
     */
    private var mPhoneLength = 11  // 手机号位数


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)
        init()
    }

    private fun init() {
        XesStatusBar.setStatusBar(this, true, -1, false)
        // The countdown is bound to the same get-code view that triggers the request.
        mTimeGetCode = TimeCountUtil(60000, 1000, findViewById(R.id.new_login_tv_get_verification))
        initEditListener()
        initClickListener()
        initProtocal()
    }



    private fun initEditListener() {
        // With LengthFilter at mPhoneLength, typing or pasting past 11 characters is cut off, so
        // the phone text can never exceed that length.
        findViewById<EditText>(R.id.new_login_tv_phone).filters =
            arrayOf<InputFilter>(SpaceFilter(), InputFilter.LengthFilter(mPhoneLength))
        findViewById<EditText>(R.id.new_login_tv_verification_code).filters =
            arrayOf<InputFilter>(SpaceFilter(), InputFilter.LengthFilter(mCodeLength))
        // onTextChanged runs on every edit, so the login button's enabled state follows the code
        // length live; before the first edit it keeps whatever state the layout gives it.
        findViewById<EditText>(R.id.new_login_tv_verification_code).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {

            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkCodeBtnStatus()
            }

        })
    }

    //初始化用户协议及隐私政策
    private fun initProtocal() {
        // The phrase, color and listener arrays are passed in matching order, so the first
        // listener belongs to the first phrase and the second to the second.
        TextHighLightUtil.setTextHighLightWithClicks(
            findViewById(R.id.new_login_agreement_tips),
            getString(R.string.login_privacy_tips),
            arrayOf("用户协议", "隐私政策"),
            arrayOf(
                R.color.color_242727,
                R.color.color_242727
            ),
            arrayOf(View.OnClickListener {
                JumpToAgreementUtil.jumpWeb(this, "http://www.agreement-site.example/agreements/user.html")
            }, View.OnClickListener {
                JumpToAgreementUtil.jumpWeb(this, "http://www.agreement-site.example/agreements/privacy.html")
            })
        )
    }


    private fun initClickListener() {

        findViewById<TitleBar>(R.id.new_login_titleBar).setTitle("登录")

        findViewById<TitleBar>(R.id.new_login_titleBar).setTitleBold()

        // Only the left action does anything: it closes the screen; the right and title callbacks
        // are left empty.
        findViewById<TitleBar>(R.id.new_login_titleBar).setOnTitleBarListener(object :
            OnTitleBarListener {
            override fun onLeftClick(v: View?) {
                finish()
            }

            override fun onRightClick(v: View?) {
            }

            override fun onTitleClick(v: View?) {
            }

        })


        findViewById<TextView>(R.id.new_login_tv_get_verification).setOnClickListener {
            // The check runs before the flag is read, so it refreshes both the phone error label
            // and isRightPhoneNumber from the current text.
            checkPhoneStatus()
            if (isRightPhoneNumber) {
                mViewModel.getSmsCode(findViewById<EditText>(R.id.new_login_tv_phone).text.toString().trim())
            }
        }


        findViewById<TextView>(R.id.new_login_tv_denglu).setOnClickListener {
            // Both checks here only show or hide error labels; they do not stop the request.
            checkPhoneStatus()
            checkCodeStatus()
            val mobile = findViewById<EditText>(R.id.new_login_tv_phone).text.toString().trim()
            val code =
                findViewById<EditText>(R.id.new_login_tv_verification_code).text.toString().trim()
            // The request is skipped only when a trimmed field is empty, e.g. phone "13800" with
            // code "123456" still reaches getLogin while the phone error is shown.
            if (mobile.isEmpty() || code.isEmpty()) {
                return@setOnClickListener
            }
            mViewModel.getLogin(mobile, code)
        }
    }

    /**
     * @description: 验证码按钮状态
     **/
    private fun checkCodeBtnStatus() {
        val codeLength =
            findViewById<EditText>(R.id.new_login_tv_verification_code).text.length
        // For example, with mCodeLength 6, five characters give the disabled background and state,
        // and six enable the button.
        if (codeLength != mCodeLength) {
            findViewById<TextView>(R.id.new_login_tv_denglu).setBackgroundResource(R.drawable.bg_radius_login_bec5d0)
            findViewById<TextView>(R.id.new_login_tv_denglu).isEnabled = false
        } else {
            findViewById<TextView>(R.id.new_login_tv_denglu).setBackgroundResource(R.drawable.bg_radius_login_ffaa0a)
            findViewById<TextView>(R.id.new_login_tv_denglu).isEnabled = true
        }
    }

    /**
     * @description: 验证码输入位数
     **/
    private fun checkCodeStatus() {
        val codeLength =
            findViewById<EditText>(R.id.new_login_tv_verification_code).text.length
        if (codeLength != mCodeLength) {
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
            // when it toggles.
            findViewById<TextView>(R.id.new_login_tv_verification_code_error).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.new_login_tv_verification_code_error).visibility = View.INVISIBLE
        }
    }

    /**
     * @description: 手机号输入状态判断
     **/
    private fun checkPhoneStatus() {
        // Any entry shorter than mPhoneLength, including an empty one, fails here and clears the
        // flag.
        if (findViewById<EditText>(R.id.new_login_tv_phone).text.length < mPhoneLength) {
            findViewById<TextView>(R.id.new_login_tv_phone_error).visibility = View.VISIBLE
            isRightPhoneNumber = false
            return
        }
        // This is reached only at length 11 or more, and the filter caps the text at 11, so the
        // length is exactly 11 and the leading character decides, e.g. "23800138000" fails and
        // "13800138000" passes.
        if ((!findViewById<EditText>(R.id.new_login_tv_phone).text.startsWith("1"))
            && findViewById<EditText>(R.id.new_login_tv_phone).text.isNotEmpty() && (findViewById<EditText>(R.id.new_login_tv_phone).text.length in mPhoneLength..mPhoneLength)
        ) {
            findViewById<TextView>(R.id.new_login_tv_phone_error).visibility = View.VISIBLE
            isRightPhoneNumber = false
            return
        }
        // Passing both checks hides the error and sets the flag that lets the get-code click send
        // a request.
        findViewById<TextView>(R.id.new_login_tv_phone_error).visibility = View.INVISIBLE
        isRightPhoneNumber = true
    }

    override fun startObserve() {
        super.startObserve()
        // The observers use this activity as lifecycle owner, so results are delivered to the
        // screen only while Android LiveData considers it active.
        mViewModel.loginData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    // A SUCCESS carrying null data does nothing, so the screen stays open.
                    if (null != it.data) {
                        // The user's shared-preference store is set up from the uid before
                        // LoginIn.loginInfo is called with the same data.
                        ShareDataManager.getInstance().initUserSP(it.data?.uid.toString())
                        val phone = findViewById<EditText>(R.id.new_login_tv_phone).text.toString().trim()
                        // The returned data's phone is replaced with the number typed on this
                        // screen.
                        it.data?.phone = phone.trim()
                        LoginIn.loginInfo(it.data, true, this, 1)
                        // When finishLoginValue is true, two events are posted and finish returns
                        // to the calling screen; otherwise the home route is opened first and then
                        // this screen closes.
                        if (UserInfoBll.getInstance().finishLoginValue) {
                            EventBus.getDefault().post(MessageEvent("relogin_success", ""))
                            //原生登录返回更新h5
                            EventBus.getDefault()
                                .post(MessageEvent("xxf_native_login_success", ""))
                            finish()
                        } else {
                            XesRoute.getInstance().navigation("/home/main_activity")
                            finish()
                        }
                    }
                }
                // ERROR and FAILURE are handled the same way: when offline, only the network toast
                // shows; otherwise the message is logged and a generic login-failed toast shows.
                StateData.DataStatus.ERROR -> {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showCenterShort(this.getText(R.string.net_fail))
                        return@observe
                    }
                    Log.d(TAG, "loginData-ERROR:${it.msg}")
                    ToastUtils.showCenterShort("登录失败，请检查后重新输入")
                }
                StateData.DataStatus.FAILURE -> {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showCenterShort(this.getText(R.string.net_fail))
                        return@observe
                    }
                    Log.d(TAG, "loginData-FAILURE:${it.msg}")
                    ToastUtils.showCenterShort("登录失败，请检查后重新输入")
                }
            }
        }


        mViewModel.codeData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    ToastUtils.showCenterShort("短信已发送，请注意查收")
                    // The countdown starts only after the server confirms sending, and focus moves
                    // to the code field for entry.
                    mTimeGetCode?.start()
                    findViewById<EditText>(R.id.new_login_tv_phone).clearFocus()
                    findViewById<EditText>(R.id.new_login_tv_verification_code).requestFocus()
                }
                // Same offline check as the login branches, followed by a generic send-failed
                // toast.
                StateData.DataStatus.ERROR -> {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showCenterShort(this.getText(R.string.net_fail))
                        return@observe
                    }
                    Log.d(TAG, "codeData-ERROR:${it.msg}")
                    ToastUtils.showCenterShort("验证码发送失败，请稍后重试")
                }
                StateData.DataStatus.FAILURE -> {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showCenterShort(this.getText(R.string.net_fail))
                        return@observe
                    }
                    Log.d(TAG, "codeData-FAILURE:${it.msg}")
                    ToastUtils.showCenterShort("验证码发送失败，请稍后重试")
                }
            }
        }

        // Any value on the user_login_in_bus channel closes this screen, whatever its payload.
        XesDataBus.with("user_login_in_bus").observerSticky(this, true) {
            finish()
        }
    }
}
