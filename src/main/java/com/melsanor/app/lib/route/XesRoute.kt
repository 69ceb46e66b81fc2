package com.melsanor.app.lib.route

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Opens the screen registered for a route path (an @Route(path = …) target) through ARouter.
 */
class XesRoute private constructor() {

    companion object {
        private val sInstance = XesRoute()

        @JvmStatic
        fun getInstance(): XesRoute = sInstance
    }

    fun navigation(path: String) {
        ARouter.getInstance().build(path).navigation()
    }

    /** The bundle's entries become extras of the started screen. */
    fun navigation(path: String, bundle: Bundle) {
        ARouter.getInstance().build(path).with(bundle).navigation()
    }
}
