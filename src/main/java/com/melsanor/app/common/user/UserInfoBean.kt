/*
 * Serializable user record in which every field is a nullable String defaulting to null, so an
 * empty instance can be built.
 */
package com.melsanor.app.common.user

import java.io.Serializable

data class UserInfoBean(
    var uid: String? = null,
    var userId: String? = null,
    var username: String? = null,
    var realname: String? = null,
    var nickname: String? = null,
    var avatar_url: String? = null,
    var status: String? = null,
    var create_time: String? = null
) : Serializable
