/*
 * Sends a new nickname to the server and reports the outcome through saveNickData. Each saveNick
 * call enqueues one request. Success posts whatever data the response holds. Failures and errors
 * pass their code and message through unchanged, with no offline substitution as in the other view
 * models here.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.Api
import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse

class EditNickViewModel : BaseViewModel() {
    /**
     * Receives one state per saveNick call; its Any payload carries no typed result.
     */
    var saveNickData = StateLiveData<Any>()
    fun saveNick(nickname: String) {
        ApiFactory.create(Api::class.java).saveNick(nickname).enqueue(object : HiCallback<Any> {
            override fun onSuccess(response: HiResponse<Any>) {
                saveNickData.postSuccess(response.data)
            }

            override fun onFailed(status: Int, errorMsg: String) {
                super.onFailed(status, errorMsg)
                saveNickData.postFailure(status, errorMsg)
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                saveNickData.postError(errorCode, errorMsg)
            }
        })
    }

}
