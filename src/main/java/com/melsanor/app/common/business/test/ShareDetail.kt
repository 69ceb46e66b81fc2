/*
 * Mutable holder of four strings: title, description, image and webURL.
 */
package com.melsanor.app.common.business.test

data class ShareDetail(
    var title: String,
    var description: String,
    var image: String,
    var webURL: String,
)
