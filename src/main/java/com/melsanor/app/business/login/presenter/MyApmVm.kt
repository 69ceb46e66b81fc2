package com.melsanor.app.business.login.presenter

import com.melsanor.app.common.base.BaseViewModel

/**
 * ViewModel of MyApmActivity. The activity only hosts the list fragments, which load through
 * MyApmListVm, so it has no state of its own.
 */
class MyApmVm : BaseViewModel()
