/*
 * Lets the user edit a nickname passed in through the "nickname" extra and submit it through
 * EditNickViewModel. onCreate fills the field, wires the clear, back and save buttons and a length
 * watcher, then raises the keyboard. The save button trims the text and calls saveNick, and
 * startObserve reacts to saveNickData. A successful save and the back button both post the same
 * "main_click_me" MessageEvent before finishing, so listeners of that event are told the screen
 * closed either way.
 */
package com.melsanor.app.business.login.view

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.melsanor.app.business.R
import com.melsanor.app.business.login.presenter.EditNickViewModel
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.test.MessageEvent
import com.melsanor.app.common.entity.StateData.DataStatus
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.util.StringUtils
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesStatusBar
import kotlinx.android.synthetic.main.activity_edit_nick.*
import org.greenrobot.eventbus.EventBus

class EditNickActivity: BaseVmActivity<EditNickViewModel>() {
    /**
     * Null when the intent carries no "nickname" extra; it is read only once, to seed the edit
     * field.
     */
    private var nickName: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_nick)
        XesStatusBar.setStatusBar(this@EditNickActivity, true, -0x1, false)
        nickName = intent.getStringExtra("nickname")
        initTitle()
        nick_edit_txt.setText(nickName, TextView.BufferType.EDITABLE)
        nick_clear_img.setOnClickListener(View.OnClickListener { nick_edit_txt.setText("") })
        // The watcher is added after the initial setText, so seeding the field does not trigger
        // the length toast.
        nick_edit_txt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                println(">>>nick_edit_txt len:" + StringUtils.length(charSequence.toString()))
                // Only an exact match fires: typing the 20th character shows the toast, while
                // lengths below or above 20 do not. Tapping the clear button also passes through
                // here, with length 0.
                if (StringUtils.length(charSequence.toString()) == 20) {
                    ToastUtils.showCenterLong("昵称最大长度不能超过20个字符")
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        popSoftKeyboard()
    }

    private fun popSoftKeyboard() {
        nick_edit_txt.isFocusable = true
        nick_edit_txt.isFocusableInTouchMode = true
        nick_edit_txt.requestFocus()
        // ALWAYS_VISIBLE asks for the keyboard whenever the window gets focus, so the focused
        // field opens with input ready.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    override fun startObserve() {
        super.startObserve()
        getMViewModel().saveNickData.observe(this) {
            when (it.status) {
                DataStatus.SUCCESS -> {
                    EventBus.getDefault().post(MessageEvent("main_click_me", ""))
                    finish()
                }
                // FAILURE and ERROR are handled the same way. When offline, the generic net_fail
                // text is shown instead of the message from the result, and return@observe leaves
                // only this lambda, so the screen stays open for a retry.
                DataStatus.FAILURE -> {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showCenterLong(this.getText(R.string.net_fail))
                        return@observe
                    }
                    ToastUtils.showCenterLong(it.msg)
                }

                DataStatus.ERROR -> {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showCenterLong(this.getText(R.string.net_fail))
                        return@observe
                    }
                    ToastUtils.showCenterLong(it.msg)
                }
            }
        }
    }

    private fun initTitle() {
        nick_back_img.setOnClickListener(View.OnClickListener {
            EventBus.getDefault().post(MessageEvent("main_click_me", ""))
            finish()
        })
        nick_save_btn.setOnClickListener(View.OnClickListener {
            val nick = nick_edit_txt.text.toString()
            // Trimming makes a whitespace-only entry such as "   " count as empty, and the trimmed
            // value is what gets saved.
            val nick_target = nick.trim()
            if (TextUtils.isEmpty(nick_target)) {
                ToastUtils.showCenterShort("输入昵称不能为空")
                return@OnClickListener
            }
            // The result comes back through saveNickData in startObserve. The screen stays open until
            // SUCCESS.
            getMViewModel().saveNick(nick_target)
        })
    }
}
