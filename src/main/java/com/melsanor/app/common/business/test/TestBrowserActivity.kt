/*
 * Shows a DWebView that loads the URL from the intent extra "url" and registers a JsApi instance
 * for page scripts. Each click on the button calls the page handler XXF_H5_TEST with the single
 * argument "test" and prints whatever value comes back.
 */
package com.melsanor.app.common.business.test

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.melsanor.app.common.R

import wendu.dsbridge.DWebView
import wendu.dsbridge.OnReturnValue

class TestBrowserActivity : AppCompatActivity() {
    private var url: String = ""

    /**
     * activity的根布局view
     */
    private lateinit var layoutView : View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutView = View.inflate(this, R.layout.activity_test_browser, null)
        setContentView(layoutView)
        // initBundle must run before initView so that url is set before loadUrl. Both steps come
        // after setContentView, which the view lookups need.
        initBundle()
        initView()
    }

    private fun initBundle(){
        // A missing extra falls back to an empty string, so url is never null.
        this.url = intent.getStringExtra("url") ?: ""
    }

    private fun initView() {
        findViewById<DWebView>(R.id.dwebview).loadUrl(url)
        findViewById<DWebView>(R.id.dwebview).addJavascriptObject(JsApi(), null)

        findViewById<Button>(R.id.click).setOnClickListener {
            println(">>>dwebview 点击了")
            // The reply is handed to onValue and may be null, as its String? parameter allows.
            findViewById<DWebView>(R.id.dwebview).callHandler(
                "XXF_H5_TEST",
                arrayOf("test"),
                object : OnReturnValue<String> {
                    override fun onValue(retValue: String?) {
                        println(">>>dwebview $retValue")
                    }
                })
        }
    }

}
