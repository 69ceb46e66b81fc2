/*
 * Mutable holder of a name plus two Long values, id and num.
 */
package com.melsanor.app.common.business.test

data class TestBean(var name:String, var id:Long, var num:Long)
