package com.melsanor.app.common.base

import androidx.lifecycle.ViewModel

/**
 * ViewModel 基类，BaseVmActivity / BaseVmFragment 按泛型实参创建。
 */
open class BaseViewModel : ViewModel()
