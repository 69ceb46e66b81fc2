package com.melsanor.app.common.user

import java.io.Serializable

/**
 * The user as the server returns it at login (and as UserInfoBll keeps it). Every field defaults
 * to null, so Gson can build it from a partial answer.
 */
data class UserBean(
    var uid: String? = null,
    var userId: String? = null,
    var phone: String? = null,
    var nickname: String? = null,
    var avatar_url: String? = null,
    var token: String? = null
) : Serializable
