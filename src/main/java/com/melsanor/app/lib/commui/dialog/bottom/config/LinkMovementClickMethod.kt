/*
 * One shared LinkMovementMethod: by lazy builds it on the first getInstance call and, being
 * synchronized by default, builds it only once.
 */
package com.melsanor.app.lib.commui.dialog.bottom.config

import android.text.method.LinkMovementMethod

/**
 * 让 TextView 中的 ClickableSpan 响应点击的 MovementMethod（单例）。
 */
class LinkMovementClickMethod private constructor() : LinkMovementMethod() {

    companion object {
        private val sInstance by lazy { LinkMovementClickMethod() }

        @JvmStatic
        fun getInstance(): LinkMovementClickMethod = sInstance
    }
}
