package com.melsanor.app.business.study.study

import com.melsanor.app.business.login.config.ApmApi

/**
 * Study-centre endpoints: the rules text (getLessonConfig) and the waitlist detail and cancel are the
 * same server endpoints as the booking screens', so it is ApmApi under this name.
 */
interface StudyCenterApi : ApmApi
