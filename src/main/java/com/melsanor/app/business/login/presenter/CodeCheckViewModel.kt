package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.Api
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.common.user.UserBean
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals

/**
 * SMS code and login for NewLoginActivity. Each request reports only through its own LiveData:
 * getSmsCode through codeData, getLogin through loginData.
 */
class CodeCheckViewModel : BaseViewModel() {
    val loginData = StateLiveData<UserBean>()
    val codeData = StateLiveData<Any>()

    /**
     * Asks the server to send a code to this phone. Whatever data the server returns, including
     * null, is posted as success.
     */
    fun getSmsCode(phone: String) {
        ApiFactory.create(Api::class.java).getSmsCode(phone)
            .enqueue(object : HiCallback<Any> {
                override fun onSuccess(response: HiResponse<Any>) {
                    codeData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    super.onFailed(errorCode, errorMsg)
                    // Offline, the localized net_fail text replaces the server message.
                    if (!NetworkUtils.isConnected()) {
                        codeData.postFailure(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                    } else {
                        codeData.postFailure(errorCode, errorMsg)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()) {
                        codeData.postError(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                    } else {
                        codeData.postError(errorCode, errorMsg)
                    }
                }
            })
    }

    /**
     * Logs in with phone and SMS code. A success without a user is turned into a failure with
     * code 0, so observers never receive a null user as success.
     */
    fun getLogin(phone: String, code: String) {
        ApiFactory.create(Api::class.java).login(phone, code)
            .enqueue(object : HiCallback<UserBean> {
                override fun onSuccess(response: HiResponse<UserBean>) {
                    if (response.data == null) {
                        onFailed(0, "error data")
                        return
                    }
                    loginData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    super.onFailed(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()) {
                        loginData.postFailure(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                    } else {
                        loginData.postFailure(errorCode, errorMsg)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()) {
                        loginData.postError(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                    } else {
                        loginData.postError(errorCode, errorMsg)
                    }
                }
            })
    }
}
