package com.melsanor.app.lib.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentUtils {

    /**
     * Opens the dialer with phone filled in (the user still presses call). Nothing happens for an
     * empty number or when no dialer is installed.
     */
    @JvmStatic
    fun callPhone(ctx: Context, phone: String?) {
        if (phone.isNullOrBlank()) {
            return
        }
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()))
        if (ctx !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            ctx.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
