package com.melsanor.app.lib.restful;

/**
 * 接口回调（主线程）。code == 200 走 onSuccess，其它 code 走 onFailed，网络或解析异常走 onError。
 * Java 接口：Kotlin 实现可用 String 或 String? 覆写，且 onFailed/onError 有默认空实现。
 */
public interface HiCallback<T> {

    void onSuccess(HiResponse<T> response);

    default void onFailed(int errorCode, String errorMsg) {
    }

    default void onError(int errorCode, String errorMsg) {
    }
}
