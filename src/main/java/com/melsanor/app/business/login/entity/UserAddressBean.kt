/*
 * Holds phone, name, area and detail as four mutable, non-null strings.
 */
package com.melsanor.app.business.login.entity

data class UserAddressBean(
    var phone: String,
    var area_name: String,
    var name: String,
    var detail: String,
)
