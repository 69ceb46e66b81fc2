/*
 * Wraps one mutable address_id string, compared by value as a data class.
 */
package com.melsanor.app.wxapi.dto

data class UserAddress(var address_id : String)
