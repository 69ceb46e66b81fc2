/*
 * Holds the avg_price and save_price strings of an activity recommendation.
 */
package com.melsanor.app.common.user

data class ActivityInfo(
    var avg_price:String,
    var save_price:String
)
