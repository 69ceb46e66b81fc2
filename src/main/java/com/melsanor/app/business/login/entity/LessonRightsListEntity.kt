/*
 * Splits lesson rights into two mutable java.util.ArrayList groups, ableList and unableList.
 */
package com.melsanor.app.business.login.entity

import java.util.ArrayList

data class LessonRightsListEntity(
        var ableList :ArrayList<LessonRightsBean>,
        var unableList:ArrayList<LessonRightsBean>
)
