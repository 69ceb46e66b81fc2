/*
 * Holds a device's id, name and image value, all as strings.
 */
package com.melsanor.app.business.login.entity

data class RelationDevicesImgs(
    var id: String,
    var devices_name: String,
    var devices_img: String
)
