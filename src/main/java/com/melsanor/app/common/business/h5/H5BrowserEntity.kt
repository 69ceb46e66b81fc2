package com.melsanor.app.common.business.h5

import java.io.Serializable

/**
 * What H5BrowserActivity opens, passed as the Intent extra "entity".
 */
data class H5BrowserEntity(var url: String?) : Serializable
