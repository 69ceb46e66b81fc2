/*
 * Mutable data class holding one banner's image URL and its link.
 */
package com.melsanor.app.business.login.entity

data class ApmBannerBean(var img_url:String, var link:String)
