package com.melsanor.app.lib.restful;

/**
 * 一次接口请求，由 ApiFactory 生成；enqueue 异步发出，结果回到主线程。
 */
public interface HiCall<T> {
    void enqueue(HiCallback<T> callback);
}
