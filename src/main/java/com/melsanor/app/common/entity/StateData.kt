package com.melsanor.app.common.entity

/**
 * 带状态的数据：成功时 data 有值；失败/异常时 msg 为提示，mStatus 为服务端 code。
 */
class StateData<T> {
    var status: DataStatus = DataStatus.SUCCESS
    var data: T? = null
    var msg: String? = null
    var mStatus: Int = 0

    enum class DataStatus {
        SUCCESS, FAILURE, ERROR
    }
}
