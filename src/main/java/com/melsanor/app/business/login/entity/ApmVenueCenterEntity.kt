/*
 * Wraps a list of venue center beans in one container.
 */
package com.melsanor.app.business.login.entity

import java.util.ArrayList

data class ApmVenueCenterEntity(
     var list: ArrayList<ApmVenueCenterBean>
)
