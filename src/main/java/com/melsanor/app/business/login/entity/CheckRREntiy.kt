/*
 * Holds two integer values, refund and rebook.
 */
package com.melsanor.app.business.login.entity

data class CheckRREntiy(
    val refund: Int,
    val rebook: Int
)
