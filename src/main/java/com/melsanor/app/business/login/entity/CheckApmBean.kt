/*
 * Carries an appointment_leave_num count together with a tips text.
 */
package com.melsanor.app.business.login.entity

data class CheckApmBean(
    var appointment_leave_num: Int,
    var tips: String
)
