/*
 * Mutable holder pairing an integer status with a text msg.
 */
package com.melsanor.app.common.business.test

data class H5Response(
    var status:Int,
    var msg:String
)
