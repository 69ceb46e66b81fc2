package com.melsanor.app.push.entity

/**
 * <p>外部浏览器跳转</p>
 */
data class JExternalBrowser(var external_browser: String)
