package com.melsanor.app.common.business.browser.helper

import com.melsanor.app.common.business.browser.agent.WebAgent

/**
 * Implemented by an activity that hosts a browser page; the page hands it its [WebAgent].
 */
interface FragmentListener {
    fun process(webAgent: WebAgent)
}
