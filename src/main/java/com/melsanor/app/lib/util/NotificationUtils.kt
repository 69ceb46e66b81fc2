package com.melsanor.app.lib.util

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

object NotificationUtils {

    /** Whether the user lets this app post notifications. */
    @JvmStatic
    fun areNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(Utils.getApp()).areNotificationsEnabled()
    }

    /**
     * Opens the notification settings of this app (its app details page before Android 8, or when
     * the settings page cannot be opened).
     */
    @JvmStatic
    fun openPush() {
        val app = Utils.getApp()
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, app.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", app.packageName, null))
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            app.startActivity(intent)
        } catch (e: Exception) {
            val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", app.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                app.startActivity(details)
            } catch (ignored: Exception) {
            }
        }
    }
}
