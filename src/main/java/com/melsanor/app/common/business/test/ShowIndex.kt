/*
 * Mutable holder of an integer use_scene and a date kept as text.
 */
package com.melsanor.app.common.business.test

data class ShowIndex(
    var use_scene: Int,
    var date: String,
)
