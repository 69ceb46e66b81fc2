package com.melsanor.app.lib.utils

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * An in-process message bus of sticky LiveData, one per key:
 * `XesDataBus.with("my_apm_refresh").setStickyData("refresh")` posts,
 * `XesDataBus.with("my_apm_refresh").observerSticky(owner, true) { … }` receives while owner is
 * at least STARTED, and stops at its ON_DESTROY.
 *
 * The channels belong to the Application they were made under: when AppGlobals.get() gives
 * another Application (a new process, or a new test), the old channels and their sticky values
 * are dropped.
 */
object XesDataBus {

    private val busMap = HashMap<String, StickyLiveData<Any?>>()
    private var busApp: Application? = null

    @Synchronized
    fun with(key: String): StickyLiveData<Any?> {
        val app = AppGlobals.get()
        if (app != null && app !== busApp) {
            busMap.clear()
            busApp = app
        }
        return busMap.getOrPut(key) { StickyLiveData() }
    }

    /**
     * A LiveData whose last value stays (is sticky): observerSticky with sticky = true also
     * delivers the value set before the observer came, with sticky = false only later values.
     */
    class StickyLiveData<T> : LiveData<T>() {

        /** Number of values set so far; an observer remembers the count it has already seen. */
        internal var dataVersion = 0
            private set

        /**
         * Keeps value as the sticky value and delivers it to the active observers: at once on the
         * main thread, on the next main-loop turn from another thread.
         */
        fun setStickyData(value: T) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                setValue(value)
            } else {
                postValue(value)
            }
        }

        fun observerSticky(owner: LifecycleOwner, sticky: Boolean, observer: Observer<T>) {
            observe(owner, StickyObserver(this, sticky, observer))
        }

        // postValue ends in setValue on the main thread, so every value is counted once here.
        override fun setValue(value: T) {
            dataVersion++
            super.setValue(value)
        }
    }

    private class StickyObserver<T>(
        private val liveData: StickyLiveData<T>,
        sticky: Boolean,
        private val observer: Observer<T>
    ) : Observer<T> {

        // A sticky observer has seen nothing yet, so the current value is delivered to it; a
        // non-sticky one counts the current value as seen.
        private var lastVersion = if (sticky) -1 else liveData.dataVersion

        override fun onChanged(t: T) {
            if (liveData.dataVersion <= lastVersion) {
                return
            }
            lastVersion = liveData.dataVersion
            observer.onChanged(t)
        }
    }
}
