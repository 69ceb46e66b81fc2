package com.melsanor.app.lib.util

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.melsanor.app.lib.utils.AppGlobals

object ToastUtils {

    /** Short toast in the middle of the screen; nothing for null or empty text. */
    @JvmStatic
    fun showCenterShort(text: CharSequence?) {
        show(text, Toast.LENGTH_SHORT)
    }

    /** Long toast in the middle of the screen; nothing for null or empty text. */
    @JvmStatic
    fun showCenterLong(text: CharSequence?) {
        show(text, Toast.LENGTH_LONG)
    }

    private fun show(text: CharSequence?, duration: Int) {
        if (text.isNullOrEmpty()) {
            return
        }
        // Toasts must be made on the main thread; callbacks of requests may come from others.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeAndShow(text, duration)
        } else {
            Handler(Looper.getMainLooper()).post { makeAndShow(text, duration) }
        }
    }

    private fun makeAndShow(text: CharSequence, duration: Int) {
        val app = AppGlobals.get() ?: return
        val toast = Toast.makeText(app, text, duration)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
