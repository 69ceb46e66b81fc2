/*
 * Shows a web page in a WebView with an optional title bar and progress bar, both governed by an
 * AgentConfig read from the Intent. onCreate reads the extras and binds the views. It then wires a
 * WebViewClient and a WebChromeClient that both feed showProgress and showPageTitle, and loads the
 * url if one was given. Back steps through the WebView history first. onDestroy stops and destroys
 * the WebView.
 */
package com.melsanor.app.common.business.browser.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.melsanor.app.common.R
import com.melsanor.app.common.base.XesBaseActivity
import com.melsanor.app.common.business.browser.agent.AgentConfig
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.commui.widget.bar.TitleBar

/**
 * 普通网页（协议、规则、推送站内链接）：JumpToAgreementUtil.jumpWeb。
 * Extras: "jump key" (the url, key with a space) and "agent_config" (AgentConfig). The title bar
 * shows the page's title once it is known; back goes back in the page history first.
 */
class BrowserActivity : XesBaseActivity() {

    private lateinit var webView: WebView
    private lateinit var titleBar: TitleBar
    private lateinit var progressBar: ProgressBar
    /**
     * Used when the extra is missing or of another type: the title bar and progress bar are both
     * shown.
     */
    private var config = AgentConfig(AgentConfig.Builder())
    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        // Empty when the extra is missing; nothing is loaded and the page stays blank.
        url = intent.getStringExtra("jump key") ?: ""
        (intent.getSerializableExtra("agent_config") as? AgentConfig)?.let { config = it }

        titleBar = findViewById(R.id.browser_tb_title)
        progressBar = findViewById(R.id.browser_progress)
        webView = findViewById(R.id.browser_webview)

        titleBar.visibility = if (config.isShowTitle) View.VISIBLE else View.GONE
        titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View?) {
                onBackPressed()
            }
        })
        // Progress is a percentage, matching WebChromeClient's 0 to 100 range.
        progressBar.max = 100
        progressBar.visibility = View.GONE

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this page rather than in another browser.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Starts the bar at 0 before any progress callback arrives.
                showProgress(0)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Forces 100 so the bar hides even if the last progress callback was below 100.
                showProgress(100)
                // The title is read again once the page finishes, in addition to onReceivedTitle.
                showPageTitle(view?.title)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                showProgress(newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                showPageTitle(title)
            }
        }
        if (url.isNotEmpty()) {
            webView.loadUrl(url)
        }
    }

    /** The bar is visible only while loading (0..99) and only when the config asks for it. */
    private fun showProgress(progress: Int) {
        if (!config.isShowProgressBar) return
        progressBar.progress = progress
        // Example: 42 shows the bar at 42, and 100 hides it.
        progressBar.visibility = if (progress in 0..99) View.VISIBLE else View.GONE
    }

    private fun showPageTitle(title: String?) {
        // A null or empty title leaves the previous title in place.
        if (config.isShowTitle && !title.isNullOrEmpty()) {
            titleBar.setTitle(title)
        }
    }

    override fun onBackPressed() {
        // Example: after following two links, pressing back twice returns to the first page, and a
        // third back closes the activity.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView is stopped and destroyed before super.onDestroy, so no page work continues
        // after the activity is gone.
        webView.stopLoading()
        webView.destroy()
        super.onDestroy()
    }
}
