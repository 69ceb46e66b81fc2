/*
 * Carries an error code and a type as mutable fields of a data class with value equality.
 */
package com.melsanor.app.wxapi

data class WXPayBean (
    var errCode: Int,
    var type: Int,
)
