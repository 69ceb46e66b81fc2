package com.melsanor.app.push.entity

import com.melsanor.app.push.JPushManager

/**
 * <p>openapi通知extra字段实体类</p>
 */
data class JExtraEntity (var type: JPushManager.JExtraType, var content: String)
