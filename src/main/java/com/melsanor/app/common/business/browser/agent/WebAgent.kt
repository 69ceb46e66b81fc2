package com.melsanor.app.common.business.browser.agent

import android.webkit.WebView

/**
 * What a browser page hands its host (FragmentListener.process): the page's url and its WebView.
 */
class WebAgent(val url: String, val webView: WebView)
