package com.melsanor.app.push.entity

/**
 * <p>内部浏览器跳转</p>
 */
data class JInternalBrowser(var internal_browser: String)
