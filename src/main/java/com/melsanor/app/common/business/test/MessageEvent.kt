/*
 * Mutable holder pairing a string key with string data, compared by value.
 */
package com.melsanor.app.common.business.test

data class MessageEvent(var key: String, var data: String)
