package com.melsanor.app.business.login.config

import com.melsanor.app.business.login.config.MeListApi.Companion.BASE_URL
import com.melsanor.app.common.user.UserBean
import com.melsanor.app.lib.restful.HiCall
import com.melsanor.app.lib.restful.annotation.BaseUrl
import com.melsanor.app.lib.restful.annotation.Filed
import com.melsanor.app.lib.restful.annotation.POST

/**
 * Account endpoints: SMS code, login and nickname. Form POSTs against MeListApi.BASE_URL.
 */
interface Api {
    /**
     * 发送短信验证码
     */
    @BaseUrl(BASE_URL)
    @POST(value = "user/smsCode", formPost = true)
    fun getSmsCode(
        @Filed("phone") phone: String
    ): HiCall<Any>

    /**
     * 手机号 + 验证码登录；未注册的手机号自动注册。返回的 token 用于之后的请求头 "token"。
     */
    @BaseUrl(BASE_URL)
    @POST(value = "user/login", formPost = true)
    fun login(
        @Filed("phone") phone: String,
        @Filed("code") code: String
    ): HiCall<UserBean>

    /**
     * 修改昵称
     */
    @BaseUrl(BASE_URL)
    @POST(value = "user/saveNick", formPost = true)
    fun saveNick(
        @Filed("nickname") nickname: String
    ): HiCall<Any>
}
