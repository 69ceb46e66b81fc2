/*
 * Exposes one method, getTokenFromLocal, to WebView page scripts through @JavascriptInterface.
 */
package com.melsanor.app.common.business.test

import android.webkit.JavascriptInterface

/**
 * Description: js呼叫native接口的实现
 */
class AndroidInterface {
    @JavascriptInterface
    fun getTokenFromLocal(): String {
        return ""
    }
}
