/*
 * Serializable options for the browser page. A Builder holds two flags, both defaulting to true,
 * which are copied into read-only properties at construction.
 */
package com.melsanor.app.common.business.browser.agent

import java.io.Serializable

/**
 * 浏览器页面配置（Intent extra "agent_config"）：是否显示标题栏、是否显示加载进度条。
 * Built with [Builder]; both are shown unless switched off.
 */
class AgentConfig(builder: Builder) : Serializable {
    val isShowProgressBar: Boolean = builder.progressBarShown
    val isShowTitle: Boolean = builder.titleShown

    class Builder {
        internal var progressBarShown = true
        internal var titleShown = true

        fun setShowProgressBar(show: Boolean): Builder {
            progressBarShown = show
            return this
        }

        fun setShowTitle(show: Boolean): Builder {
            titleShown = show
            return this
        }
    }

    companion object {
        /**
         * A fixed serial version, so a config passed in an Intent reads back as the same class.
         */
        private const val serialVersionUID = 1L
    }
}
