/*
 * Holds one rule row: its icon address, title and tips text.
 */
package com.melsanor.app.lib.commui.dialog.bottom.config

data class LesConfigContent (
    val icon : String,
    val title : String,
    val tips : String
)
