package com.melsanor.app.common.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log

object AndroidFileUtils {
    private const val TAG = "AndroidFileUtils"

    /**
     * Opens url in the browser of the device. Nothing happens when no app can show it.
     */
    @JvmStatic
    fun openExternalBrowser(activity: Activity, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.d(TAG, "no app to open $url")
        }
    }
}
