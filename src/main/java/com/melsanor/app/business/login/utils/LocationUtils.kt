package com.melsanor.app.business.login.utils

/**
 * Last known position of the user, sent with the venue list requests so the server can sort by
 * distance. 0.0 / 0.0 until a position is known.
 */
object LocationUtils {
    const val TAG = "LocationUtils"

    @JvmField
    var longitude: Double = 0.0

    @JvmField
    var latitude: Double = 0.0
}
