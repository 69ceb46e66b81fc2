package com.melsanor.app.common.business.browser.agent

/**
 * What a browser page hands its host (FragmentListener.process).
 */
class WebAgent
