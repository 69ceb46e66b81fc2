/*
 * Starts one of three in-app browser screens from the given Activity and passes the target as an
 * Intent extra. The test and regular browsers also receive an AgentConfig, set to show a progress
 * bar and title, under "agent_config". The H5 browser receives only the entity. Each call launches
 * at once with startActivity.
 */
package com.melsanor.app.common.util

import android.app.Activity
import android.content.Intent

import com.melsanor.app.common.business.browser.agent.AgentConfig
import com.melsanor.app.common.business.browser.view.BrowserActivity
import com.melsanor.app.common.business.h5.H5BrowserActivity
import com.melsanor.app.common.business.h5.H5BrowserEntity
import com.melsanor.app.common.business.test.TestBrowserActivity

object JumpToAgreementUtil {
    @JvmStatic
    fun jumpH5Web(act: Activity, entity: H5BrowserEntity? = null) {
        val intent = Intent(act, H5BrowserActivity::class.java)
        intent.putExtra("entity", entity)
        act.startActivity(intent)
    }

    @JvmStatic
    fun jumpTestWeb(act: Activity, url: String) {
        val intent = Intent(act, TestBrowserActivity::class.java)
        intent.putExtra("url", url)
        val agentConfig = AgentConfig(
            AgentConfig.Builder().setShowProgressBar(true).setShowTitle(true)
        )
        intent.putExtra("agent_config", agentConfig)
        act.startActivity(intent)
    }

    @JvmStatic
    fun jumpWeb(act: Activity, jump_key: String?) {
        val intent = Intent(act, BrowserActivity::class.java)
        // The receiving screen must read this exact key, including its space.
        intent.putExtra("jump key", jump_key)
        val agentConfig = AgentConfig(
            AgentConfig.Builder().setShowProgressBar(true).setShowTitle(true)
        )
        intent.putExtra("agent_config", agentConfig)
        act.startActivity(intent)
    }
}
