/*
 * Groups integer codes for online and offline lesson configurations: dropout, change, and combined
 * dropout-and-change, numbered consecutively from 6 to 11.
 */
package com.melsanor.app.business.study.study.utils

class LessonConfigType {
    companion object {
        const val ONLINE_DROPOUT_AND_CHANGE_TYPE : Int = 6
        const val OFFLINE_DROPOUT_AND_CHANGE_TYPE : Int = 7
        const val ONLINE_DROPOUT_TYPE : Int = 8
        const val OFFLINE_DROPOUT_TYPE : Int = 9
        const val ONLINE_CHANGE_TYPE : Int = 10
        const val OFFLINE_CHANGE_TYPE : Int = 11
    }
}
