/*
 * Adds three posting helpers to a LiveData of StateData. Each helper builds a fresh StateData with
 * one status, so observers read status, data, code and message from a single value. postValue may
 * be called from any thread and delivers on the main thread. If several posts happen before
 * delivery, only the last reaches observers.
 */
package com.melsanor.app.common.base

import androidx.lifecycle.MutableLiveData
import com.melsanor.app.common.entity.StateData

/**
 * 携带请求状态的 LiveData，每次 post 一个新的 StateData（可在任意线程调用）。
 */
class StateLiveData<T> : MutableLiveData<StateData<T>>() {

    /**
     * data may be null for answers that carry no body.
     */
    fun postSuccess(data: T?) {
        postValue(StateData<T>().also {
            it.status = StateData.DataStatus.SUCCESS
            it.data = data
        })
    }

    fun postFailure(code: Int, msg: String?) {
        postValue(StateData<T>().also {
            it.status = StateData.DataStatus.FAILURE
            it.mStatus = code
            it.msg = msg
        })
    }

    fun postError(code: Int, msg: String?) {
        postValue(StateData<T>().also {
            it.status = StateData.DataStatus.ERROR
            it.mStatus = code
            it.msg = msg
        })
    }
}
