package com.melsanor.app.business.login.widget

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

object TextHighLightUtil {

    /**
     * Shows text in tv with every occurrence of keys[i] coloured with the colour resource
     * colorRes[i] (no underline) and calling clicks[i] when tapped. The three arrays are matched
     * by index; a key without a colour or a listener is left as plain text.
     */
    @JvmStatic
    fun setTextHighLightWithClicks(
        tv: TextView,
        text: String,
        keys: Array<String>,
        colorRes: Array<Int>,
        clicks: Array<View.OnClickListener>
    ) {
        val spannable = SpannableString(text)
        for (i in keys.indices) {
            val key = keys[i]
            val res = colorRes.getOrNull(i) ?: continue
            val click = clicks.getOrNull(i) ?: continue
            if (key.isEmpty()) {
                continue
            }
            val color = ContextCompat.getColor(tv.context, res)
            var start = text.indexOf(key)
            while (start >= 0) {
                spannable.setSpan(
                    HighLightSpan(color, click),
                    start,
                    start + key.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                start = text.indexOf(key, start + key.length)
            }
        }
        tv.text = spannable
        // Without a movement method the spans would never receive the taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.highlightColor = Color.TRANSPARENT
    }

    private class HighLightSpan(
        private val color: Int,
        private val click: View.OnClickListener
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            click.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false
        }
    }
}
